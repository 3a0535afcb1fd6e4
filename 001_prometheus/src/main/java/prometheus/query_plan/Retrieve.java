package prometheus.query_plan;

import prometheus.graph.DataAccessNode;

/**
 * Reads a source; its child, if any, feeds the source's inputs.
 */
public class Retrieve extends PlanNode {
	public Retrieve(DataAccessNode node) {
		super(node);
		// A source without inputs has a null childNode, so it has no children.
		addChild(node.childNode);
	}
}
