/*
 * Abstract Swing panel that keeps a list of labeled series and paints it. paintComponent lets the
 * superclass clear the background, turns on antialiasing and quality rendering, then hands the
 * Graphics2D to the subclass's drawGraph. Series are added, removed by label or cleared through
 * the protected list that drawGraph reads.
 */
package Solrovex.Widget.chart;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

public abstract class Chart<T> extends JPanel{
	private static final long serialVersionUID = 0x3;
	private static final Dimension DEFAULT_SIZE = new Dimension(200, 200); // default Size

	protected List<Serie<T>> _series = new ArrayList<Serie<T>>(); // basic series

	public Chart(){
		super();
		this.setPreferredSize(this.DEFAULT_SIZE);
		this.setDoubleBuffered(true);
	}

	public void addSerie(Serie<T> s){
		this._series.add(s);
	}

	public void removeSerie(String label){
		// Every series whose label equals the argument is removed, so duplicate labels all go at
		// once.
		_series.removeIf(s -> s.getLabel().equals(label));
	}

	public void clearSeries(){
		this._series.clear();
	}	

	@Override
	public void paintComponent(Graphics g){
		super.paintComponent(g);
		Graphics2D g2d = (Graphics2D)g;
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		drawGraph(g2d);	
	}

	protected abstract void drawGraph(Graphics2D g2d);

}
