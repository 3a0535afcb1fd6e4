import java.util.StringTokenizer;
import java.util.Vector;

import org.w3c.dom.Node;

/**
 * DOM lookups used by OpXml2relnodoc to find the structures of an XML value and the names of
 * their fields.
 */
public class DOMPridelia {

	/**
	 * The outermost elements named name at or below node (an element inside a match is not
	 * searched). A path such as "/results/result" finds the outermost "results" elements, then
	 * their "result" children, one step per further name.
	 */
	public static Vector findSubstruct(Node node, String name) {
		StringTokenizer st = new StringTokenizer(name, "/");
		Vector found = new Vector();
		// An empty name, or one made only of '/', matches nothing.
		if (!st.hasMoreTokens()) return found;
		// Only the first name is searched at any depth; each later name looks only at direct child
		// elements.
		findOutermost(node, st.nextToken(), found);
		while (st.hasMoreTokens()) {
			String step = st.nextToken();
			Vector next = new Vector();
			for (int i = 0; i < found.size(); i++) {
				Vector children = findAllDirectSubstruct((Node)found.elementAt(i));
				for (int j = 0; j < children.size(); j++) {
					Node child = (Node)children.elementAt(j);
					if (child.getNodeName().equals(step)) next.add(child);
				}
			}
			// A step that matches nothing empties found, and every later step then stays empty.
			found = next;
		}
		return found;
	}

	private static void findOutermost(Node node, String name, Vector found) {
		if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals(name)) {
			found.add(node);
			// Returning without descending means an element nested inside a match is never
			// collected.
			return;
		}
		// Non-element nodes such as the document or text nodes are still descended through.
		for (Node c = node.getFirstChild(); c != null; c = c.getNextSibling())
			findOutermost(c, name, found);
	}

	/**
	 * The names of all elements below node, in document order and each once, a nested name
	 * joined to its parent's with "_" and the whole prefixed by prefix: for
	 * &lt;r&gt;&lt;id/&gt;&lt;paper&gt;&lt;title/&gt;&lt;/paper&gt;&lt;/r&gt; and prefix "" they are
	 * id, paper, paper_title.
	 */
	public static Vector findAllNames(Node node, String prefix) {
		Vector names = new Vector();
		addNames(node, prefix, names);
		return names;
	}

	private static void addNames(Node node, String prefix, Vector names) {
		Vector children = findAllDirectSubstruct(node);
		for (int i = 0; i < children.size(); i++) {
			Node child = (Node)children.elementAt(i);
			String name = prefix + child.getNodeName();
			// The check keeps each name once, in first-seen order; it is a linear scan.
			if (!names.contains(name)) names.add(name);
			// Recursion continues even for a name already seen, so fields that appear only under a
			// later repeat are still gathered.
			addNames(child, name + "_", names);
		}
	}

	/**
	 * The child elements of node, in document order.
	 */
	public static Vector findAllDirectSubstruct(Node node) {
		Vector children = new Vector();
		for (Node c = node.getFirstChild(); c != null; c = c.getNextSibling())
			if (c.getNodeType() == Node.ELEMENT_NODE) children.add(c);
		return children;
	}
}
