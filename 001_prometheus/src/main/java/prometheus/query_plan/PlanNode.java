package prometheus.query_plan;

import java.util.ArrayList;

import prometheus.graph.BaseNode;

/**
 * A node of the mediator's internal execution plan, built from one node of the query graph.
 * Its children are the plan nodes of the graph node's children, in the same order.
 */
public abstract class PlanNode {
	protected BaseNode baseNode;
	protected ArrayList children = new ArrayList(); // of PlanNode

	protected PlanNode(BaseNode baseNode) {
		this.baseNode = baseNode;
	}

	/**
	 * Adds the plan node of a graph child: the one it already has, else it is transformed now.
	 * A child that transforms to no plan node (facts, constants) adds nothing.
	 */
	protected void addChild(BaseNode child) {
		// A missing graph child, such as a source without inputs, adds no child.
		if (child == null)
			return;
		// Reusing the child's existing plan node keeps a graph node with two parents as one shared
		// plan node, so the plan can be a graph rather than a tree.
		PlanNode p = child.planNode != null ? child.planNode : child.transformNode();
		if (p != null)
			children.add(p);
	}

	public BaseNode getBaseNode() {
		return baseNode;
	}

	public ArrayList getChildren() {
		return children;
	}
}
