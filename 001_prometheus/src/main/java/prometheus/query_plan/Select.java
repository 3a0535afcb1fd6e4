package prometheus.query_plan;

import prometheus.graph.SelectNode;

/**
 * Keeps the tuples of its child that meet the selection.
 */
public class Select extends PlanNode {
	public Select(SelectNode node) {
		super(node);
		// The condition stays on the graph node and is reached through getBaseNode.
		addChild(node.child);
	}
}
