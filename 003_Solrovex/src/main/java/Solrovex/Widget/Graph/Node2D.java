/*
 * Labelled panel shown in a GraphVisualizer as one graph node: it paints a gradient background,
 * selects itself on mouse press, opens the parent's popup menu on the popup trigger and follows
 * the mouse when dragged. Mouse handlers cast the parent to GraphVisualizer, so a Node2D must be
 * added directly to one. Drag state is static and shared by all nodes.
 */
package Solrovex.Widget.Graph;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * A Node2D is a widget to be inserted into a GraphVisualizer
 * to represent a node in a 2D graph.
 */
public class Node2D extends JPanel implements MouseListener, MouseMotionListener
{	
	//---------------------------
	// CONSTANT
	//---------------------------
	// Serial Version
	private static final long	serialVersionUID = 1L;
	private static final int	X = 10;
	private static final int	Y = 10;
	// Drag management
	private static boolean		_is_drag_on = false;
	/**
	 * Point inside the node where the drag began; subtracting it keeps that point under the cursor
	 * while moving.
	 */
	private static Point		_start_offset = null;
	// Component default look
	// foreground
	private static final Color	FOREGROUND = Color.BLACK;
	// background
	private static final Paint BACKGROUND = new GradientPaint(0, 0, Color.WHITE, 0, Y, new Color(230, 230, 230));
	// stroke
	private static final Color 	STROKE = Color.BLACK;
	// selected background
	private static final Paint 	SELECTED_BACKGROUND = new GradientPaint(0, 0, new Color(230, 230, 230), 0, Y, Color.WHITE);
	// selected stroke
	private static final Color	SELECTED_STROKE = Color.BLACK;
	// Text
	private	static final String TEXT = "Long default";  
	
	//---------------------------
	// MEMBERS
	//---------------------------
	// Component looks
	private Paint				_background = BACKGROUND;
	// GUI components.
	private JLabel				_label = new JLabel(TEXT);
	
	//---------------------------
	// PUBLIC METHODS
	//---------------------------
	/**
	 * Construct a Node2D showing the given text, or the default text when null.
	 */
	public Node2D(String text)
	{
		setLayout(new BorderLayout());
		
		addMouseMotionListener(this);
		addMouseListener(this);
		
		setForeground(FOREGROUND);
		setBorder(BorderFactory.createLineBorder(STROKE));
		add(_label, BorderLayout.CENTER);
		
		if (text != null)
		{	
			_label.setText(text);
		}
		// A fixed size is needed because GraphVisualizer's null layout never sizes its children.
		_pack();
	}

	public Node2D()
	{
		this(null);
	}

	public void select()
	{
		// A 2-pixel border and the reversed gradient mark the selection; setSelectedNode repaints
		// afterwards.
		setBorder(BorderFactory.createLineBorder(SELECTED_STROKE, 2));
		_background = SELECTED_BACKGROUND;
	}

	public void deselect()
	{
		setBorder(BorderFactory.createLineBorder(STROKE));
		_background = BACKGROUND;
	}
	
	private	void	_pack()
	{
		Insets insets = this.getInsets();
		Dimension d = getPreferredSize();
		setSize(d.width + insets.left + insets.right, d.height + insets.top + insets.bottom);
		if (_background instanceof GradientPaint)
		{
			((GradientPaint)_background).getPoint2().setLocation(0, getSize().height);
		}
	}
	
	@Override
	public void paintComponent(Graphics g)
	{
		Graphics2D g2d = (Graphics2D)g;
		
		int w = this.getWidth();
		int h = this.getHeight();
		
		g2d.setPaint(_background);
		g2d.fillRect(0, 0, w , h);
	}

	@Override
	public void mouseClicked(MouseEvent me)
	{
		_checkAndDisplayPopup(me);
	}
	
	@Override
	public void mousePressed(MouseEvent me)
	{
		((GraphVisualizer)this.getParent()).setSelectedNode(this);
		// Selecting first means the pressed node is already selected when the popup menu opens.
		_checkAndDisplayPopup(me);
	}
	
	@Override
	public void mouseReleased(MouseEvent me)
	{
		_checkAndDisplayPopup(me);
		// Clearing the flag makes the next drag start over and record a fresh offset.
		_is_drag_on = false;
	}

	@Override
	public void mouseEntered(MouseEvent me){}
	@Override
	public void mouseExited(MouseEvent me){}
	
	/**
	 * Called on click, press and release because platforms differ in which mouse event is the
	 * popup trigger.
	 */
	private void		_checkAndDisplayPopup(MouseEvent me)
	{
		if (me.isPopupTrigger())
		{
			Component source = me.getComponent();
    		Component parent = me.getComponent().getParent();
    		
    		((GraphVisualizer)parent).showPopup(SwingUtilities.convertPoint(source, me.getPoint(), parent));
		}
	}

	@Override
	public void mouseDragged(MouseEvent me)
	{
		Component source = me.getComponent();
		
		if (source instanceof Node2D)
		{
			if (_is_drag_on == false)
        	{
				_is_drag_on = true; 
				// The first drag event only records the grab offset; the node moves from the next
				// event on.
				_start_offset = me.getPoint();
        		
        		Container parent_container = source.getParent();
        		// Z-order 0 brings the dragged node in front of its siblings.
        		parent_container.setComponentZOrder(source, 0);
        	}
        	else
        	{
        		Point converted_point = SwingUtilities.convertPoint(source, me.getPoint(), source.getParent());
        		// The new top-left is the mouse position in parent coordinates minus the offset:
        		// grabbed at (5,5) with the mouse at (200,100) gives (195,95).
        		source.setLocation(converted_point.x - _start_offset.x, converted_point.y - _start_offset.y);
        	}
		}
		// Repainting the parent, not just the node, redraws the links GraphVisualizer paints
		// behind the nodes.
		source.getParent().repaint();
	}
	
	@Override
	public void mouseMoved(MouseEvent me)
	{
		
	}
}
