/*
 * Paints one slice per series, in list order, on a pie 200 pixels across at the panel's top-left
 * corner. Each slice gets a solid hue, then a translucent white-to-black radial shade, then its
 * label in white.
 */
package Solrovex.Widget.chart;

import Solrovex.Logger.Logger;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RadialGradientPaint;
import java.awt.geom.Arc2D;
import java.awt.geom.Point2D;

/**
 * Slices are sized by each value over the sum of all values, so the fractions add up to one full turn.
 */
public class PieChart extends Chart<Float>{

	private static final long serialVersionUID = 0x2;
	
	@Override
	protected void drawGraph(Graphics2D g2d) {
		Float x=0.f, y=0.f;
		int diametre=200;
		float angle=0f, start_angle=0f;
		Float sum = 0f;
		for (Serie<Float> s : _series){
			sum += s.getValue();
		}

		for (Serie<Float> s : _series){
			// The previous fraction is added before the new one is computed, so the first slice
			// starts at zero; values 1 and 3 give 0–90 and 90–360 degrees.
			start_angle += angle;
			angle = s.getValue() / sum;
			x=0.f;
			y=0.f;
			Logger.logout("Start : "+start_angle);
			Logger.logout("size : "+angle);
			Arc2D part  = new Arc2D.Float( x ,
				y,
				diametre,
				diametre,
				start_angle*360f,
				angle*360f,
				Arc2D.PIE
				);

			// draw and fill the pie
			g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1));
			// The hue is the slice's middle fraction of the turn, so colors step around the wheel
			// with the slices.
			g2d.setPaint(Color.getHSBColor(start_angle+angle/2f,0.75f,0.85f));
			g2d.fill(part);

			// draw a shader
			g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.35f));		
			g2d.setPaint(new RadialGradientPaint( 
					new Point2D.Float(x+diametre/2, y+diametre/2), 
					diametre/2, 
					new float[]{0f,1f}, 
					new Color[]{Color.white, Color.black}));
			g2d.fill(part);

			// draw text 

			x = (diametre/2) + (float)(diametre/3*Math.cos( (start_angle+angle/2f) * 2 * Math.PI) );
			// The sine is subtracted because screen y grows downward while Arc2D angles turn
			// counterclockwise, which puts the label mid-slice a third of the diameter out.
			y = (diametre/2) - (float)(diametre/3*Math.sin( (start_angle+angle/2f) * 2 * Math.PI) );
			g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1));
			g2d.setPaint(Color.white);
			g2d.drawString(s.getLabel(), x, y);
		}


	}

}
