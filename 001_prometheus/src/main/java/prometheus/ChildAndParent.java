/*
 * Holds a pair of graph nodes, a child and its parent, as public fields.
 */
package prometheus;

import prometheus.graph.BaseNode;

public class ChildAndParent {

	public BaseNode child = null;
	public BaseNode parent = null;
	
	ChildAndParent(BaseNode child, BaseNode parent) {
		this.child = child;
		this.parent = parent;
	}

	ChildAndParent() {}
	
}
