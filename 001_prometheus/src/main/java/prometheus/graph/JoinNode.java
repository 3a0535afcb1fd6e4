/*
 * JoinNode is the logical join of two child subtrees in a query graph. Its joinCondition string is
 * split into conjuncts of the form "attr op attr", and each side is resolved to its underlying
 * name through child1 or child2. The node supports renaming attributes when a child is swapped,
 * building a text form that does not depend on child order, merging the children's types and
 * attribute pairs with names deduplicated, estimating output cardinality and per-attribute
 * statistics from the children's statistics, and turning itself into a Join plan node.
 */
package prometheus.graph;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.StringTokenizer;
import java.util.Vector;

import prometheus.cost_estimation.AttributeStatistics;
import prometheus.cost_estimation.CostUtil;
import prometheus.cost_estimation.StatisticsInfo;
import prometheus.query_plan.Join;
import prometheus.query_plan.PlanNode;

/**
 * Logical join operator.
 */
public class JoinNode extends BaseNode {
	/**
	 * Conjuncts are separated by the exact text " and ", and each uses one of the characters =, <
	 * or >. The literal "1=1" marks a cross product, which the printing, statistics and
	 * join-attribute methods treat specially.
	 */
	public String joinCondition; // join condition. Ex: emp.id=supplier.id
	public String outputrel;
	/**
	 * A comma-separated list of output names. The position of a name here indexes the pair at
	 * position*2 in getActualAttrs, which is how getActualName resolves it.
	 */
	public String outputattrs = "";

	/**
	 * graphToString, getAttrTypes, toString and evaluateSizeCost dereference both children without
	 * checks, so both must be set before they are called. getSubNodes, getInputRelation and
	 * similar traversals check each child for null.
	 */
	public BaseNode child1, child2;

	/**
	 * Codes returned by getJoinOp, which returns -1 for any other operator token.
	 */
	static final int EQ = 0;
	static final int LT = 1;
	static final int GT = 2;

	public JoinNode(int op) {
		super(op);
	}

	/**
	 * Copies the whole subtree recursively and points each cloned child's parent at the copy. The
	 * parent itself is not cloned and stays shared, and attrComingFrom is assigned by reference.
	 * new String requires all three string fields to be non-null.
	 */
	public BaseNode Clone() {
		JoinNode newNode = new JoinNode(this.getOp());
		newNode.joinCondition = new String(joinCondition);
		newNode.outputrel = new String(outputrel);
		newNode.outputattrs = new String(outputattrs);
		newNode.child1 = this.child1.Clone();
		newNode.child2 = this.child2.Clone();
		newNode.parent = this.parent;
		newNode.child1.parent = newNode;
		newNode.child2.parent = newNode;
		newNode.attrComingFrom = attrComingFrom;
		return newNode;
	}

	/**
	 * Returns false for a node with no children; otherwise returns true as soon as either subtree
	 * reports a recursive node.
	 */
	public boolean hasRecursiveNode() {
		if (this.child1 == null && this.child2 == null)
			return false;
		if (this.child1 != null && this.child1.hasRecursiveNode())
			return true;
		if (this.child2 != null && this.child2.hasRecursiveNode())
			return true;

		return false;
	}

	public String toString() {
		return ("join " + outputrel + " " + outputattrs + " " + joinCondition
				+ "\n" + child1.getOutputRel() + "\n" + child2.getOutputRel()
				+ "\n" + child1 + "\n" + child2);
	}

	/**
	 * Starts from a copy of defaultAttrs and, for each name in outputattrs, overwrites the slot
	 * whose childAttrs entry equals that name's resolved actual name. Names with no match keep
	 * their default entry.
	 */
	public ArrayList getOutAttrs(ArrayList childAttrs, ArrayList defaultAttrs) {
		ArrayList finalAttrs = new ArrayList(defaultAttrs);

		StringTokenizer st = new StringTokenizer(outputattrs, ",");
		while (st.hasMoreTokens()) {
			String attrName = st.nextToken().trim();
			String actualName = getActualName(attrName);

			int index = childAttrs.indexOf(actualName);
			if (index != -1)
				finalAttrs.set(index, attrName);
			else {
				// rename attrName to other name specified in join condition
				Vector allJC = getAllJoinConditions();
				for (int i = 0; i < allJC.size(); i++) {
					String fullJoinCondition = (String) allJC.elementAt(i);

					String joinOp = getJoinOpString(fullJoinCondition);
					if (joinOp.equals("=")) {
						String joinAttr1 = getJoinAttr1(fullJoinCondition);
						String joinAttr2 = getJoinAttr2(fullJoinCondition);
						String attr1 = getActualName1(joinAttr1);
						String attr2 = getActualName2(joinAttr2);

						String anotherAttr = null;
						if (attr1.equals(actualName))
							anotherAttr = attr2;
						else if (attr2.equals(actualName))
							anotherAttr = attr1;
						if (anotherAttr != null) {
							actualName = anotherAttr;
							break;
						}
					}
				}

				index = childAttrs.indexOf(actualName);
				if (index != -1)
					finalAttrs.set(index, attrName);
			}
		}

		return finalAttrs;
	}

	/**
	 * Matches by reference, not equals. newChild's parent is set to this even when oldChild
	 * matched neither child.
	 */
	public void simpleReplaceChild(BaseNode oldChild, BaseNode newChild) {
		if (this.child1 == oldChild)
			this.child1 = newChild;
		else if (this.child2 == oldChild)
			this.child2 = newChild;
		newChild.parent = this;
	}

	/**
	 * Unlike simpleReplaceChild, this puts a RenameNode between the join and newChild, so the old
	 * child's attribute names stay visible to this join.
	 */
	public void replaceChild(BaseNode oldChild, BaseNode newChild) {
		// A RenameNode with op 100 goes in the old child's slot. It records the old child's output
		// names and the new child's names mapped onto them by getOutAttrs, which uses the old
		// child's actual attributes as keys and its names as defaults. If oldChild is neither
		// child, nothing changes.
		if (child1 == oldChild) {
			RenameNode rrNode = new RenameNode(100);

			rrNode.outAttrsInOldChild = transformInArray(child1.getAttrs());
			rrNode.outAttrsInNewChild = newChild.getOutAttrs(child1
					.getOnlyActualAttrs(), transformInArray(child1.getAttrs()));
			rrNode.child = newChild;
			newChild.parent = rrNode;
			rrNode.parent = this;

			child1 = rrNode;
		} else if (child2 == oldChild) {
			RenameNode rrNode = new RenameNode(100);

			rrNode.outAttrsInOldChild = transformInArray(child2.getAttrs());
			rrNode.outAttrsInNewChild = newChild.getOutAttrs(child2
					.getOnlyActualAttrs(), transformInArray(child2.getAttrs()));
			rrNode.child = newChild;
			newChild.parent = rrNode;
			rrNode.parent = this;

			child2 = rrNode;
		}
	}

	/**
	 * Writes each conjunct with both operands resolved to actual names ("cross_product" for 1=1),
	 * joined by " and ". It then appends child1's actual attributes followed by child2's.
	 */
	public String nodeToString() {
		String finalString = "(Join ";
		Vector allJC = getAllJoinConditions();
		for (int i = 0; i < allJC.size(); i++) {
			String fullJoinCondition = (String) allJC.elementAt(i);

			String joinOp = getJoinOpString(fullJoinCondition);
			String joinAttr1 = getJoinAttr1(fullJoinCondition);
			String joinAttr2 = getJoinAttr2(fullJoinCondition);

			String attr1 = getActualName1(joinAttr1);
			String attr2 = getActualName2(joinAttr2);

			if (i != 0)
				finalString += " and ";
			if (fullJoinCondition.equals("1=1"))
				finalString += "cross_product";
			else
				finalString += attr1 + " " + joinOp + " " + attr2;
		}

		ArrayList child1ActualAttrs = this.child1.getOnlyActualAttrs();
		ArrayList child2ActualAttrs = this.child2.getOnlyActualAttrs();
		ArrayList newChildActualAttrs = new ArrayList();

		newChildActualAttrs.addAll(child1ActualAttrs);
		newChildActualAttrs.addAll(child2ActualAttrs);

		finalString += newChildActualAttrs + ")\n";

		return finalString;
	}

	/**
	 * Produces the text nodeToString would give if the children were swapped. Operands trade
	 * places and < and > flip so the meaning holds: a<b becomes "b > a". child2's attributes are
	 * listed first.
	 */
	public String reverseNodeToString() {
		String finalString = "(Join ";
		Vector allJC = getAllJoinConditions();
		for (int i = 0; i < allJC.size(); i++) {
			String fullJoinCondition = (String) allJC.elementAt(i);

			String joinOp = getJoinOpString(fullJoinCondition);
			if (joinOp.equals("<"))
				joinOp = ">";
			else if (joinOp.equals(">"))
				joinOp = "<";
			String joinAttr1 = getJoinAttr1(fullJoinCondition);
			String joinAttr2 = getJoinAttr2(fullJoinCondition);

			String attr1 = getActualName1(joinAttr1);
			String attr2 = getActualName2(joinAttr2);

			if (i != 0)
				finalString += " and ";
			if (fullJoinCondition.equals("1=1"))
				finalString += "cross_product";
			else
				finalString += attr2 + " " + joinOp + " " + attr1;
		}

		ArrayList child1ActualAttrs = this.child1.getOnlyActualAttrs();
		ArrayList child2ActualAttrs = this.child2.getOnlyActualAttrs();
		ArrayList newChildActualAttrs = new ArrayList();

		newChildActualAttrs.addAll(child2ActualAttrs);
		newChildActualAttrs.addAll(child1ActualAttrs);

		finalString += newChildActualAttrs + ")\n";

		return finalString;
	}

	/**
	 * A non-empty cached normalForm is returned as is. Otherwise the text is built in both child
	 * orders and the lexicographically greater one is kept, so the two orderings of the same join
	 * produce the same string.
	 */
	public String graphToString() {
		String child1String = "";
		String child2String = "";
		String finalString = "";

		if (!this.normalForm.equals(""))
			return this.normalForm;

		child1String = this.child1.graphToString();
		child2String = this.child2.graphToString();

		StringBuffer ts1 = new StringBuffer();
		StringBuffer ts2 = new StringBuffer();

		ts1.append(nodeToString());
		ts1.append(child1String);
		ts1.append(child2String);

		ts2.append(reverseNodeToString());
		ts2.append(child2String);
		ts2.append(child1String);

		String s1 = ts1.toString();
		String s2 = ts2.toString();

		if (s1.compareTo(s2) > 0)
			finalString = s1;
		else
			finalString = s2;

		return finalString;
	}

	/**
	 * Returns this node's own output list, not a merge of the children's schemas.
	 */
	public String getAttrs() {
		return outputattrs;
	}

	/**
	 * Lists child1's types in order, then the types of child2's attributes whose names child1
	 * lacks. For child1 "a,b" with "int,str" and child2 "b,c" with "str,int", the result is
	 * "int,str,int". Names and types are read in step, so each child's two lists must have the
	 * same count.
	 */
	public String getAttrTypes() {
		String attrTypes = "";

		String childSchema = child1.getAttrs();
		String childTypes = child1.getAttrTypes();

		ArrayList attrNames = new ArrayList();

		StringTokenizer attrTokens = new StringTokenizer(childSchema, ",");
		StringTokenizer typeTokens = new StringTokenizer(childTypes, ",");

		while (attrTokens.hasMoreTokens()) {
			String attrName = attrTokens.nextToken().trim();
			String attrType = typeTokens.nextToken().trim();

			attrTypes += attrType + ",";
			attrNames.add(attrName);
		}

		childSchema = child2.getAttrs();
		childTypes = child2.getAttrTypes();

		attrTokens = new StringTokenizer(childSchema, ",");
		typeTokens = new StringTokenizer(childTypes, ",");

		while (attrTokens.hasMoreTokens()) {
			String attrName = attrTokens.nextToken().trim();
			String attrType = typeTokens.nextToken().trim();
			int index = attrNames.indexOf(attrName);
			if (index < 0) {
				// not existed, the attr type need to be recorded
				attrTypes += attrType + ",";
			}
		}

		// With no types collected, attrTypes is empty and substring(0, -1) throws
		// StringIndexOutOfBoundsException.
		attrTypes = attrTypes.substring(0, attrTypes.length() - 1); // remove
																	// "," in
																	// the end
		return attrTypes;
	}

	public String getOutputRel() {
		return outputrel;
	}

	public void setOutputRel(String outRel) {
		outputrel = outRel;
	}

	/**
	 * Collects the names retrieved by this node and every node below it. Because the target is a
	 * set, a name used at several levels appears once.
	 */
	public void getAllRetrievedAttr(HashSet retrAttrs) {
		// first add all attrs from the current node
		StringTokenizer st = new StringTokenizer(outputattrs, ",");
		while (st.hasMoreTokens()) {
			retrAttrs.add(st.nextToken().trim());
		}

		this.child1.getAllRetrievedAttr(retrAttrs);
		this.child2.getAllRetrievedAttr(retrAttrs);
	}

	/**
	 * A join binds nothing itself, so only the children contribute.
	 */
	public void getAllBoundAttr(HashSet boundAttrs) {
		this.child1.getAllBoundAttr(boundAttrs);
		this.child2.getAllBoundAttr(boundAttrs);
	}

	public boolean checkBoundAttrCondition(String boundAttr) {
		if (this.child1.checkBoundAttrCondition(boundAttr))
			return true;
		if (this.child2.checkBoundAttrCondition(boundAttr))
			return true;
		return false;
	}

	public String toPridelia() {
		System.out.println("**************************");
		getAttrTypes();
		System.out.println("-------------------------");

		String sonStr1 = "";
		String sonStr2 = "";

		// Each child is emitted only if it is not already visited, so a subtree reachable twice is
		// written once. This node sets visited after its own text is built.
		if (child1.visited == false)
			sonStr1 = child1.toPridelia();

		if (child2.visited == false)
			sonStr2 = child2.toPridelia();
		// Double quotes in the condition become single quotes because the condition is placed
		// inside double quotes in the output.
		String dest = sonStr1 + "\n\t" + sonStr2 + "\n\t" + "join("
				+ child1.getOutputRel() + "," + child2.getOutputRel() + ", \""
				+ joinCondition.replace('"', '\'') + "\" : " + outputrel + ")";

		visited = true;

		return dest;
	}

	/**
	 * Returns child1's relations followed by child2's. With child1 null it starts from an empty
	 * vector.
	 */
	public Vector getInputRelation() {
		Vector inCollection = new Vector(), ret;

		if (child1 != null)
			inCollection = child1.getInputRelation();
		if (child2 != null) {
			ret = child2.getInputRelation();
			inCollection.addAll(ret);
		}

		return inCollection;
	}

	public void deleteSourcePlans() {
		if (child1 != null)
			child1.deleteSourcePlans();
		if (child2 != null)
			child2.deleteSourcePlans();
	}

	public void getDataAccessNodes(ArrayList result) {
		if (child1 != null)
			child1.getDataAccessNodes(result);
		if (child2 != null)
			child2.getDataAccessNodes(result);
	}

	public BaseNode getChild1() {
		return child1;
	}

	public BaseNode getChild2() {
		return child2;
	}

	public ArrayList getSubNodes() {
		ArrayList result = new ArrayList();
		if (child1 != null)
			result.add(child1);
		if (child2 != null)
			result.add(child2);
		return result;
	}

	/**
	 * For "a=b and c<d" the result is ["a=b", "c<d"]; a string without " and " gives a one-element
	 * vector. Because the loop requires index2 > 0, a leading " and " at position 0 is not treated
	 * as a separator.
	 */
	Vector getAllJoinConditions() {
		Vector result = new Vector();

		int index = 0;
		int index2 = joinCondition.indexOf(" and ");
		while (index2 > 0) {
			result.add((joinCondition.substring(index, index2)).trim());
			index = index2 + 5;
			index2 = joinCondition.indexOf(" and ", index);
		}
		result.add(joinCondition.substring(index).trim()); // add the last
															// condition

		return result;
	}

	/**
	 * Returns the left operand with any number of leading l. or r. prefixes removed, so "l.r.x=y"
	 * gives "x". For "1=1" it gives "1".
	 */
	public String getJoinAttr(String fullJoinCondition) {
		StringTokenizer st = new StringTokenizer(fullJoinCondition, "=<>");
		String attr = st.nextToken().trim();
		while (attr.startsWith("l.") || attr.startsWith("r."))
			attr = attr.substring(2);
		return attr;
	}

	public String getJoinAttr1(String fullJoinCondition) {
		StringTokenizer st = new StringTokenizer(fullJoinCondition, "=<>");
		return st.nextToken().trim();
	}

	/**
	 * The tokenizer returns delimiters too, so the second token is the operator. Each delimiter
	 * character is its own token, so only the first character of the operator is read.
	 */
	public int getJoinOp(String fullJoinCondition) {
		StringTokenizer st = new StringTokenizer(fullJoinCondition, "=<>", true);
		st.nextToken().trim();
		String op = st.nextToken().trim();
		if (op.equals("="))
			return EQ;
		if (op.equals("<"))
			return LT;
		if (op.equals(">"))
			return GT;
		else
			return -1;
	}

	public String getJoinOpString(String fullJoinCondition) {
		StringTokenizer st = new StringTokenizer(fullJoinCondition, "=<>", true);
		st.nextToken().trim();
		return st.nextToken().trim();
	}

	/**
	 * The third token is the right operand, after the left operand and the one-character operator.
	 */
	public String getJoinAttr2(String fullJoinCondition) {
		StringTokenizer st = new StringTokenizer(fullJoinCondition, "=<>", true);
		st.nextToken().trim();
		st.nextToken().trim();
		return st.nextToken().trim();
	}

	/**
	 * Builds the Join plan node from this node and keeps it in planNode for later lookups.
	 */
	public PlanNode transformNode() {
		inTransform = true;

		PlanNode result = new Join(this);
		planNode = result;

		return result;
	}

	/**
	 * Uses each child's cached statistics, computing them only when missing. If either child has
	 * zero tuples, the result has zero tuples and is not stored in this.stats. Otherwise
	 * per-attribute statistics are filled from outputattrs, and the result is cached only when
	 * outputattrs is non-null.
	 */
	public StatisticsInfo evaluateSizeCost() {
		System.out.println("Join::SizeStat..............EvalA");
		StatisticsInfo stats = null;
		StatisticsInfo subStats1;
		if (child1.getStats() == null)
			subStats1 = child1.evaluateSizeCost();
		else
			subStats1 = child1.getStats();
		System.out.println("Join::SizeStat..............EvalA");
		System.out.println("SUBSTATS-A..............");
		subStats1.print();

		System.out.println("Join::SizeStat..............EvalB");
		StatisticsInfo subStats2;
		if (child2.getStats() == null)
			subStats2 = child2.evaluateSizeCost();
		else
			subStats2 = child2.getStats();
		System.out.println("Join::SizeStat..............EvalB");
		System.out.println("SUBSTATS-B..............");
		subStats2.print();

		stats = new StatisticsInfo();

		if (subStats1.nrTuples != 0 && subStats2.nrTuples != 0) {
			int outputCardinality[] = new int[2];
			int outputCardinality_original[] = new int[2];
			outputCardinality[0] = subStats1.nrTuples;
			outputCardinality[1] = subStats2.nrTuples;
			outputCardinality_original[0] = subStats1.nrTuples;
			outputCardinality_original[1] = subStats2.nrTuples;
			StatisticsInfo stats_array[] = new StatisticsInfo[2];
			// Deep clones let the distinct counts be rewritten per conjunct without changing the
			// children's own statistics.
			stats_array[0] = subStats1.deepClone();
			stats_array[1] = subStats2.deepClone();
			AttrAndDistinctValsList array_list = new AttrAndDistinctValsList();

			int joinCardinality;
			int comparison;

			// Case of an equality condition
			Vector allJC = getAllJoinConditions();
			for (int j = 0; j < allJC.size(); j++) {
				String fullJoinCondition = (String) allJC.elementAt(j);
				if (fullJoinCondition.equals("1=1"))
					continue;
				// Conjuncts with < or > take the else branch, and each one later halves the
				// estimate further.
				comparison = getJoinOp(fullJoinCondition);

				if (comparison == EQ) {
					String inputAttrName1 = getActualName1(getJoinAttr1(fullJoinCondition));
					String inputAttrName2 = getActualName2(getJoinAttr2(fullJoinCondition));
					AttributeStatistics inAttrInfo1 = stats_array[0].getStats(inputAttrName1);
					AttributeStatistics inAttrInfo2 = stats_array[1].getStats(inputAttrName2);
					// find selectivity for each equality
					// condition
					int tmpCArray = CostUtil.phi(
							outputCardinality_original[0],
							outputCardinality[0], inAttrInfo1.distinct);
					int tmpCArray_2 = CostUtil.phi(
							outputCardinality_original[1],
							outputCardinality[1], inAttrInfo2.distinct);
					// Integer division gives tuples per distinct value on each side. For 100 and
					// 200 tuples with phi values 10 and 20, both sides get 10.
					int tcard = outputCardinality[0] / tmpCArray;
					int tcard_2 = outputCardinality[1] / tmpCArray_2;
					// Truncation can give 0 when phi exceeds the cardinality; the floor of 1 keeps
					// the product from collapsing to zero.
					if (tcard == 0)
						tcard = 1; // corner case
					if (tcard_2 == 0)
						tcard_2 = 1; // corner case

					// Update the distinct values
					inAttrInfo1.distinct = tmpCArray;
					inAttrInfo2.distinct = tmpCArray_2;

					// Cardinality update
					outputCardinality_original[0] = outputCardinality[0];
					outputCardinality[0] = tcard;

					outputCardinality_original[1] = outputCardinality[1];
					outputCardinality[1] = tcard_2;

					// Store the minimum
					array_list.add(inputAttrName1, tmpCArray, inputAttrName2,
							tmpCArray_2);
				} else
					array_list.increaseDiv2();
			}
			// Tuples per value on each side times the matching values. With the numbers above and
			// a group minimum of 10, the estimate is 10*10*10 = 1000, and a single < or > conjunct
			// halves it to 500. The cast truncates.
			joinCardinality = (int) (outputCardinality[0]
					* outputCardinality[1] * array_list.getValue());
			// assign out card.
			stats.nrTuples = joinCardinality;

			if (this.outputattrs == null)
				return stats;

			StringTokenizer outAttrTokens = new StringTokenizer(outputattrs,
					",");
			while (outAttrTokens.hasMoreTokens()) {
				String curName = outAttrTokens.nextToken().trim();
				String actualName = getActualName(curName);
				// Statistics come from child1's clone first, then from child2's. The attribute
				// must exist in one of them, and the fallback also switches to that side's tuple
				// count.
				AttributeStatistics sourceStats = stats_array[0]
						.getStats(actualName);
				int oCardinality = stats_array[0].nrTuples;
				if (sourceStats == null) { // not found, find in subStats2
					sourceStats = stats_array[1].getStats(actualName);
					oCardinality = stats_array[1].nrTuples;
				}

				int distinct = CostUtil.phi(oCardinality, joinCardinality,
						sourceStats.distinct);

				AttributeStatistics destStats = new AttributeStatistics();
				destStats.distinct = distinct;

				// Only numeric attributes carry min and max. The range is kept when phi leaves the
				// distinct count unchanged and is recomputed from it otherwise.
				if (sourceStats.isNumeric == true) {
					// needs to update max and min
					if (sourceStats.distinct == distinct) {
						// all distinct values are used, no need to change max
						destStats.max = sourceStats.max;
						destStats.min = sourceStats.min;
					} else { // number of distinct values is reduced
						destStats.max = CostUtil
								.computeNewMax(sourceStats.min,
										sourceStats.max, distinct);
						destStats.min = CostUtil
								.computeNewMin(sourceStats.min,
										sourceStats.max, distinct);
					}
				}

				stats.putStats(actualName, destStats);
			}

			this.stats = stats; // update the node's stats
			System.out.println("NEW STATS Join..............");
			stats.print();

			System.out.println("*********************************");

			return stats;
		} else {
			stats.nrTuples = 0;
			return stats;
		}
	}

	/**
	 * One group of attributes tied together by equality conjuncts, each with the distinct count
	 * recorded when it joined. AttrAndDistinctValsList.add always creates a group with two
	 * entries, so the -1 empty result is not reached from there.
	 */
	class AttrAndDistinctVals { // class for keeping the minimum distinct values
								// of each attribute
		Vector attrs = new Vector();
		Vector distinct = new Vector();

		boolean isIn(String attrName) {
			if (attrs.contains(attrName))
				return true;
			else
				return false;
		}

		void add(String attrName, int distinctVal) {
			attrs.add(attrName);
			distinct.add(new Integer(distinctVal));
		}

		int getMin() {
			if (distinct.isEmpty())
				return -1;

			int min = ((Integer) distinct.elementAt(0)).intValue();

			for (int i = 0; i < distinct.size(); i++) {
				int t = ((Integer) distinct.elementAt(i)).intValue();
				if (t < min)
					min = t;
			}

			return min;
		}
	}

	/**
	 * getValue multiplies the minimum distinct count of every group, then divides by 2*div2: one
	 * range conjunct divides by 2, two divide by 4, three by 6.
	 */
	class AttrAndDistinctValsList {
		Vector collections = new Vector();
		int div2 = 0;

		double getValue() {
			double result = 1;
			for (int i = 0; i < collections.size(); i++) {
				result *= ((AttrAndDistinctVals) collections.elementAt(i))
						.getMin();
			}

			if (div2 != 0)
				result /= (2 * div2);

			return result;
		}

		/**
		 * If either name already belongs to a group, the other name is added to the first such
		 * group. So a=b followed by b=c gives one group {a,b,c}. Existing groups are never merged
		 * with each other, and a name can be added to a group more than once.
		 */
		void add(String attrName1, int distinct1, String attrName2,
				int distinct2) {
			for (int i = 0; i < collections.size(); i++) {
				AttrAndDistinctVals anAttrCol = (AttrAndDistinctVals) collections
						.elementAt(i);
				if (anAttrCol.isIn(attrName1)) {
					anAttrCol.add(attrName2, distinct2);
					return;
				} else if (anAttrCol.isIn(attrName2)) {
					anAttrCol.add(attrName1, distinct1);
					return;
				}
			}

			// not found
			AttrAndDistinctVals aNewAttrCol = new AttrAndDistinctVals();
			aNewAttrCol.add(attrName1, distinct1);
			aNewAttrCol.add(attrName2, distinct2);
			collections.add(aNewAttrCol);
		}

		void increaseDiv2() {
			div2++;
		}
	}

	/**
	 * Concatenates the recursive nodes found under child1, then those under child2.
	 */
	public ArrayList getRecursiveNodes() {
		ArrayList result = new ArrayList();

		if (this.child1 != null)
			result.addAll(this.child1.getRecursiveNodes());
		if (this.child2 != null)
			result.addAll(this.child2.getRecursiveNodes());

		return result;
	}

	// implementation on the position approach
	public ArrayList getActualAttrs() {
		// Attribute pairs are kept flat, two list entries per attribute, in the order of each
		// child's getAttrs names.
		return combineActualAttrs(child1.getActualAttrs(), child2
				.getActualAttrs(), child1.getAttrs(), child2.getAttrs());
	}

	/**
	 * Takes every attribute of child1 and then child2's attributes whose names are not yet seen,
	 * copying the pair at loopCount*2 and loopCount*2+1. loopCount also advances for skipped
	 * names, keeping positions aligned. For child1 "a,b" and child2 "b,c", c's pair comes from
	 * child2 positions 2 and 3.
	 */
	public ArrayList combineActualAttrs(ArrayList child1Attrs,
			ArrayList child2Attrs, String child1AttrNames,
			String child2AttrNames) {
		ArrayList processedAttrs = new ArrayList();
		ArrayList finalActualAttrs = new ArrayList();

		StringTokenizer child1AttrTokens = new StringTokenizer(child1AttrNames,
				",");
		int loopCount = 0;
		while (child1AttrTokens.hasMoreTokens()) {
			String curName = child1AttrTokens.nextToken().trim();

			int index = processedAttrs.indexOf(curName);

			if (index < 0) {
				// not existed, the attr needs to be recorded
				processedAttrs.add(curName);
				finalActualAttrs.add(child1Attrs.get(loopCount * 2));
				finalActualAttrs.add(child1Attrs.get(loopCount * 2 + 1));
			}
			loopCount++;
		}

		loopCount = 0;
		child1AttrTokens = new StringTokenizer(child2AttrNames, ",");
		while (child1AttrTokens.hasMoreTokens()) {
			String curName = child1AttrTokens.nextToken().trim();

			int index = processedAttrs.indexOf(curName);

			if (index < 0) {
				// not existed, the attr needs to be recorded
				processedAttrs.add(curName);
				finalActualAttrs.add(child2Attrs.get(loopCount * 2));
				finalActualAttrs.add(child2Attrs.get(loopCount * 2 + 1));
			}
			loopCount++;
		}

		return finalActualAttrs;
	}

	/**
	 * Removes a single l. or r. prefix, unlike getJoinAttr, and resolves the rest through child1.
	 */
	public String getActualName1(String attrName) {
		if (attrName.startsWith("l.") || attrName.startsWith("r."))
			return child1.getActualName(attrName.substring(2));
		return child1.getActualName(attrName);
	}

	public String getActualName2(String attrName) {
		if (attrName.startsWith("l.") || attrName.startsWith("r."))
			return child2.getActualName(attrName.substring(2));
		return child2.getActualName(attrName);
	}

	/**
	 * Same lookup as the one-argument forms, but against the given node instead of a fixed child;
	 * the two overloads have identical bodies.
	 */
	public String getActualName1(String attrName, BaseNode childNode) {
		if (attrName.startsWith("l.") || attrName.startsWith("r."))
			return childNode.getActualName(attrName.substring(2));
		return childNode.getActualName(attrName);
	}

	public String getActualName2(String attrName, BaseNode childNode) {
		if (attrName.startsWith("l.") || attrName.startsWith("r."))
			return childNode.getActualName(attrName.substring(2));
		return childNode.getActualName(attrName);
	}

	/**
	 * Both operands of every conjunct, resolved through their own children and skipping the "Name
	 * not found" sentinel. The list can hold duplicates.
	 */
	public ArrayList getAllActualJoinAttr() {
		ArrayList result = new ArrayList();
		Vector allJC = getAllJoinConditions();
		for (int i = 0; i < allJC.size(); i++) {
			String fullJoinCondition = (String) allJC.elementAt(i);
			String attr1 = getActualName1(getJoinAttr1(fullJoinCondition));
			String attr2 = getActualName2(getJoinAttr2(fullJoinCondition));
			if (!attr1.equals("Name not found"))
				result.add(attr1);
			if (!attr2.equals("Name not found"))
				result.add(attr2);
		}
		return result;
	}

	/**
	 * Left operands only, stripped of prefixes. The "1" from a 1=1 conjunct is skipped.
	 */
	public ArrayList getAllJoinAttr() {
		ArrayList result = new ArrayList();
		Vector allJC = getAllJoinConditions();
		for (int i = 0; i < allJC.size(); i++) {
			String fullJoinCondition = (String) allJC.elementAt(i);
			String attr = getJoinAttr(fullJoinCondition);
			if (!attr.equals("1"))
				result.add(attr);
		}
		return result;
	}

	/**
	 * Looks the name up by its position in outputattrs and takes the first element of the matching
	 * pair. Tokens are trimmed, so "a, b" matches "b". If nothing matches, an "l." or
	 * "r." prefix is removed and the lookup repeats; otherwise the result is "Name not found".
	 */
	public String getActualName(String attrName) {
		// The attribute pair list is rebuilt on every call, walking the whole subtree below this
		// node.
		ArrayList actualAttrs = getActualAttrs();
		StringTokenizer attrTokens = new StringTokenizer(outputattrs, ",");
		int attrCount = 0;
		String actualName = "Name not found";
		while (attrTokens.hasMoreTokens()) {
			String curName = attrTokens.nextToken().trim();
			if (curName.equals(attrName)) {
				actualName = (String) actualAttrs.get(attrCount * 2);
				break;
			}

			attrCount++;
		}

		// Each recursive call removes one prefix, so "l.r.x" tries "r.x" and then "x".
		if (actualName.equals("Name not found")
				&& (attrName.startsWith("l.") || attrName.startsWith("r.")))
			return getActualName(attrName.substring(2));
		return actualName;
	}
}
