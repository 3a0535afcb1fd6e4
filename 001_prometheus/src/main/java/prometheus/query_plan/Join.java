package prometheus.query_plan;

import prometheus.graph.JoinNode;

/**
 * Joins its two children on the join condition.
 */
public class Join extends PlanNode {
	public Join(JoinNode node) {
		super(node);
		// Child order is kept: child1's plan node comes first, then child2's.
		addChild(node.child1);
		addChild(node.child2);
	}
}
