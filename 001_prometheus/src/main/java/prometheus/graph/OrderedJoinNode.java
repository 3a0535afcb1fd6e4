/*
 * Represents a join of two child subtrees, with a join condition string, an output relation name
 * and a comma-separated list of output attributes. Most tree queries delegate to child1 and then
 * child2 and merge the results: the recursion check, retrieved and bound attributes, input
 * relations, data access nodes and recursive nodes. getAttrTypes and getActualName match the
 * output attribute list by position against the children's attribute lists. transformNode and
 * evaluateSizeCost return null.
 */
package prometheus.graph;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.StringTokenizer;
import java.util.Vector;

import prometheus.cost_estimation.StatisticsInfo;
import prometheus.query_plan.PlanNode;

public class OrderedJoinNode extends BaseNode {
	public BaseNode child1, child2;
	public String joinCondition;
	public String outputattrs;
	public String outputrel;
	
	public String getAttrs() {
		return this.outputattrs;
	}

	

	
	public String nodeToString() {
		return "";
	}
	
	public OrderedJoinNode(int op) {
		super(op);
	}

	public void simpleReplaceChild(BaseNode originalNode, BaseNode newNode) {
		/**
		 * Never go here.	
		 */
	}
	
	public void replaceChild(BaseNode originalNode, BaseNode newNode) {
		/**
		 * Never go here.
		 */
	}

	



	public boolean hasRecursiveNode() {
		// A node with no children reports no recursion; otherwise either child having a recursive
		// node is enough.
		if(child1 == null && child2 == null) return false;
		else if (child1 != null && child1.hasRecursiveNode()) {
			return true;
		} else if (child2 != null && child2.hasRecursiveNode()) {
			return true;
		} else {
			return false;
		}
	}

	
	/**
	 * Gives each output attribute the type of the first child that lists it, and child1 is checked
	 * first so its type wins. Example: outputattrs "a,b", child1 attrs "a,c" types "int,str",
	 * child2 attrs "b" types "real" gives "int,real". Output attributes found in neither child are
	 * left out.
	 */
	public String getAttrTypes() {
		String result = "";
		/*
		 * Step 1: Find the attribute of first child
		 */
		String attrs = this.child1.getAttrs();
		String atypes = this.child1.getAttrTypes();
		
		StringTokenizer st = new StringTokenizer(this.outputattrs, ",");
		ArrayList outputs = new ArrayList();
		
		while(st.hasMoreTokens()) {
			outputs.add(st.nextToken());
		}
		String[] types = new String[outputs.size()];
		StringTokenizer st1 = new StringTokenizer(attrs, ",");
		StringTokenizer st2 = new StringTokenizer(atypes, ",");
		while(st1.hasMoreTokens()) {
			String attr = st1.nextToken();
			if(outputs.indexOf(attr) > -1) {
				String type = st2.nextToken();
				if(types[outputs.indexOf(attr)] == null) types[outputs.indexOf(attr)] = type;
			}
			else st2.nextToken();
		} //end while
		/*
		 * Step 2: Find the attribute of the second child
		 */
		attrs = this.child2.getAttrs();
		atypes = this.child2.getAttrTypes();
		
		st = new StringTokenizer(this.outputattrs, ",");
		outputs = new ArrayList();
		
		while(st.hasMoreTokens()) {
			outputs.add(st.nextToken());
		}
		st1 = new StringTokenizer(attrs, ",");
		st2 = new StringTokenizer(atypes, ",");
		while(st1.hasMoreTokens()) {
			String attr = st1.nextToken();
			if(outputs.indexOf(attr) > -1) {
				String type = st2.nextToken();
				if(types[outputs.indexOf(attr)] == null) types[outputs.indexOf(attr)] = type;
			}
			else st2.nextToken();
		} //end while
		
		for(int i = 0; i < types.length; i++) {
			if(types[i] != null) result += types[i] + ",";
		}
		// Drops the trailing comma; if no type was found the result is empty and substring(0, -1)
		// throws StringIndexOutOfBoundsException.
		return result.substring(0, result.length() -1);
	}

	/**
	 * Both children are deep-cloned and re-parented to the copy, while the parent reference is the
	 * same one the original node has.
	 */
	public BaseNode Clone() {
		OrderedJoinNode node = new OrderedJoinNode(super.getOp());
		node.joinCondition = new String(joinCondition);
		node.outputrel = new String(outputrel);
		node.outputattrs = new String(outputattrs);
		node.child1 = child1.Clone();
		node.child2 = child2.Clone();
		node.parent = parent;
		node.child1.parent = node;
		node.child2.parent = node;

		return node;
	}

	public String getOutputRel() {
		return this.outputrel;
	}



	public void setOutputRel(String val) {
		this.outputrel = val;

	}

	public void getAllRetrievedAttr(HashSet allAttrs) {
		StringTokenizer temp = new StringTokenizer(this.outputattrs, ",");
		while(temp.hasMoreTokens()) {
			String token = temp.nextToken().trim();
			allAttrs.add(token);
		}
		
		this.child1.getAllRetrievedAttr(allAttrs);
		this.child2.getAllRetrievedAttr(allAttrs);
	}

	public void getAllBoundAttr(HashSet allAttrs) {
		this.child1.getAllBoundAttr(allAttrs);
		this.child2.getAllBoundAttr(allAttrs);
	}

	public boolean checkBoundAttrCondition(String relName) {
		if(child1.checkBoundAttrCondition(relName)) return true;
		if(child2.checkBoundAttrCondition(relName)) return true;
		return false;
		
	}

	
	/**
	 * Writes both children's text first, then a line of the form join(rel1,rel2, "cond" : outrel)
	 * that uses the children's output relations.
	 */
	public String toPridelia() {
		String result = "";
		result += this.child1.toPridelia() +"\n";
		result += "\t"+this.child2.toPridelia()+"\n";
		result += "\t" + "join(";
		result += this.child1.getOutputRel() +",";
		result += this.child2.getOutputRel() + ", \"";
		result += this.joinCondition + "\" : ";
		result += this.outputrel + ")";

		return result;
	}


	
	public Vector getInputRelation() {
		Vector cRes = child1.getInputRelation();
		// Child2's relations are appended to the vector returned by child1, in that order.
		cRes.addAll(child2.getInputRelation());
		return cRes;
	}



	public void deleteSourcePlans() {
		if(this.child1 != null)
			this.child1.deleteSourcePlans();
		if(this.child2 != null)
			this.child2.deleteSourcePlans();
	}

	public String toString() {
		String result = "";
		result += "orderedjoin " + this.outputrel + " " + this.outputattrs + " " + this.joinCondition + "\n";
		result += child1 + "\n";
		result += child2 ;
		
		return result;
	}


	
	public BaseNode getChild1() {
		return this.child1;
	}



	
	public BaseNode getChild2() {
		return this.child2;
	}
	
	public void getDataAccessNodes(ArrayList result) {
		if(child1 != null) this.child1.getDataAccessNodes(result);
		if(child2 != null) this.child2.getDataAccessNodes(result);
	}
	
	public ArrayList getSubNodes() {
		ArrayList result = new ArrayList();
		if(child1 != null) result.add(this.child1);
		if(child2 != null) result.add(this.child2);
		return result;
	}
	
	/*
	 * Not supported for this node type.
	 */
	public PlanNode transformNode() {
			return null;
	}
	

	
	public StatisticsInfo evaluateSizeCost() {
		return null;
	}
	
	public ArrayList getRecursiveNodes() {
		ArrayList result = new ArrayList();
		if(child1 != null) result.addAll(this.child1.getRecursiveNodes());
		if(child2 != null) result.addAll(this.child2.getRecursiveNodes());
		return result;
	}

	/**
	 * The lists hold flattened pairs, so i steps by two. A pair from child2 is appended only when
	 * its first element appears nowhere in child1's list. For example, [a,x] and [a,y,b,z] give
	 * [a,x,b,z].
	 */
	public ArrayList getActualAttrs() {
		ArrayList r1 = child1.getActualAttrs();
		ArrayList r2 = child2.getActualAttrs();
		int i = 0;
		while ( i < r2.size())
		{
			if(r1.indexOf((String)r2.get(i)) < 0){
				r1.add(r2.get(i));
				r1.add(r2.get(i+1));
					
			}
			i++;
			i++;
		}
		
		return r1;
	}


	/**
	 * Finds newName's position i in outputattrs and returns element 2*i of the pair list, the
	 * first member of the i-th pair. Example: outputattrs "x,y" with pairs [p,q,r,s] maps "y" to
	 * "r". This depends on the pair order matching the order of the output attributes. An
	 * unmatched name returns "Name not found".
	 */
	public String getActualName(String newName) {
		ArrayList al = this.getActualAttrs();
		String result = "Name not found";
		int i = 0;
		StringTokenizer st = new StringTokenizer(this.outputattrs, ",");
		while(st.hasMoreTokens())
		{
			if(st.nextToken().equals(newName))
			{
				result = (String)al.get(i*2);
				break;
			}
			i++;
		}
		return result;
	}



	
}
