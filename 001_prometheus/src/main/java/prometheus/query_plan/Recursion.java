package prometheus.query_plan;

import prometheus.graph.RecursiveNode;

/**
 * A recursive call back to the head of its recursion. The head's plan node is still being built
 * when this node is made, so the node is left in Plan.unfinishedNodes until setHeadNode.
 */
public class Recursion extends PlanNode {
	private PlanNode head;

	public Recursion(RecursiveNode node) {
		super(node);
		// The key is this plan node and the value is the graph head. getHeadNode returns null
		// until setHeadNode is called.
		Plan.unfinishedNodes.put(this, node.head);
	}

	public void setHeadNode(PlanNode head) {
		this.head = head;
	}

	public PlanNode getHeadNode() {
		return head;
	}
}
