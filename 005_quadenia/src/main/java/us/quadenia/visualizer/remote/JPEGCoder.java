/*
 * Encodes a BufferedImage as JPEG bytes at a chosen compression quality and decodes bytes back
 * into an image. Both static methods report every IOException, and a missing JPEG writer or
 * unreadable data, as UnsupportedFormatException, so callers handle one exception type.
 */
package us.quadenia.visualizer.remote;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/**
 * Turns images into JPEG bytes and back, so they can be sent inside serializable artifacts.
 */
public class JPEGCoder
{
   /**
    * JPEG has no alpha channel: an image with one is drawn onto an RGB image first.
    */
   public static byte[] encode(BufferedImage image, float quality) throws UnsupportedFormatException
   {
      BufferedImage rgb = image;
      // Drawing onto a TYPE_INT_RGB copy drops the alpha channel, because the JPEG writer may
      // reject an image that has one.
      if (image.getColorModel().hasAlpha())
      {
         rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
         rgb.createGraphics().drawImage(image, 0, 0, null);
      }
      Iterator<ImageWriter> writers = ImageIO.getImageWritersByFormatName("jpeg");
      if (!writers.hasNext())
      {
         throw new UnsupportedFormatException("no JPEG writer");
      }
      ImageWriter writer = writers.next();
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      try (ImageOutputStream out = ImageIO.createImageOutputStream(bytes))
      {
         ImageWriteParam param = writer.getDefaultWriteParam();
         // setCompressionQuality only takes effect in explicit mode. Quality runs from 0 to 1, and
         // higher values keep more detail.
         param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
         param.setCompressionQuality(quality);
         writer.setOutput(out);
         writer.write(null, new IIOImage(rgb, null, null), param);
      }
      catch (IOException e)
      {
         throw new UnsupportedFormatException("cannot encode image: " + e.getMessage());
      }
      finally
      {
         // Try-with-resources closes the stream before this finally runs, so the writer is
         // disposed on both success and failure.
         writer.dispose();
      }
      // The bytes are read only after the stream has been closed, which flushes any buffered
      // output into them.
      return bytes.toByteArray();
   }

   public static BufferedImage decode(byte[] data) throws UnsupportedFormatException
   {
      try
      {
         BufferedImage image = ImageIO.read(new ByteArrayInputStream(data));
         // ImageIO.read returns null, rather than throwing, when no installed reader recognizes
         // the data.
         if (image == null)
         {
            throw new UnsupportedFormatException("not an image");
         }
         return image;
      }
      catch (IOException e)
      {
         throw new UnsupportedFormatException("cannot decode image: " + e.getMessage());
      }
   }
}
