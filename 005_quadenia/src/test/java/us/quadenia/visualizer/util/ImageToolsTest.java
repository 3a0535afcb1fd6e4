/*
 * Checks ImageTools thumbnails: the longest edge takes the requested length, the other edge keeps
 * the aspect ratio, and the content is scaled rather than cropped, judged by a red left half and a
 * blue right half.
 */
package us.quadenia.visualizer.util;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ImageToolsTest
{
    static BufferedImage halves(int width, int height)
    {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++)
            for (int y = 0; y < height; y++)
                image.setRGB(x, y, (x < width / 2 ? Color.RED : Color.BLUE).getRGB());
        return image;
    }

    @Test
    void thumbnailOfAFileHasItsLongestEdgeAtTheGivenLength(@TempDir Path dir) throws Exception
    {
        File file = dir.resolve("wide.png").toFile();
        ImageIO.write(halves(200, 100), "png", file);

        BufferedImage thumb = ImageTools.createThumbnail(file.getPath(), ImageTools.MAX_EDGE_LENGTH);

        // 200 × 100 scaled to a longest edge of MAX_EDGE_LENGTH comes out as 64 × 32, so the
        // constant is 64; x 10 falls in the red half and x 50 in the blue.
        assertEquals(64, thumb.getWidth());
        assertEquals(32, thumb.getHeight());
        assertEquals(Color.RED.getRGB(), thumb.getRGB(10, 16));
        assertEquals(Color.BLUE.getRGB(), thumb.getRGB(50, 16));
    }

    @Test
    void thumbnailOfATallImage() throws Exception
    {
        BufferedImage thumb = ImageTools.createThumbnail(halves(50, 400), 64);

        // 50 × 64 / 400 = 8.
        assertEquals(8, thumb.getWidth());
        assertEquals(64, thumb.getHeight());

        // a strip more than 128 times as tall as it is wide still keeps one pixel across
        BufferedImage strip = ImageTools.createThumbnail(halves(5, 1000), 64);
        // 5 × 64 / 1000 = 0.32, which would round to no column at all, so the width is held at 1.
        assertEquals(1, strip.getWidth());
        assertEquals(64, strip.getHeight());
        // A TYPE_INT_RGB image starts black, so a pixel that is not black shows the strip was
        // drawn into it.
        assertNotEquals(Color.BLACK.getRGB(), strip.getRGB(0, 10));   // drawn, not left empty
    }
}
