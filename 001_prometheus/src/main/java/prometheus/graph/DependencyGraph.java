package prometheus.graph;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * Node of a dependency graph over DataAccessNodes; children and parents hold DependencyGraph
 * objects, and edges are expected in both lists.
 */
public class DependencyGraph {

    DependencyGraph(DataAccessNode daNode) {
	node = daNode;
	children = new ArrayList();
	parents = new ArrayList();
    }

    // this is the constructor for top node (head node)
    DependencyGraph() {
	// The head node wraps a DataAccessNode numbered 0 and is named "TOP NODE" so it shows up in
	// print output.
	node = new DataAccessNode(0);
	node.sourceName = "TOP NODE";
	children = new ArrayList ();
	parents = new ArrayList();
    }

    public DataAccessNode node;
    public ArrayList children;
    public ArrayList parents;
    // as the numbering need to be done from the top-down order
    // so we check if all the parent has seen the node before
    // initially index = -1, if any node gets depth(distance from 
    // top) as 0, we give it depth = 0 and son on ..
    public int index = -1;

    /**
     * Resets index across everything reachable through children so addOneNode can number the graph
     * again; a node with several parents is reset once per path.
     */
    public void clearIndex() {
	index = -1;
	if (children == null)
	    return;
	for (int i = 0; i < children.size(); ++i) {
	    DependencyGraph subG = (DependencyGraph)
		children.get(i);
	    subG.clearIndex();
	}
    }

    /**
     * Depth-first print; a node reachable through several parents prints once for each path.
     */
    public void print() {
	printOne();
	for(int i = 0; i < children.size(); ++i) {
	    DependencyGraph dg = (DependencyGraph) children.get(i);
	    dg.print();
	}
    }

    public void printOne() {
	System.out.println("************ NODE  ****"+node.sourceName);
	for (int i = 0; i < parents.size(); ++i) {
	    DependencyGraph dg = (DependencyGraph) parents.get(i);
	    System.out.println("************ PARENT "+i+
			       " of " + node.sourceName + " is "
			       +dg.node.sourceName);
	}
	for (int i = 0; i < children.size(); ++i) {
	    DependencyGraph dg = (DependencyGraph) children.get(i);
	    System.out.println("************ CHILD "+i+
			       " of " + node.sourceName + " is " +
			       dg.node.sourceName);
	}
    }

    /**
     * This is to check if there is any path from node and target
     * If there is any path from <node> to <target> then add one element to
     * the passed-in Vector; if there is no path, the Vector is left unchanged.
     * One element is enough as we only need to know the status.
    */

    public void isPath (DataAccessNode target, Vector r) {
	// Matches by reference, not equals; the search goes on past a hit, so r may get one entry per
	// path.
	if (node == target) {
	    r.add("true");
	    return;
	}
	for (int i = 0; i < children.size(); ++i) {
	    DependencyGraph dg = (DependencyGraph) this.children.get(i);
	    dg.isPath(target, r);
	}
    }

    /**
     * Searches downward for source, then checks for target below each occurrence; r stays empty
     * when either is unreachable.
     */
    public void isPath (DataAccessNode source,
			DataAccessNode target,
			Vector r) {
	if (this.node != source) {
	    for (int i = 0; i < children.size(); ++i) {
		DependencyGraph dg = (DependencyGraph) children.get(i);
		if (dg.node == source)
		    dg.isPath(target,r);
		else
		    dg.isPath(source, target, r);
	    }
	} else {
	    isPath(target, r);
	}
    }

    /**
     * This function removes redundant edges from the top-node of <node>
     * that has been passed in.
    */

    public void removeEdgesFromTopNode(ArrayList dangNodes) {
	// Each child is unlinked before the path test so only routes that avoid this edge count; if
	// any dangling node becomes unreachable the child is put back at the same index.
	for (int i = 0; i< children.size(); ++i) {
	    boolean removeIt = true;
	    DependencyGraph child = (DependencyGraph) children.get(i);
	    children.remove(child);
	    for (int j = 0; j < dangNodes.size(); ++j) {
		DataAccessNode dan = (DataAccessNode) dangNodes.get(j);
		Vector wPNode = new Vector();
		this.isPath(this.node, dan, wPNode); // get the paths from TOP to dan
		if (wPNode.isEmpty()) {
		    // there is no path from top to dan so we restore it back
		    children.add(i,child);
		    removeIt = false;
		    break;
		}
	    } // dan finished
	    if (removeIt) {
		// The removal shifted later children left, so the index steps back to land on the next
		// one.
		--i;
		// utilize the FACT that there is only one unique PTH node
		// therefore we make this edge from top-node unique
		// therefore it must be an element in this child's parent list.
		child.parents.remove(this);
	    } // removed
	} // child finished 
    }

    /**
     * Prunes edges top-down; dDataPHash maps a node to the nodes that must stay reachable from it.
     */
    public void removeRedundantEdges (HashMap dDataPHash) {
	// get the storeNode or dataStoreNode of the current node
	ArrayList dangNodes = (ArrayList) dDataPHash.get(node);
	if (dangNodes != null)
	    removeEdgesFromTopNode(dangNodes);
	for (int i = 0; i < children.size(); ++i) {
	    DependencyGraph dg = (DependencyGraph) children.get(i);
	    dg.removeRedundantEdges(dDataPHash);
	}
    }


    /**
     * add one node to the addToThis vector in the proper position
     * if this is dependent on any other node and that is NOT in the
     * orderedList then we dont add it. But if that node is in the
     * orderedList then we have to add in the position which is later than
     * that node.
    */

    public void addNodeInOrder (Vector v, DataAccessNode node,
				ArrayList orderedList) {
	// v is the selected vector with all the dependent parents in some order
	// node is the node to be added to this vector
	int nodeAt = orderedList.indexOf(node); // get the node's original place
	// Unused here; it also throws if v is empty, so callers must pass a non-empty group.
	int arrayAt = orderedList.indexOf((DataAccessNode) v.elementAt(0));
	boolean added = false;
	for (int i = 0; i < v.size(); ++i) {
	    DataAccessNode dan1 = (DataAccessNode)v.elementAt(i);
	    int dan1At = orderedList.indexOf(dan1);
	    // Inserts before the first member that comes later in orderedList, keeping v sorted by
	    // that order; a node missing from orderedList gets -1 and goes first.
	    if (dan1At > nodeAt) {
		v.add(i, node); // add to the vector
		added = true;
		break;
	    }
	}
	if (!added)
	    v.add(node);
    }
	
    /**
     * Assigns this node a group slot in getGraphDataNode and groups, which run in parallel: slot i
     * holds a source name or a Vector of sources, and groups[i] holds its nodes.
     */
    public void addOneNode(Vector getGraphDataNode, Vector groups,
			   ArrayList orderedList) {
	/**
	 * 1. check if its added to groups before
	 * 2. check parents are added or NOT
	 * 3. combine and add according to the sourceParent Or the inter-changeable
	 * 4. add the node to the vector in proper place
    */

	// 1
	if (index != -1)
	    return;

	// 2
	int maxParentIndex = 0;
	// Returns without assigning when any parent is still unnumbered, so the caller must keep
	// calling until parents are placed first.
	for (int i = 0; i <parents.size(); ++i) {
	    DependencyGraph dg = (DependencyGraph) parents.get(i);
	    if (dg.index > maxParentIndex)
		maxParentIndex = dg.index;
	    if (dg.index == -1) // not added yet
		return;
	}

	// 3
	Vector vec = new Vector();
	vec.add(node.sourceParent);
	vec.addAll(node.alternativeSources);
	// A node that is complete or has one source is merged into the first single-source slot with
	// that name at or after its deepest parent's slot, so it never lands before a parent.
	if (node.isComplete || vec.size() <= 1) {
	    // combine them and add as one node to the getGraphDataNode 
	    // and corres Vector in other place in proper place
	    String sName = (String) vec.remove(0);
	    boolean addNewNode = true;
	    for (int i = maxParentIndex; i < getGraphDataNode.size(); ++i) {
		Object o = getGraphDataNode.elementAt(i);
		if (o instanceof Vector)
		    continue;
		else {
		    if (((String) o).equals(sName)) {
			Vector v1 = (Vector) groups.elementAt(i);
			// add node in the proper place
			addNodeInOrder(v1,node,orderedList);
			addNewNode = false;
			this.index = i; // added
			break;
		    }
		}
	    }
	    if (addNewNode) {
		getGraphDataNode.add(sName);
		Vector v2 = new Vector();
		v2.add(node);
		groups.add(v2);
		this.index = getGraphDataNode.size() - 1; // this is the last
	    }
	} else {
	    // get the source list and add to the getGraphDataNode
	    // and add the node as the first node in other places.
	    getGraphDataNode.add(vec);
	    Vector v2 = new Vector();
	    v2.add(node);
	    groups.add(v2);
	    this.index = getGraphDataNode.size() - 1; // this is the last one
	}

    }
}
