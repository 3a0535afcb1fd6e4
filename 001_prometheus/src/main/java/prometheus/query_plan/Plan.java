package prometheus.query_plan;

import java.util.HashMap;
import java.util.Map;

/**
 * The mediator's internal execution plan: the plan node built from the graph's first node.
 */
public class Plan {
	/**
	 * Plan nodes that could not be finished while the graph was transformed, each mapped to the
	 * graph node whose plan node it still needs (a Recursion and its head). Graph.transformGraph
	 * finishes them; each new Plan clears the map for the next transform.
	 */
	public static Map unfinishedNodes = new HashMap();

	private PlanNode root;

	public Plan(PlanNode root) {
		this.root = root;
		// The map is static, so constructing a Plan drops every unfinished entry, including any
		// left from an earlier transform.
		unfinishedNodes.clear();
	}

	public PlanNode getRoot() {
		return root;
	}
}
