/*
 * Round-trips an image through JPEGCoder, checking its size and colours, and checks that bytes
 * which are no image raise UnsupportedFormatException.
 */
package us.quadenia.visualizer.remote;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

class JPEGCoderTest
{
    @Test
    void argbImageSurvivesARoundTrip() throws Exception
    {
        BufferedImage image = new BufferedImage(80, 120, BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < 80; x++)
            for (int y = 0; y < 120; y++)
                image.setRGB(x, y, (y < 60 ? new Color(200, 0, 0, 128) : new Color(0, 0, 255, 255)).getRGB());

        BufferedImage decoded = JPEGCoder.decode(JPEGCoder.encode(image, 1.0f));

        assertEquals(80, decoded.getWidth());
        assertEquals(120, decoded.getHeight());
        // new Color(int) ignores the alpha byte, so only the colour channels are compared.
        Color bottom = new Color(decoded.getRGB(40, 100));
        assertTrue(bottom.getBlue() > 240 && bottom.getRed() < 15, bottom.toString());
        Color top = new Color(decoded.getRGB(40, 20));
        assertTrue(top.getRed() > 80 && top.getBlue() < 20, top.toString());
    }

    @Test
    void bytesThatAreNoImageAreRejected()
    {
        assertThrows(UnsupportedFormatException.class, () -> JPEGCoder.decode(new byte[] {1, 2, 3}));
    }
}
