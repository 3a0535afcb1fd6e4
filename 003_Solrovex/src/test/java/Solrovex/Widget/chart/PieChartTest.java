package Solrovex.Widget.chart;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

class PieChartTest
{
	/** True when the pixel at (x, y) of the painted chart differs from its background. */
	private static boolean filled(PieChart pc, int x, int y)
	{
		// Size and background are set before every paint; the image matches the 200 x 200 size.
		pc.setSize(200, 200);
		pc.setBackground(Color.WHITE);
		BufferedImage img = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
		pc.paintComponent(img.createGraphics());
		// Any non-white pixel counts as painted.
		return img.getRGB(x, y) != Color.WHITE.getRGB();
	}

	@Test
	void slicesFillTheDiscAfterARemoval()
	{
		PieChart pc = new PieChart();
		pc.addSerie(new Serie<Float>("a", 1f));
		pc.addSerie(new Serie<Float>("b", 1f));
		pc.addSerie(new Serie<Float>("c", 2f));
		// a and b cover the upper half, c the lower half
		assertTrue(filled(pc, 100, 170));

		pc.removeSerie("c");
		// After the removal the total must drop to 2, so a and b together fill the whole disc.
		assertTrue(filled(pc, 100, 170), "the two left slices make a full disc");
		assertTrue(filled(pc, 100, 30));
	}

	@Test
	void clearedChartStartsAFreshSum()
	{
		PieChart pc = new PieChart();
		pc.addSerie(new Serie<Float>("a", 3f));
		pc.clearSeries();
		pc.addSerie(new Serie<Float>("b", 1f));
		// After clearing, the total restarts at b's 1, so b alone fills the disc rather than a
		// quarter of it.
		assertTrue(filled(pc, 100, 170));
		assertTrue(filled(pc, 100, 30));
	}
}
