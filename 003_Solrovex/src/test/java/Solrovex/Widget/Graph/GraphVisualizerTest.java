package Solrovex.Widget.Graph;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

class GraphVisualizerTest
{
	private final GraphVisualizer gv = new GraphVisualizer();
	// a-b along the top, b-c down the right side; all nodes are the same size
	private final Node2D a = node(0, 0), b = node(200, 0), c = node(200, 200);

	private Node2D node(int x, int y)
	{
		Node2D n = new Node2D("node");
		n.setLocation(x, y);
		gv.add(n);
		return n;
	}

	/** True when paint draws a line through the middle of the link from n1 to n2. */
	private boolean drawn(Node2D n1, Node2D n2)
	{
		BufferedImage img = new BufferedImage(400, 400, BufferedImage.TYPE_INT_ARGB);
		gv.paintComponent(img.createGraphics());
		// Midpoint of the two centres: (x1 + w/2 + x2 + w/2) / 2. This holds only because all
		// nodes are the same size.
		int x = (n1.getX() + n2.getX() + n1.getWidth()) / 2;
		int y = (n1.getY() + n2.getY() + n1.getHeight()) / 2;
		// The image starts fully transparent, so any non-zero alpha means something was painted
		// there.
		return (img.getRGB(x, y) >>> 24) != 0;
	}

	@Test
	void siblingsThenAll()
	{
		gv.addLink(a, b);
		gv.addLink(b, c);
		assertTrue(drawn(a, b) && drawn(b, c));

		gv.setSelectedNode(a);
		gv.displaySelectedSiblings();
		assertTrue(drawn(a, b));
		// a's only sibling is b, so the b-c link and c itself are hidden.
		assertFalse(drawn(b, c));
		assertTrue(b.isVisible());
		assertFalse(c.isVisible());

		gv.displayAllNodes();
		assertTrue(drawn(a, b) && drawn(b, c));
		assertTrue(c.isVisible());
	}

	@Test
	void showAllAfterSiblingsOfTwoNodesDrawsEveryLink()
	{
		gv.addLink(a, b);
		gv.addLink(b, c);
		gv.setSelectedNode(a);
		gv.displaySelectedSiblings();
		gv.setSelectedNode(c);
		gv.displaySelectedSiblings();
		// Siblings of c replace the earlier view instead of adding to it, so a-b is hidden. "Show
		// all" then restores every link.
		assertFalse(drawn(a, b));
		assertTrue(drawn(b, c));

		gv.displayAllNodes();
		assertTrue(drawn(a, b));
		assertTrue(drawn(b, c));
	}
}
