/*
 * Directed pair of Node2D widgets that draws itself as a line between their centres.
 */
package Solrovex.Widget.Graph;

import java.awt.Graphics2D;
import java.awt.Point;

public class Link2D
{
	private Node2D _source = null;
	private Node2D _target = null;
	
	public Link2D(Node2D source, Node2D target)
	{
		_source = source;
		_target = target;
	}
	
	public Node2D getSource()
	{
		return _source;
	}
	
	public Node2D getTarget()
	{
		return _target;
	}
	
	public boolean isSource(Node2D n)
	{
		return _source.equals(n);
	}

	public boolean isTarget(Node2D n)
	{
		return _target.equals(n);
	}
	
	public void draw(Graphics2D g)
	{
		Point src = _source.getLocation();
		Point dst = _target.getLocation();
		// Half the width and height move each corner point to the centre: a 40 by 20 node at
		// (100,50) gives (120,60).
		src.x += _source.getWidth()/2;
		dst.x += _target.getWidth()/2;
		src.y += _source.getHeight()/2;
		dst.y += _target.getHeight()/2;
		
		g.drawLine(src.x, src.y, dst.x, dst.y);
	}
}
