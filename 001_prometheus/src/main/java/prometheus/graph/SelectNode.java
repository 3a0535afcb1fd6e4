/*
 * Represents a selection over a single child node in a query graph, with a condition held as an
 * operator (selectop) and two operands (arg1, arg2), where a double-quoted operand is the constant
 * and the other is the attribute. Most attribute, relation and traversal queries are passed down
 * to the child. toPridelia writes the child's script first and then this node's select statements.
 * transformNode builds a Select plan node. evaluateSizeCost estimates size and per-attribute
 * statistics from the child's statistics. replaceChild puts a RenameNode between this node and the
 * new child so the attribute names still line up.
 */
package prometheus.graph;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.StringTokenizer;
import java.util.Vector;

import prometheus.cost_estimation.AttributeStatistics;
import prometheus.cost_estimation.CostUtil;
import prometheus.cost_estimation.StatisticsInfo;
import prometheus.query_plan.PlanNode;
import prometheus.query_plan.Select;

public class SelectNode extends BaseNode {

	/**
	 * Full condition text; toPridelia overwrites it with the result of parseSelectCondition, so
	 * later readers see the rewritten form.
	 */
	public String selectCondition;
	public String outputrel;
	public BaseNode child;
	/**
	 * Comma-separated attribute list, tokenized and trimmed by getOutAttrs, getAllRetrievedAttr,
	 * checkNumbers and evaluateSizeCost.
	 */
	public String outputattrs;

	public String selectop;
	/**
	 * An operand wrapped in double quotes is treated as the constant term; the unquoted one is the
	 * selection attribute.
	 */
	public String arg1;
	public String arg2;
	/**
	 * Codes returned by getSelectOp; any other operator gives -1, which matches no case of the
	 * switch in evaluateSizeCost.
	 */
	static final int EQ = 0;
	static final int LT = 1;
	static final int GT = 2;

	public SelectNode(int op) {
		super(op);
	}

	/**
	 * The argument l is not used. Both rename attribute lists are computed from the current child,
	 * so they must be read before child is reassigned below.
	 */
	public void replaceChild(BaseNode l, BaseNode r) {
		RenameNode rnn = new RenameNode(100);

		rnn.outAttrsInOldChild = transformInArray(child.getAttrs());
		rnn.outAttrsInNewChild = r.getOutAttrs(child.getOnlyActualAttrs(),
				transformInArray(child.getAttrs()));

		rnn.child = r;
		r.parent = rnn;
		rnn.parent = this;

		child = rnn;
	}

	// no name change
	public void simpleReplaceChild(BaseNode l, BaseNode r) {
		// The parent link is set as well, so upward navigation from r reaches this node.
		child = r;
		r.parent = this;
	}

	/**
	 * Starts from a copy of nonActualAttrs and overwrites slot pos with this node's attribute name
	 * wherever that name's actual name sits at pos in oldAttrs. For example, with oldAttrs [a,b],
	 * nonActualAttrs [x,y] and an output attribute q whose actual name is b, the result is [x,q];
	 * slots that do not match keep their nonActual value.
	 */
	public ArrayList getOutAttrs(ArrayList oldAttrs, ArrayList nonActualAttrs) {
		ArrayList ret = new ArrayList(nonActualAttrs);

		StringTokenizer st = new StringTokenizer(outputattrs, ",");
		while (st.hasMoreTokens()) {
			String outAttr = st.nextToken().trim();
			int pos = oldAttrs.indexOf(getActualName(outAttr));
			if (pos != -1) {
				ret.set(pos, outAttr);
			}
		}

		return ret;
	}

	public String toString() {
		// Recurses into the child's toString, so the text lists this node and then the whole
		// subtree below it.
		if (parent != null) {
			return "Select " + selectCondition + " " + hashCode() + " parent "
					+ parent.hashCode() + "\n" + child;
		} else {
			return "Select " + selectCondition + " " + hashCode() + " parent "
					+ "null" + "\n" + child;
		}
	}

	public void print() {
		printName();
		System.out.println("selectCondition=" + selectCondition);
		System.out.println("outputrel=" + outputrel);
		System.out.println("outputattrs=" + outputattrs);
		System.out.print("child=");
		System.out.println("-------------------------------------");
	}

	public void printName() {
		System.out.println("------------ Select ---------");
	}

	/**
	 * Deep-copies the child and links its clone back to the new node, but the parent is shared
	 * with the original. Every copied String field must be non-null, because new String(null)
	 * throws.
	 */
	public BaseNode Clone() {
		SelectNode n = new SelectNode(super.getOp());
		n.selectCondition = new String(selectCondition);
		n.outputrel = new String(outputrel);
		n.outputattrs = new String(outputattrs);
		n.child = child.Clone();
		n.child.parent = n;
		n.parent = parent;
		n.attrComingFrom = attrComingFrom;
		n.selectop = new String(selectop);
		n.arg1 = new String(arg1);
		n.arg2 = new String(arg2);
		return n;
	}

	/**
	 * With arg1 price, selectop < and arg2 "10", this yields (Select <actual name of price> < 10
	 * <actual attrs>).
	 */
	public String nodeToString() {
		String attr = getActualName(getSelectAttr());
		return "(Select " + attr + " " + getSelectOpString() + " "
				+ getSelectTerm() + " " + getOnlyActualAttrs() + ")\n";
	}

	public boolean hasRecursiveNode() {
		if (child == null)
			return false;
		return child.hasRecursiveNode();
	}

	public String getAttrs() {
		return outputattrs;
	}

	public String getAttrTypes() {
		return child.getAttrTypes();
	}

	public String getOutputRel() {
		return outputrel;
	}

	public void setOutputRel(String l) {
		outputrel = l;
	}

	/**
	 * A null outputattrs returns before the child is visited, so nothing below this node is
	 * collected either.
	 */
	public void getAllRetrievedAttr(HashSet s) {
		if (outputattrs == null) {
			return;
		}

		StringTokenizer st = new StringTokenizer(outputattrs, ",");
		while (st.hasMoreTokens()) {
			s.add(st.nextToken().trim());
		}
		child.getAllRetrievedAttr(s);
	}

	public void getAllBoundAttr(HashSet s) {
		child.getAllBoundAttr(s);
	}

	public boolean checkBoundAttrCondition(String attr) {
		// The attribute must be one of the condition's operands, not just a part of one.
		if (attr.equals(arg1.trim()) || attr.equals(arg2.trim())) {
			return true;
		}
		if (child.checkBoundAttrCondition(attr)) {
			return true;
		}
		return false;
	}

	/**
	 * The child's script is emitted only while it is unvisited, and this node is marked visited at
	 * the end, so a child shared by several parents is written once. Double quotes in the
	 * condition become single quotes.
	 */
	public String toPridelia() {
		selectCondition = parseSelectCondition(selectCondition);

		String ret = "";
		String trans = "";
		String pridelia;

		if (child.visited == false) {
			trans = child.toPridelia();
		}
		pridelia = trans + "\n\t";
		// For < or >, the attribute is renamed to new<attr> into <child>_number, converted by
		// toNumber back into <attr> in <child>_number_out, and then selected. With child R and
		// price < 10, this gives rename(R,"price newprice" : R_number), apply(...),
		// select(R_number_out,"price < 10" : out).
		if (selectCondition.indexOf("<") >= 0
				|| selectCondition.indexOf(">") >= 0) {
			pridelia += "rename(" + child.getOutputRel() + ", \"";

			pridelia += getSelectAttr() + " " + "new" + getSelectAttr();
			pridelia += "\" : " + child.getOutputRel() + "_number" + ")\n\t";

			pridelia += "apply(" + child.getOutputRel() + "_number"
					+ ", \"calo_functions.MyFunctions.toNumber(" + "new"
					+ getSelectAttr() + ")\", \"" + getSelectAttr() + "\" :"
					+ child.getOutputRel() + "_number_out" + ")\n\t";

			pridelia += "select(" + child.getOutputRel() + "_number_out"
					+ ", \"" + selectCondition.replace('"', '\'') + "\" : "
					+ outputrel + ")";
			ret = pridelia;
		} else {

			// The "+notlike" of LAV.removeFunctionSymbols is pridelia's notlike.
			if (selectCondition.indexOf("notlike") >= 0) {
				pridelia += "select(" + child.getOutputRel() + ", \""
						+ selectCondition.replace("+notlike", "notlike").replace('"', '\'') + "\" : "
						+ outputrel + ")";
			} else {
				pridelia += "select(" + child.getOutputRel() + ", \""
						+ selectCondition.replace('"', '\'') + "\" : "
						+ outputrel + ")";
			}

			ret = pridelia;
		}
		visited = true;
		return ret;
	}

	/**
	 * A condition with no double quote is returned unchanged.
	 */
	public String parseSelectCondition(String c) {
		if (c.indexOf("\"") < 0) {
			return c;
		}

		return checkNumbers(getSelectAttr().trim(), c);
	}

	/**
	 * Walks attributes and types in step and acts only on the first attribute equal to attr. If
	 * its type ends with number, each quote becomes a space (price = "10" becomes price =  10 ),
	 * unless the text right after the first quote starts with func. The types list needs a token
	 * for every attribute up to the match, otherwise nextToken throws.
	 */
	public String checkNumbers(String attr, String c) {
		String attrStr = getAttrs();
		String typesStr = getAttrTypes();

		StringTokenizer attrst = new StringTokenizer(attrStr, ",");
		StringTokenizer typest = new StringTokenizer(typesStr, ",");

		while (attrst.hasMoreTokens()) {
			String s = attrst.nextToken().trim();
			if (s.equals(attr)) // attribute is the same
			{
				String t = typest.nextToken().trim();
				if (t.endsWith("number")) {
					if (c.indexOf("\"") > -1) {

						if (c.substring(c.indexOf("\"") + 1).startsWith("func")) {
							return c;
						}

						return c.replace('"', ' ');
					} else {
						return c;
					}
				} else// the attr type is not numeric
				{
					return c;
				}
			} else {
				// Consumes the type of each non-matching attribute so the two tokenizers stay
				// aligned.
				typest.nextToken();
			}
		}

		return c;
	}

	/**
	 * Returns "" when the condition has no double quote or the attribute is not listed; otherwise
	 * it returns the type paired with the attribute by the same walk as checkNumbers.
	 */
	public String getSelectAttrType() {
		String ret = "";
		if (selectCondition.indexOf("\"") < 0) {
			return ret;
		}

		String attr = getSelectAttr();
		String attrStr = getAttrs();
		String typesStr = getAttrTypes();

		StringTokenizer attrst = new StringTokenizer(attrStr, ",");
		StringTokenizer typest = new StringTokenizer(typesStr, ",");

		while (attrst.hasMoreTokens()) {
			String s = attrst.nextToken().trim();
			if (s.equals(attr)) // attribute is the same
			{
				ret = typest.nextToken().trim();
				return ret;
			} else {
				typest.nextToken();
			}
		}

		return ret;
	}

	/**
	 * Prefers arg1 when it is unquoted. Returns "" when both operands are quoted.
	 */
	public String getSelectAttr() {
		if (arg1.indexOf("\"") < 0) {
			return arg1.trim();
		} else if (arg2.indexOf("\"") < 0) {
			return arg2.trim();
		} else {
			return "";
		}
	}

	public int getSelectOp() {
		if (selectop.equals("=")) {
			return EQ;
		} else if (selectop.equals("<")) {
			return LT;
		} else if (selectop.equals(">")) {
			return GT;
		}

		return -1;
	}

	public String getSelectOpString() {
		return selectop;
	}

	/**
	 * Drops the first and last characters of the trimmed quoted operand, preferring arg2, so "10"
	 * becomes 10. Returns "" when neither operand is quoted.
	 */
	public String getSelectTerm() {
		if (arg1.indexOf("\"") < 0 && arg2.indexOf("\"") < 0) {
			return "";
		} else if (arg2.indexOf("\"") > -1) {
			return arg2.trim().substring(1, arg2.trim().length() - 1);
		} else if (arg1.indexOf("\"") > -1) {
			return arg1.trim().substring(1, arg1.trim().length() - 1);
		}
		return "";
	}

	public Vector getInputRelation() {
		return child.getInputRelation();
	}

	public void deleteSourcePlans() {
		child.deleteSourcePlans();
	}

	public BaseNode getChild() {
		return child;
	}

	public void getDataAccessNodes(ArrayList s) {
		child.getDataAccessNodes(s);
	}

	public String justToString() {
		// Falls back to the bracketed condition when no presentation text has been set.
		if (presentationContent == null || presentationContent.equals("")) {
			return "( " + selectCondition + " )";
		} else {
			return presentationContent;
		}
	}

	public ArrayList getSubNodes() {
		ArrayList ret = new ArrayList();
		if (child != null) {
			ret.add(child);
		}
		return ret;
	}

	public PlanNode transformNode() {
		// The built plan node is cached in planNode.
		inTransform = true;
		Select np = new Select(this);
		planNode = np;
		return np;
	}

	// -------------------------------------------------
	// ---------------- Cost Estimation ------------------
	// -------------------------------------------------

	public StatisticsInfo evaluateSizeCost() {
		System.out.println("Select::SizeStat..............");

		StatisticsInfo ret = new StatisticsInfo();

		// Evaluate the child node
		StatisticsInfo childStats = child.evaluateSizeCost();

		// Estimate the statistics for this node

		System.out.println("Select::SizeStat..............");
		System.out.println("SUBSTATS..............");
		childStats.print();

		// An empty child returns a result that has only nrTuples set, and the stats field is not
		// updated.
		int rs = childStats.nrTuples;
		if (rs == 0) {
			ret.nrTuples = 0;
			return ret;
		}

		// Child statistics are keyed by actual name, so the selection attribute is resolved first.
		String attr = getActualName(getSelectAttr());

		AttributeStatistics as = childStats.getStats(attr);
		int d = as.distinct;

		int r;
		int d_init, r_init;

		r = r_init = rs;
		d = d_init = as.distinct;

		// tuples per distinct value, used for equality selections
		int r_eq = r_init / d_init;

		switch (getSelectOp()) {
		case EQ:
			r = r_eq;
			d = 1;

			ret.nrTuples = r;

			AttributeStatistics toPut = new AttributeStatistics();
			toPut.distinct = d;

			if (as.isNumeric) {
				// Throws NumberFormatException when the constant is not numeric. The same holds
				// for the range cases below.
				double v = Double.parseDouble(getSelectTerm());
				toPut.min = v;
				toPut.max = v;
			}

			ret.putStats(attr, toPut);

			break;

		case LT:
			double S = Double.parseDouble(getSelectTerm());
			double A = as.min;
			double B = as.max;

			if (S > B) {
				// ret becomes the child's own StatisticsInfo object, so the per-attribute updates
				// below are written into it.
				ret = childStats;
			} else if (S < A) {
				r = 0;

				ret.nrTuples = 0;
			} else {
				// Assumes uniform values over [min,max]. With min 0, max 100, S 25, 1000 tuples
				// and 40 distinct values, fr is 0.25, giving 250 tuples and 10 distinct values.
				double fr = (S - A) / (B - A);

				r = (int) (r_init * fr);
				d = (int) (d_init * fr);

				ret.nrTuples = r;
				toPut = new AttributeStatistics();
				toPut.distinct = d;

				toPut.max = S;
				toPut.min = A;

				ret.putStats(attr, toPut);
			}

			break;

		case GT:
			S = Double.parseDouble(getSelectTerm());
			A = as.min;
			B = as.max;

			if (S > B) {
				r = 0;

				ret.nrTuples = 0;
			} else if (S < A) {
				ret = childStats;
			} else {
				// With the same numbers and S 25, fr is 0.75, giving 750 tuples and 30 distinct
				// values.
				double fr = (B - S) / (B - A);

				r = (int) (r_init * fr);
				d = (int) (d_init * fr);

				ret.nrTuples = r;
				toPut = new AttributeStatistics();
				toPut.distinct = d;

				toPut.min = S;
				toPut.max = B;

				ret.putStats(attr, toPut);
			}

			break;
		}

		// Now distribution of distinct values over the other attributes
		if (r == 0) {
			return ret;
		}

		if (outputattrs == null) {
			return ret;
		}

		StringTokenizer st = new StringTokenizer(outputattrs, ",");
		while (st.hasMoreTokens()) {
			String thisAttr = st.nextToken().trim();
			thisAttr = getActualName(thisAttr);

			if (thisAttr.equals(attr)) {
				continue; // since it was already distributed
			}

			AttributeStatistics thisStat = childStats.getStats(thisAttr);

			// Derives the surviving distinct count from the child tuple count, the kept tuple
			// count and the attribute's previous distinct count.
			int e = CostUtil.phi(rs, r, thisStat.distinct);
			AttributeStatistics thisOneNewStats = new AttributeStatistics();
			thisOneNewStats.distinct = e;

			if (thisStat.isNumeric) {
				if (thisStat.distinct == e) // unchanged distinct count keeps
											// the Max and Min as they are
				{
					thisOneNewStats.max = thisStat.max;
					thisOneNewStats.min = thisStat.min;
				} else {
					// When the distinct count shrinks, CostUtil derives the new bounds from the
					// old range and the new count.
					thisOneNewStats.max = CostUtil.computeNewMax(thisStat.min,
							thisStat.max, e);
					thisOneNewStats.min = CostUtil.computeNewMin(thisStat.min,
							thisStat.max, e);
				}
			}

			ret.putStats(thisAttr, thisOneNewStats);
		}

		// Caches the result on this node, but only on this full path, not on the early returns.
		stats = ret;
		System.out.println("NEW STATS Select..............");
		ret.print();
		System.out.println("*********************************");
		return ret;
	}

	public ArrayList getRecursiveNodes() {
		ArrayList ret = new ArrayList();
		if (child != null) {
			ret.addAll(child.getRecursiveNodes());
		}

		return ret;
	}

	public ArrayList getActualAttrs() {
		return child.getActualAttrs();
	}

	public String getActualName(String n) {
		return child.getActualName(n);
	}

}
