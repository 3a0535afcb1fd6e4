/*
 * Static helpers that load, frame, scale, transform, label, fade and thumbnail AWT images, and
 * convert images to and from bytes through JPEGCoder. File-based variants read through ImageIO,
 * Swing's ImageIcon or a JAI stream. The file-reading framing and labelling methods and the
 * translucent and opaque builders catch their exceptions, print the trace and return null. The
 * thumbnail and raw-load methods declare IOException instead. No method keeps state between calls.
 * main is a file-chooser demo that writes a GIF thumbnail beside the chosen file.
 */
package us.quadenia.visualizer.util;

import com.sun.media.jai.codec.FileSeekableStream;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.awt.image.renderable.ParameterBlock;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.media.jai.InterpolationNearest;
import javax.media.jai.JAI;
import javax.media.jai.RenderedOp;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JLabel;

import us.quadenia.visualizer.remote.JPEGCoder;
import us.quadenia.visualizer.remote.UnsupportedFormatException;

public class ImageTools
{
    /**
     * Longest edge in pixels that main passes to createThumbnail.
     */
    public static final float MAX_EDGE_LENGTH = 64;

    /**
     * getFramedImage 
     *
     * @param fileName String
     * @param borderColor Color
     * @return BufferedImage
     */
    public static BufferedImage getFramedImage(String fileName, Color borderColor)
    {
        BufferedImage originalImage = null;
        BufferedImage framedImage = null;
        try
        {
            // If reading throws IOException, the trace is printed and null is returned, because
            // framedImage is still null.
            originalImage = ImageIO.read(new File(fileName));
            // The frame is a fixed 2 pixels on every side: a 10 x 8 image yields 14 x 12, and
            // output pixel (2, 2) takes source pixel (0, 0).
            int border = 2;

            framedImage = new BufferedImage(originalImage.getWidth() + 2 * border, originalImage.getHeight() + 2 * border,
                    BufferedImage.TYPE_INT_ARGB);

            for (int i = 0; i < framedImage.getWidth(); i++)
            {
                for (int j = 0; j < framedImage.getHeight(); j++)
                {
                    // Pixels outside the source's columns, and pixels inside those columns but
                    // outside its rows, both get borderColor. This centres the source inside a
                    // ring of border pixels.
                    if (i >= border && i < originalImage.getWidth() + border)
                    {
                        if (j >= border && j < originalImage.getHeight() + border)
                        {
                            framedImage.setRGB(i, j, originalImage.getRGB(i - border, j - border));
                        }
                        else
                        {
                            framedImage.setRGB(i, j, borderColor.getRGB());
                        }
                    }
                    else
                    {
                        framedImage.setRGB(i, j, borderColor.getRGB());
                    }
                }
            }
        }
        catch (IOException ex)
        {
            System.out.println("trouble opening " + fileName);
            ex.printStackTrace();
        }

        return framedImage;
    }

    /**
     * getFramedImage 
     *
     * @param originalImage BufferedImage
     * @param borderColor Color
     * @return BufferedImage
     */
    public static BufferedImage getFramedImage(BufferedImage originalImage, Color borderColor)
    {
        BufferedImage framedImage = null;

        // Same 2-pixel frame as the file variant, applied to an image already in memory. The
        // result is TYPE_INT_ARGB whatever the source type.
        int border = 2;

        framedImage = new BufferedImage(originalImage.getWidth() + 2 * border, originalImage.getHeight() + 2 * border,
                BufferedImage.TYPE_INT_ARGB);

        for (int i = 0; i < framedImage.getWidth(); i++)
        {
            for (int j = 0; j < framedImage.getHeight(); j++)
            {
                if (i >= border && i < originalImage.getWidth() + border)
                {
                    if (j >= border && j < originalImage.getHeight() + border)
                    {
                        framedImage.setRGB(i, j, originalImage.getRGB(i - border, j - border));
                    }
                    else
                    {
                        framedImage.setRGB(i, j, borderColor.getRGB());
                    }
                }
                else
                {
                    framedImage.setRGB(i, j, borderColor.getRGB());
                }
            }
        }

        return framedImage;
    }

    /**
     * getScaledImage 
     *
     * @param bufferedImage BufferedImage
     * @param scale double
     * @return BufferedImage
     */
    public static BufferedImage getScaledImage(BufferedImage bufferedImage, double scale)
    {
        // The cast truncates: scale 0.5 on a 101 x 50 image gives 50 x 25. A product below 1 gives
        // a zero size, which the BufferedImage constructor rejects with IllegalArgumentException.
        int newWidth = (int)(bufferedImage.getWidth() * scale);
        int newHeight = (int)(bufferedImage.getHeight() * scale);

        BufferedImage scaledImage = new BufferedImage(newWidth, newHeight, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = scaledImage.createGraphics();
        System.out.println("bufferedImage was " + bufferedImage.getWidth() + " x " + bufferedImage.getHeight());
        // SCALE_AREA_AVERAGING averages source pixels into each target pixel, which suits
        // reduction. The scaled instance is drawn at the origin of the new ARGB canvas.
        g.drawImage(bufferedImage.getScaledInstance(newWidth, newHeight, Image.SCALE_AREA_AVERAGING), 0, 0, null);
        g.dispose();
        System.out.println("scaledImage is  " + scaledImage.getWidth() + " x " + scaledImage.getHeight());

        return scaledImage;
    }

    /**
     * getTransformedImage 
     *
     * @param bufferedImage BufferedImage
     * @param scaleX double
     * @param scaleY double
     * @param shiftX double
     * @param shiftY double
     * @param translateX double
     * @param translateY double
     * @param radiansToRotate double
     * @return BufferedImage
     */
    public static BufferedImage getTransformedImage(BufferedImage bufferedImage, double scaleX, double scaleY, double shiftX, double shiftY,
            double translateX, double translateY, double radiansToRotate)
    {
        // Each AffineTransform call concatenates on the right, so points are transformed in
        // reverse order of the calls. They are rotated about the image centre first, then
        // translated, then sheared, then scaled.
        AffineTransform tx = new AffineTransform();
        tx.scale(scaleX, scaleY);
        tx.shear(shiftX, shiftY);
        tx.translate(translateX, translateY);
        // The pivot uses integer division, so a 101-pixel-wide image rotates about x = 50.
        tx.rotate(radiansToRotate, bufferedImage.getWidth() / 2, bufferedImage.getHeight() / 2);
        AffineTransformOp op = new AffineTransformOp(tx, AffineTransformOp.TYPE_BILINEAR);
        // With a null destination, filter creates a compatible destination image with bilinear
        // interpolation; the input image is not written to.
        BufferedImage out = op.filter(bufferedImage, null);
        bufferedImage = out;

        return bufferedImage;
    }

    /**
     * getLabelledImage 
     *
     * @param fileName String
     * @param label String
     * @return BufferedImage
     */
    public static BufferedImage getLabelledImage(String fileName, String label)
    {
        BufferedImage image = null;

        try
        {
            image = ImageIO.read(new File(fileName));
            // Allows 11 pixels per label character and 18 pixels for its height. A 3-letter label
            // on a 20 x 10 image needs 33 x 18, so that image is widened.
            int requiredWidth = Math.max(label.length() * 11, image.getWidth());
            int requiredHeight = Math.max(18, image.getHeight());

            // A larger ARGB copy is made only when the label does not fit. Otherwise the text is
            // drawn straight onto the loaded image.
            if ((requiredWidth > image.getWidth()) || (requiredHeight > image.getHeight()))
            {
                BufferedImage widerImage = new BufferedImage(requiredWidth, requiredHeight, BufferedImage.TYPE_INT_ARGB);

                for (int i = 0; i < requiredWidth; i++)
                {
                    for (int j = 0; j < requiredHeight; j++)
                    {
                        if (i < image.getWidth() && j < image.getHeight())
                        {
                            widerImage.setRGB(i, j, image.getRGB(i, j));
                        }
                        // This runs after the copy, so in the top 18 rows every column from 3 on
                        // is overwritten with half-transparent blue, original pixels included.
                        // Columns 0 to 2 keep the source pixel, or stay transparent beyond it.
                        if (i > 2 && j < 18)
                        {
                            // set a background square
                            widerImage.setRGB(i, j, new Color(0f, 0f, 0.6f, 0.5f).getRGB());
                        }
                    }
                }

                image = widerImage;
            }

            Graphics g = image.getGraphics();
            g.setFont(new Font("Monospaced", Font.PLAIN, 18));
            // The baseline sits at y = 18, matching the 18-point font and the 18-row background
            // band.
            g.drawString(label, 2, 18);
            g.dispose();
        }
        catch (IOException ex)
        {
            System.out.println("trouble opening " + fileName);
            ex.printStackTrace();
        }

        return image;
    }

    /**
     * createTranslucentImage 
     *
     * @param filename String
     * @return BufferedImage 
     */
    public static BufferedImage createTranslucentImage(String filename)
    {
        BufferedImage buffImage = null;

        try
        {
            System.out.println("filename = " + filename);
            // ImageIcon loads the file before returning. A missing or unreadable file gives a
            // width and height of -1, the BufferedImage constructor then throws, and the catch
            // leaves null to return.
            ImageIcon icon = new ImageIcon(filename);
            System.out.println("icon=" + icon);
            JLabel comp = new JLabel(icon);

            int width = icon.getIconWidth();
            int height = icon.getIconHeight();
            System.out.println("width=" + width);

            // The label needs bounds before paint draws anything. setOpaque(false) keeps it from
            // filling its background, so only the icon's pixels reach the buffer.
            comp.setBounds(0, 0, width, height);
            buffImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB_PRE);

            Graphics2D graphics = buffImage.createGraphics();
            // SRC_OVER with alpha 0.5 halves every painted pixel's alpha, so a fully opaque source
            // comes out half transparent in the premultiplied buffer.
            graphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
            comp.setOpaque(false);
            comp.paint(graphics);

            graphics.dispose();
            comp = null;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return buffImage;
    }

    /**
     * createTranslucentImage 
     *
     * @param bufferedImage BufferedImage
     * @param translucency float
     * @return BufferedImage 
     */
    public static BufferedImage createTranslucentImage(BufferedImage bufferedImage, float translucency)
    {
        BufferedImage buffImage = null;

        try
        {
            // Same JLabel painting route as the file variant, wrapping an image already in memory.
            ImageIcon icon = new ImageIcon(bufferedImage);

            JLabel comp = new JLabel(icon);

            int width = icon.getIconWidth();
            int height = icon.getIconHeight();

            comp.setBounds(0, 0, width, height);
            buffImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB_PRE);

            Graphics2D graphics = buffImage.createGraphics();
            // AlphaComposite rejects an alpha outside 0 to 1 by throwing. By then buffImage
            // already exists, so the catch returns it blank.
            graphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, translucency));
            comp.setOpaque(false);
            comp.paint(graphics);

            graphics.dispose();
            comp = null;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return buffImage;
    }

    public static BufferedImage createOpaqueImage(BufferedImage bufferedImage)
    {
        BufferedImage buffImage = null;

        try
        {
            ImageIcon icon = new ImageIcon(bufferedImage);

            JLabel comp = new JLabel(icon);

            int width = icon.getIconWidth();
            int height = icon.getIconHeight();

            comp.setBounds(0, 0, width, height);
            buffImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB_PRE);

            Graphics2D graphics = buffImage.createGraphics();
            // Alpha 1.0 copies the pixels into premultiplied ARGB without fading, so any
            // transparency already in the source is kept, not removed.
            graphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
            comp.setOpaque(false);
            comp.paint(graphics);

            graphics.dispose();
            comp = null;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return buffImage;
    }

    public static BufferedImage createOpaqueImage(String filename)
    {
        BufferedImage buffImage = null;

        try
        {
            // Same route as createOpaqueImage(BufferedImage), loading through ImageIcon. A missing
            // file ends in the caught exception and a null result.
            ImageIcon icon = new ImageIcon(filename);

            JLabel comp = new JLabel(icon);

            int width = icon.getIconWidth();
            int height = icon.getIconHeight();

            comp.setBounds(0, 0, width, height);
            buffImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB_PRE);

            Graphics2D graphics = buffImage.createGraphics();
            graphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
            comp.setOpaque(false);
            comp.paint(graphics);

            graphics.dispose();
            comp = null;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return buffImage;
    }

    /**
     * createTranslucentImage 
     *
     * @param filename String
     * @param translucency float
     * @return BufferedImage 
     */
    public static BufferedImage createTranslucentImage(String filename, float translucency)
    {
        BufferedImage buffImage = null;

        try
        {
            ImageIcon icon = new ImageIcon(filename);

            JLabel comp = new JLabel(icon);

            int width = icon.getIconWidth();
            int height = icon.getIconHeight();

            comp.setBounds(0, 0, width, height);
            buffImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB_PRE);

            Graphics2D graphics = buffImage.createGraphics();
            // Like createTranslucentImage(String) but with the caller's alpha. An alpha outside 0
            // to 1 throws after buffImage is created, so a blank image is returned.
            graphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, translucency));
            comp.setOpaque(false);
            comp.paint(graphics);

            graphics.dispose();
            comp = null;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return buffImage;
    }

    /**
     * createThumbnail 
     *
     * @param origFilePath String
     * @param maxEdgeLength float
     * @return BufferedImage 
     * @throws IOException 
     */
    public static BufferedImage createThumbnail(String origFilePath, float maxEdgeLength) throws IOException
    {
        // open image
        FileSeekableStream fss = new FileSeekableStream(origFilePath);
        // The JAI "stream" operation decodes the file through the seekable stream. A path that
        // cannot be opened fails already in the FileSeekableStream constructor with the declared
        // IOException.
        RenderedOp image = JAI.create("stream", fss);

        // get original width and height
        int height = image.getHeight();
        int width = image.getWidth();

        // check if width or height is the longest edge
        boolean tall = (height > width) ? true : false;

        // find what the scaling modifier should be for the longest edge to be maxEdgeLength pixels
        float modifier = maxEdgeLength / (tall ? height : width);

        // use jai to resize the image
        ParameterBlock params = new ParameterBlock();
        params.addSource(image);
        // The factor makes the longer edge equal maxEdgeLength and keeps the aspect ratio: 640 x
        // 480 with 64 gives 0.1 and a 64 x 48 thumbnail. A square image uses its width. Images
        // smaller than maxEdgeLength are enlarged.
        params.add(modifier);
        params.add(modifier);
        // The JAI scale operation reads x factor, y factor, x translation and y translation in
        // that order. Zero translations keep the result at the origin.
        params.add(0.0F);
        params.add(0.0F);
        // Nearest-neighbour sampling takes one source pixel per target pixel, with no averaging.
        params.add(new InterpolationNearest());
        RenderedOp result = JAI.create("scale", params);

        // Renders the deferred JAI chain into a BufferedImage; no pixels are computed before this
        // call.
        return result.getAsBufferedImage();
    }

    /**
     * createBufferedImage 
     *
     * @param origFilePath String
     * @return BufferedImage 
     * @throws IOException 
     */
    public static BufferedImage createBufferedImage(String origFilePath) throws IOException
    {
        // open image
        FileSeekableStream fss = new FileSeekableStream(origFilePath);
        // Decodes the whole file at full size through the same JAI stream path that
        // createThumbnail uses.
        RenderedOp image = JAI.create("stream", fss);

        return image.getAsBufferedImage();
    }

    public static byte[] getBytesFromBufferedImage(BufferedImage bufferedImage) throws UnsupportedFormatException
    {
        // Delegates to JPEGCoder.encode with 1.0f as the second argument.
        // getBufferedImageFromBytes is its counterpart through JPEGCoder.decode.
        return JPEGCoder.encode(bufferedImage, 1.0f);

    }

    public static BufferedImage getBufferedImageFromBytes(byte[] bytes) throws UnsupportedFormatException
    {
        return (JPEGCoder.decode(bytes));
    }

    /**
     * createThumbnail 
     *
     * @param origImage BufferedImage
     * @param maxEdgeLength float
     * @return BufferedImage 
     * @throws IOException 
     */
    public static BufferedImage createThumbnail(BufferedImage origImage, float maxEdgeLength) throws IOException
    {
        // wrap image
        RenderedOp image = JAI.create("null", origImage);

        // get original width and height
        int height = image.getHeight();
        int width = image.getWidth();

        // check if width or height is the longest edge
        boolean tall = (height > width) ? true : false;

        // find what the scaling modifier should be for the longest edge to be maxEdgeLength pixels
        float modifier = maxEdgeLength / (tall ? height : width);

        // use jai to resize the image
        ParameterBlock params = new ParameterBlock();
        // The "null" operation above only wraps origImage as a RenderedOp, so the same scale chain
        // and longer-edge rule as the file variant apply.
        params.addSource(image);
        params.add(modifier);
        params.add(modifier);
        params.add(0.0F);
        params.add(0.0F);
        params.add(new InterpolationNearest());
        RenderedOp result = JAI.create("scale", params);

        return result.getAsBufferedImage();
    }

    public static void main(String[] args)
    {
        final JFileChooser fc = new JFileChooser();
        // A null parent leaves the dialog without an owner window. Any result but APPROVE_OPTION,
        // such as cancel, ends main without writing.
        int result = fc.showOpenDialog(null);

        if (result == JFileChooser.APPROVE_OPTION)
        {
            try
            {
                File f = fc.getSelectedFile();
                BufferedImage bi = createThumbnail(f.getPath(), MAX_EDGE_LENGTH);

                // save thumb
                String thumbName = "t_" + f.getName().substring(0, f.getName().indexOf('.')) + ".gif";
                // The name keeps the text before the first dot, so photo.large.png gives
                // t_photo.gif in the same folder. A name with no dot makes substring throw, and
                // the catch prints it.
                String thumbPath = f.getParent() + File.separatorChar + thumbName;
                File thumbFile = new File(thumbPath);
                ImageIO.write(bi, "gif", thumbFile);

            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
}
