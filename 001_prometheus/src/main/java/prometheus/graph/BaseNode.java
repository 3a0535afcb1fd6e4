/*
 * Defines the abstract node of a logical query plan tree, whose walks all run through getSubNodes.
 * Recursive helpers reset planNode, attrComingFrom and visited over a whole subtree. graphToString
 * renders a subtree as a preorder string, and equals compares nodes by that string.
 * setAttrComingFrom gathers, for one attribute, the sources below a node into the shared
 * attrComingFrom maps, and uses visited to compute each reached subtree once, so clearVisited must
 * run before a fresh pass. aClone copies lists of strings, nested lists and known node types
 * element by element.
 */
package prometheus.graph;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.StringTokenizer;
import java.util.Vector;

import prometheus.cost_estimation.StatisticsInfo;
import prometheus.query_plan.PlanNode;

public abstract class BaseNode {
    /**
     * Set only through the constructor and setOp; subclasses read it through getOp.
     */
    private int op; //若设置为private，所有子类都不能访问；若设置为public，所有类都能访问

    //
    // Cost estimation information for Logical Query Plan nodes.
    //
    public StatisticsInfo stats;

    //
    // Reference to Prometheus PlanNode
    // wrapper.
    //
    public PlanNode planNode;

    public boolean inTransform;

    /**
     * Set to true by setAttrComingFrom after a node has merged its children's sources; only
     * clearVisited resets it.
     */
    public boolean visited;

    /**
     * Two distinct trees count as equal when their rendered strings match. Because this takes a
     * BaseNode, it is chosen only when the argument's static type is BaseNode, not through
     * equals(Object).
     */
    public boolean equals(BaseNode bn) {
        if (graphToString().equals(bn.graphToString()))
            return true;
        else
            return false;
    }

    /**
     * Concatenates nodeToString of this node with the renderings of its children in order, with no
     * separators; a node "P" over leaves "A" and "B" gives "PAB".
     */
    public String graphToString() {
        StringBuffer result = new StringBuffer();
        String line = "";

        // A non-empty normalForm stands for the whole subtree and skips the walk; the constructor
        // sets it to "" so rendering happens by default.
        if (!normalForm.equals("")) {
            return normalForm;
        }

        ArrayList al = getSubNodes();
        result.append(nodeToString());

        if (al.isEmpty()) {
            return result.toString();
        }

        for (int i = 0; i < al.size(); i++) {
            BaseNode bn = (BaseNode) al.get(i);
            line = "";
            line += bn.graphToString();
            result.append(line);
        }

        return result.toString();
    }

    public abstract String nodeToString();

    /**
     * Set the plan node to null and process children
     */
    protected void clearPlanNode() {
        planNode = null;

        ArrayList alSubNodes = this.getSubNodes();

        // A null child list is treated as a leaf here and in the other recursive walks.
        if (alSubNodes == null) {
            return;
        }

        int nSize = alSubNodes.size();

        for (int i = 0; i < nSize; i++) {
            BaseNode bnChild = (BaseNode) alSubNodes.get(i);
            bnChild.clearPlanNode();
        }
    }

    /**
     * Installs a new map rather than clearing the old one, so sets that earlier calls returned are
     * detached, not emptied.
     */
    public void clearAttrComingFrom() {
        attrComingFrom = new HashMap();

        ArrayList alSubNodes = this.getSubNodes();

        if (alSubNodes == null) {
            return;
        }

        int nSize = alSubNodes.size();

        for (int i = 0; i < nSize; i++) {
            BaseNode bnChild = (BaseNode) alSubNodes.get(i);
            bnChild.clearAttrComingFrom();
        }

    }

    /**
     * Must run over the tree before a new setAttrComingFrom pass; otherwise visited children are
     * not revisited and their stale sets are reused.
     */
    public void clearVisited() {
        visited = false;

        ArrayList alSubNodes = this.getSubNodes();

        if (alSubNodes == null) {
            return;
        }

        int nSize = alSubNodes.size();

        for (int i = 0; i < nSize; i++) {
            BaseNode bnChild = (BaseNode) alSubNodes.get(i);
            bnChild.clearVisited();
        }

    }

    public abstract StatisticsInfo evaluateSizeCost();

    public abstract void getDataAccessNodes(ArrayList al);

    public abstract ArrayList getSubNodes();

    public String getSource() {
        return "";
    }

    public abstract String getAttrs();

    public abstract String getAttrTypes();

    public abstract String getOutputRel();

    public abstract void setOutputRel(String outputRel);

    public abstract String toPridelia();

    public abstract Vector getInputRelation();

    public StatisticsInfo getStats() {
        return stats;
    }

    //
    // Nodes's presentation content.
    //
    String presentationContent = "";

    public void setPresentationContent(String pc) {
        presentationContent = pc;
    }

    public String getPresentationContent() {
        return presentationContent;
    }

    //
    // Set of tuples for intermediate results.
    //
    private ResultSet intermediateResults;

    public void setIntermediateResults(ResultSet rs) {
        intermediateResults = rs;
    }

    public ResultSet getIntermediateResults() {
        return intermediateResults;
    }

    /**
     * attrComingFrom must be non-null before addAttrComingFrom runs, and normalForm "" makes
     * graphToString compute the string.
     */
    public BaseNode(int op) {
        stats = null;
        planNode = null;
        inTransform = false;
        visited = false;
        this.normalForm = "";
        attrComingFrom = new HashMap();
        this.op = op;
    }

    public int getOp() {
        return op;
    }

    public void setOp(int op) {
        this.op = op;
    }

    /**
     * Chooses the copy by exact runtime class name, so elements of any other class, including
     * subclasses of the listed nodes, are not copied into the result. ["a", ["b"]] yields a new
     * list holding a new "a" and a new inner list.
     */
    public static ArrayList aClone(ArrayList al) // use ArrayList al as the reference, clone the contents in the reference
    // to a new arraylist: ArrayList.clone() only clone the pointers in the arraylist;
    {
        ArrayList newal = new ArrayList();

        for (int i = 0; i < al.size(); i++) {
            Object obj = al.get(i);

            if (obj.getClass().getName().
                    equals("java.lang.String"))
                newal.add(new String((String) obj));
            else if (obj.getClass().getName().
                    equals("java.util.ArrayList"))         // recursive for ArrayList
                newal.add(aClone((ArrayList) obj));
            else if (obj.getClass().getName().
                    equals("prometheus.graph.ConstantRelNode"))
                newal.add(((ConstantRelNode) obj).Clone());
            else if (obj.getClass().getName().
                    equals("prometheus.graph.DataAccessNode"))
                newal.add(((DataAccessNode) obj).Clone());
            else if (obj.getClass().getName().
                    equals("prometheus.graph.JoinNode"))
                newal.add(((JoinNode) obj).Clone());
            else if (obj.getClass().getName().
                    equals("prometheus.graph.OrderedJoinNode"))
                newal.add(((OrderedJoinNode) obj).Clone());
            else if (obj.getClass().getName().
                    equals("prometheus.graph.ProjectNode"))
                newal.add(((ProjectNode) obj).Clone());
            else if (obj.getClass().getName().
                    equals("prometheus.graph.RecursiveNode"))
                newal.add(((RecursiveNode) obj).Clone());
            else if (obj.getClass().getName().
                    equals("prometheus.graph.SelectNode"))
                newal.add(((SelectNode) obj).Clone());
            else if (obj.getClass().getName().
                    equals("prometheus.graph.UnionNode"))
                newal.add(((UnionNode) obj).Clone());
        }

        return newal;
    }

    /**
     * ConstantRelNode.Clone copies this reference as is, so a clone points at the original's
     * parent.
     */
    public BaseNode parent;

    public abstract BaseNode Clone();

    public abstract void getAllRetrievedAttr(HashSet hs);

    public abstract void getAllBoundAttr(HashSet h);

    // the aim is to find bound attr conditions
    public abstract boolean checkBoundAttrCondition(String boundattr);

    public abstract void deleteSourcePlans();

    /**
     * Falls back to "( rel attrs )"; output relation r with attributes "a, b" gives "( r a, b )".
     */
    public String justToString() {
        if (presentationContent != null && !presentationContent.equals("")) return presentationContent;
        else return ("( " + getOutputRel() + " " + getAttrs() + " )");
    }

    String normalForm;

    public abstract boolean hasRecursiveNode();

    public abstract ArrayList getRecursiveNodes();

    public abstract ArrayList getActualAttrs();

    public abstract String getActualName(String attrName);

    public abstract PlanNode transformNode();

    /**
     * Collects SelectNode descendants in preorder into sNodes; the node it is called on is never
     * added.
     */
    public void getSelectNodes(ArrayList sNodes) {
        ArrayList alSubNodes = this.getSubNodes();

        if (alSubNodes == null) {
            return;
        }

        int nSize = alSubNodes.size();

        for (int i = 0; i < nSize; i++) {
            BaseNode bnTemp = (BaseNode) alSubNodes.get(i);

            if (bnTemp instanceof SelectNode) {
                sNodes.add(bnTemp);
            }

            bnTemp.getSelectNodes(sNodes);
        }
    }

    public abstract void replaceChild(BaseNode oldChild,
                                      BaseNode newChild);

    public abstract void simpleReplaceChild(BaseNode oldChild,
                                            BaseNode newChild);

    public void printRef() {
        System.out.println("HASHCODE=" + this.getClass() + this.hashCode());

        ArrayList alSubNodes = this.getSubNodes();

        if (alSubNodes == null) {
            return;
        }

        int nSize = alSubNodes.size();

        for (int i = 0; i < nSize; i++) {
            BaseNode bnChild = (BaseNode) alSubNodes.get(i);
            bnChild.printRef();
        }
    }

    public String toRef() {
        return " " + this.getClass() + this.hashCode();
    }

    /**
     * Keeps the entries at even positions of the actual-attribute list; [a, x, b, y] gives [a, b].
     */
    public ArrayList getOnlyActualAttrs() {
        ArrayList alActualAttrs = getActualAttrs();

        return getOnlyActualAttrs(alActualAttrs);
    }

    public ArrayList getOnlyActualAttrs(ArrayList alActualAttrs) {
        ArrayList alOnlyAttrs = new ArrayList();

        for (int i = 0; i < alActualAttrs.size(); i = i + 2) {
            String strTemp = (String) alActualAttrs.get(i);
            alOnlyAttrs.add(strTemp);
        }

        return alOnlyAttrs;
    }

    /**
     * Splits on commas and trims each piece; StringTokenizer skips empty tokens, so "a,, b " gives
     * [a, b].
     */
    protected ArrayList transformInArray(String strAttrs) {
        ArrayList al = new ArrayList();

        StringTokenizer st =
                new StringTokenizer(strAttrs, ",");

        while (st.hasMoreTokens()) {
            String strTemp = st.nextToken();
            strTemp = strTemp.trim();
            al.add(strTemp);
        }

        return al;
    }

    //
    // Maps each attribute name to the set
    // of sources its values come from.
    //
    public HashMap attrComingFrom;

    public ArrayList getOutAttrs(ArrayList a, ArrayList b) {
        return null;
    }

    /**
     * A leaf returns its own set, possibly null. An inner node recurses into unvisited children,
     * reuses the stored set of visited ones so a shared subtree is computed once, and unions the
     * results into its own map. The result is null when no child contributed.
     */
    public HashSet setAttrComingFrom(String attr) {
        ArrayList alChildren = this.getSubNodes();

        // Calls getSubNodes without a null check, unlike the clear methods.
        if (alChildren.isEmpty()) { // leaf node
            return (HashSet) attrComingFrom.get(attr);
        }

        int nSize = alChildren.size();

        for (int i = 0; i < nSize; i++) {
            BaseNode bnChild = (BaseNode) alChildren.get(i);

            // Only inner nodes mark themselves visited, so a leaf reached again is simply queried
            // again.
            if (!bnChild.visited) {
                addAttrComingFrom(attr, bnChild.setAttrComingFrom(attr));
            } else {
                addAttrComingFrom(attr, (HashSet) bnChild.attrComingFrom.get(attr));
            }
        }

        this.visited = true;
        return (HashSet) attrComingFrom.get(attr);
    }

    public void addAttrComingFrom(String attr, String comeFrom) {
        HashSet oldAttrs = (HashSet) attrComingFrom.get(attr);

        if (oldAttrs == null) {
            HashSet newAttrs = new HashSet();
            newAttrs.add(comeFrom);
            attrComingFrom.put(attr, newAttrs);
        } else {
            oldAttrs.add(comeFrom);
        }
    }

    /**
     * A null set is ignored, so a child with no entry adds nothing. The elements are copied into
     * this node's own set, so later additions to either set do not affect the other.
     */
    public void addAttrComingFrom(String attr, HashSet comeFrom) {
        if (comeFrom == null) return;

        HashSet oldAttrs = (HashSet) attrComingFrom.get(attr);

        if (oldAttrs == null) {
            HashSet newAttrs = new HashSet();
            newAttrs.addAll(comeFrom);
            attrComingFrom.put(attr, newAttrs);
        } else {
            oldAttrs.addAll(comeFrom);
        }
    }
}
