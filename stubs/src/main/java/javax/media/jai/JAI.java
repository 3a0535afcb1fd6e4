package javax.media.jai;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.renderable.ParameterBlock;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

/**
 * Stand-in for Java Advanced Imaging's operation factory (JAI is not served by any registry). It
 * knows the three operations the project calls: "stream" reads an image with javax.imageio, "null"
 * wraps an image it is given and "scale" scales with nearest-neighbour sampling using java.awt.geom.
 */
public final class JAI
{
   private JAI()
   {
   }

   public static RenderedOp create(String opName, Object param)
   {
      if ("null".equals(opName))
      {
         return new RenderedOp((BufferedImage)param);
      }
      if (!"stream".equals(opName))
      {
         throw new IllegalArgumentException("unsupported operation: " + opName);
      }
      try (InputStream in = (InputStream)param)
      {
         BufferedImage image = ImageIO.read(in);
         if (image == null)
         {
            throw new IllegalArgumentException("stream holds no readable image");
         }
         return new RenderedOp(image);
      }
      catch (IOException e)
      {
         throw new IllegalArgumentException("cannot read image: " + e.getMessage(), e);
      }
   }

   /**
    * "scale" takes the source and the parameters x scale, y scale, x translation, y translation
    * and an interpolation.
    */
   public static RenderedOp create(String opName, ParameterBlock params)
   {
      if (!"scale".equals(opName))
      {
         throw new IllegalArgumentException("unsupported operation: " + opName);
      }
      Object source = params.getSource(0);
      BufferedImage src = source instanceof RenderedOp ? ((RenderedOp)source).getAsBufferedImage() : (BufferedImage)source;
      float scaleX = params.getFloatParameter(0);
      float scaleY = params.getFloatParameter(1);
      float transX = params.getFloatParameter(2);
      // The interpolation parameter is never read, and this stub always samples nearest-neighbour.
      // JAI scales with the Interpolation it is given.
      float transY = params.getFloatParameter(3);
      // a side that scales below half a pixel keeps one pixel, and the source fills it
      int width = Math.max(1, Math.round(src.getWidth() * scaleX));
      int height = Math.max(1, Math.round(src.getHeight() * scaleY));
      BufferedImage dst = new BufferedImage(width, height,
              src.getColorModel().hasAlpha() ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
      Graphics2D g = dst.createGraphics();
      g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
      g.drawImage(src, new AffineTransform((double)width / src.getWidth(), 0, 0, (double)height / src.getHeight(), transX, transY), null);
      g.dispose();
      return new RenderedOp(dst);
   }
}
