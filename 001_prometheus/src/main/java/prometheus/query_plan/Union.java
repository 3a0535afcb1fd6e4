/*
 * Builds the union plan node, with one child per graph node to be unioned, kept in list order.
 */
package prometheus.query_plan;

import prometheus.graph.BaseNode;
import prometheus.graph.UnionNode;

/**
 * Unions its children.
 */
public class Union extends PlanNode {
	public Union(UnionNode node) {
		super(node);
		for (int i = 0; i < node.nodesToBeUnioned.size(); i++)
			addChild((BaseNode) node.nodesToBeUnioned.get(i));
	}
}
