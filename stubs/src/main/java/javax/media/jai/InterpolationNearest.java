package javax.media.jai;

/**
 * Stand-in for Java Advanced Imaging's nearest-neighbour interpolation (JAI is not served by any
 * registry); it only marks the "scale" operation as nearest-neighbour.
 */
public class InterpolationNearest
{
   public InterpolationNearest()
   {
   }
}
