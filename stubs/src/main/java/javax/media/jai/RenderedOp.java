package javax.media.jai;

import java.awt.image.BufferedImage;

/**
 * Stand-in for Java Advanced Imaging's RenderedOp (JAI is not served by any registry): the result
 * of an operation, already computed.
 */
public class RenderedOp
{
   /**
    * The image is computed up front here, whereas JAI's RenderedOp defers the operation until its
    * pixels are requested.
    */
   private final BufferedImage image;

   RenderedOp(BufferedImage image)
   {
      this.image = image;
   }

   public int getWidth()
   {
      return image.getWidth();
   }

   public int getHeight()
   {
      return image.getHeight();
   }

   public BufferedImage getAsBufferedImage()
   {
      return image;
   }
}
