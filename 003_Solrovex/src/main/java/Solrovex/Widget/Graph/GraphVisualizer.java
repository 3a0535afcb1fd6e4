/*
 * Swing canvas that draws links between its Node2D children and can show either every node or just
 * the selected node and its neighbours. Links live in a FilteredList; displaySelectedSiblings adds
 * a shared rule that keeps links touching the selected node, paintComponent draws only the links
 * that list holds, and displayAllNodes removes the rule again.
 */
package Solrovex.Widget.Graph;

import Solrovex.Filtering.FilterRule;
import Solrovex.Filtering.FilteredList;
import Solrovex.Logger.Logger;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;

public class GraphVisualizer extends JComponent
{
	// CONSTANT
	private static final long				serialVersionUID = 1L;

	// GUI member
	private JPopupMenu						_contextual_menu = new JPopupMenu();
	
	private Node2D							_selected_node = null;
	
	private FilteredList<Link2D>			_links = new FilteredList<Link2D>();
	private LinkFilterRule					_link_filter = new LinkFilterRule();
	
	public GraphVisualizer()
	{
		// With no layout manager, each Node2D stays where it places itself, including where
		// dragging moves it.
		setLayout(null);
		setDoubleBuffered(true);
	}
	
	public void addContextualAction(AbstractAction act)
	{
		_contextual_menu.add(act);
	}
	
	public void addLink(Link2D link)
	{
		_links.add(link);
	}
	
	public void addLink(Node2D n1, Node2D n2)
	{	
		_links.add(new Link2D(n1, n2));
	}
	
	public void setSelectedNode(Node2D n)
	{
		if (_selected_node != null)
		{
			_selected_node.deselect();
		}
		_selected_node = n;
		// n must be non-null, since select is called on it without a check.
		n.select();
		repaint();
	}
	
	public void displayAllNodes()
	{
		_links.removeRule(_link_filter);
		_links.refilter();
		
		for (Component comp : getComponents())
		{
			if (comp instanceof Node2D)
			{
				((Node2D)comp).setVisible(true);
			}
		}
		repaint();
	}
	
	public void displaySelectedSiblings()
	{
		Node2D sn = _selected_node;
		if (sn == null)
		{
			return;
		}
		
		// Hide every other node, then show back the ends of the links touching the selected node
		for (Component comp : getComponents())
		{
			if (comp instanceof Node2D && comp != sn)
			{
				Node2D n = ((Node2D)comp);
				n.setVisible(false);
			}
		}
		
		// The rule object is shared, so the value must be set before it is added and filtered; it
		// is added once, so the one removeRule of displayAllNodes takes it away.
		_link_filter.setValue(sn);
		if (_links.hasRule(_link_filter) == false)
		{
			_links.addRule(_link_filter);
		}
		_links.refilter();
		
		for (Link2D link : _links.getData())
		{
			// Both ends are shown because the selected node may be either the source or the
			// target.
			link.getTarget().setVisible(true);
			link.getSource().setVisible(true);
		}
		repaint();
	}
		
	@Override
	public void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		
		Graphics2D g2d = (Graphics2D)g;
		
		// Links filtered out by the rule are not drawn, so they vanish along with the hidden
		// nodes.
		for (Link2D link : _links.getData())
		{
			link.draw(g2d);
		}
	}
	
	public void showPopup(Point p)
	{
		_contextual_menu.show(this, p.x, p.y);
	}
	
	private class LinkFilterRule	implements FilterRule<Link2D>
	{	
		private Node2D _comp_node = null;
		
		/**
		 * Logs the node being compared against for each link checked, then keeps links whose
		 * source or target equals it.
		 */
		public boolean isFilterApply(Link2D object)
		{
			Logger.logout(_comp_node);
			return (object.isSource(_comp_node) || object.isTarget(_comp_node));
		}
	
		public void setValue(Node2D n)
		{
			_comp_node = n;
		}
	}
}
