package prometheus.query_plan;

import prometheus.graph.RecursiveHeadNode;

/**
 * The head of a recursion: the fixpoint over its child.
 */
public class RecursiveHead extends PlanNode {
	public RecursiveHead(RecursiveHeadNode node) {
		super(node);
		// Recursion nodes created while the child is built wait in Plan.unfinishedNodes.
		addChild(node.child);
	}
}
