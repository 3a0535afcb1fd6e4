package prometheus.query_plan;

import prometheus.graph.ProjectNode;

/**
 * Projects its child on the head's attributes.
 */
public class Project extends PlanNode {
	public Project(ProjectNode node) {
		super(node);
		// The graph node's one child, if it has a plan node, becomes the only child.
		addChild(node.child);
	}
}
