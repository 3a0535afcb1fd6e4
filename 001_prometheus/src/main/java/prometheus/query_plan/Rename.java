package prometheus.query_plan;

import prometheus.graph.RenameNode;

/**
 * Renames the attributes of its child.
 */
public class Rename extends PlanNode {
	public Rename(RenameNode node) {
		super(node);
		// Only the graph node's single child is added. The renaming stays on the graph node.
		addChild(node.child);
	}
}
