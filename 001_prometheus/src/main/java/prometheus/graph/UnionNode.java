package prometheus.graph;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.StringTokenizer;
import java.util.Vector;

import prometheus.cost_estimation.AttributeStatistics;
import prometheus.cost_estimation.StatisticsInfo;
import prometheus.query_plan.PlanNode;
import prometheus.query_plan.Union;

/**
 * This class represents the union operation.
 * It extends BaseNode.
 */
public class UnionNode extends BaseNode {
    /**
     * The input of the union node.
     */
    public ArrayList nodesToBeUnioned;

    /**
     * The relation that the result of this union operation is stored in.
     */
    public String outputrel;

    /**
     * The attributes that the result of this union operation has.
     */
    public String outputattrs;

    /**
     * Shared by every UnionNode and only ever incremented, so each intermediate relation name
     * produced by toPridelia stays distinct across the whole program run.
     */
    static int index = 1;			//for generating the output rel names

    /**
     * initializes with the passed operator type
     * @param op : operator type (one of the operator type predefined in BaseNode class
     */
    public UnionNode(int op) {
        super(op);
    }

    /**
     * creates a deep copy of this union graph node
     *
     * @return deep copy of this union graph node
     */
    public BaseNode Clone() {

        // create the UnionNode object with the same operator type
        UnionNode newNode = new UnionNode(super.getOp());

        // get a clone of the output relation and the output attributes
        newNode.outputrel = new String(outputrel);
        // outputattrs is copied with new String, so a null output relation or attribute list makes
        // Clone throw.
        newNode.outputattrs = new String(outputattrs);

        // The children are cloned before their parent link is repointed, so the original children
        // keep pointing at this node.
        newNode.nodesToBeUnioned = BaseNode.aClone(nodesToBeUnioned);

        // point to the parent
        newNode.parent = parent;

        // change the parents of all children to be itself
        for (int i = 0; i < newNode.nodesToBeUnioned.size(); i++) {
            // for each child
            BaseNode node = (BaseNode) newNode.nodesToBeUnioned.get(i);
            // Each cloned child must point back at the copy, otherwise parent lookups from the
            // cloned subtree would climb into the original graph.
            node.parent = newNode;
            newNode.nodesToBeUnioned.set(i, node);
        }

        // attrComingFrom is shared by reference, not copied, so both the original and the clone
        // see the same object.
        newNode.attrComingFrom = attrComingFrom;
        return newNode;
    }

    /**
     * replaces the old subnode by the new node.
     * a RenameNode is injected between.
     *
     * @param oldNode : the old subnode
     * @param newNode : the new subnode
     */
    public void replaceChild(BaseNode oldNode, BaseNode newNode) {
        // rename nodes use operator type 100
        RenameNode renameNode = new RenameNode(100);
        // The rename node keeps the attribute names the old child exposed, so the union's columns
        // keep their names after the swap.
        renameNode.outAttrsInOldChild = transformInArray(oldNode.getAttrs());
        // The new child's attributes are mapped onto the old child's actual attribute names,
        // giving one new name for each old output column.
        renameNode.outAttrsInNewChild = newNode.getOutAttrs(oldNode.getOnlyActualAttrs(), transformInArray(oldNode.getAttrs()));
        renameNode.child = newNode;
        newNode.parent = renameNode;
        renameNode.parent = this;

        // remove uses equals and drops only the first match. The replacement is appended at the
        // end, so the child order changes.
        nodesToBeUnioned.remove(oldNode);
        nodesToBeUnioned.add(renameNode);
    }

    /**
     * simply replaces the old subnode by the new node.
     * no RenameNode is injected between.
     *
     * @param oldNode : the old subnode
     * @param newNode : the new subnode
     */
    public void simpleReplaceChild(BaseNode oldNode, BaseNode newNode) {
        // The new child goes to the end of the list rather than into the old child's slot.
        // graphToString sorts the children anyway, so the canonical string does not depend on that
        // order.
        nodesToBeUnioned.remove(oldNode);
        nodesToBeUnioned.add(newNode);
        newNode.parent = this;
    }

    /**
     * Starts from childNewAttrs and overwrites each position whose actual name matches one of this
     * union's output attributes. Example: if newAttrs is [a,b] and outputattrs "x" resolves to b,
     * the result is [childNewAttrs[0], x].
     */
    public ArrayList getOutAttrs(ArrayList newAttrs, ArrayList childNewAttrs) {
        ArrayList result = new ArrayList(childNewAttrs);

        StringTokenizer st = new StringTokenizer(outputattrs, ",");
        while (st.hasMoreTokens()) {
            String currAttr = st.nextToken().trim();
            // The lookup uses the actual name behind the output attribute, so names that appear
            // only in this union still match the child's naming.
            int attrIndex = newAttrs.indexOf(getActualName(currAttr));
            if (attrIndex != -1) {
                result.set(attrIndex, currAttr);
            }
        } //while more tokens

        return result;
    }

    /**
     * used for generating the the graph String (used in equality check)
     *
     * @return the String representation of this union node
     */
    public String nodeToString() {
        return "(Union " + getOnlyActualAttrs() + ")\n";
    }

    /**
     * generates and returns the String representation of the canonical graph.
     *
     * @return the String representation of the canonical graph
     */
    public String graphToString() {

        // contains the string representation of each child
        Vector childrenString = new Vector();

        //var normalForm is initialized to the empty string.
        //If it is not empty then we do not need to generate the
        //graph string.  we can return the information it holds
        if (!normalForm.equals(""))
            return normalForm;

        //sub-ordinate nodes
        ArrayList subNodes = getSubNodes();

        // create a string buffer to hold the String representation of the canonical form
        StringBuffer str = new StringBuffer();

        // attach the node's String representation with the string buffer
        str.append(nodeToString());

        //if subnodes is empty, return only str
        if (subNodes.isEmpty())
            return str.toString();

        for (int i = 0; i < subNodes.size(); i++) {

            // loop through all child and call it
            // recursively to generate the string
            childrenString.add(((BaseNode) subNodes.get(i)).graphToString());

        } //for i

        // sort the string to get the string representation independent of the sibling position
        Collections.sort(childrenString);

        for (int i = 0; i < childrenString.size(); i++) {

            // concat child's string representation to the node's string representation
            str.append((String) childrenString.elementAt(i));
        } //for i

        //return the string represented by the string buffer
        return str.toString();
    }

    /**
     * Builds the cross product of the two string lists. Example: [a,b] with [c] gives [ac,bc].
     * When one list is empty, the other list is returned itself, not a copy.
     */
    Vector concatTwoChildren(Vector v1, Vector v2) {

        if (v2.isEmpty()) return v1;
        if (v1.isEmpty()) return v2;

        Vector result = new Vector();

        for (int i = 0; i < v1.size(); i++) {
            String first = (String) v1.elementAt(i);
            for (int j = 0; j < v2.size(); j++) {
                String second = (String) v2.elementAt(j);
                result.add(first + second);
            }//for j
        }//for i

        return result;
    }

    /**
     * checks whether a recursive node exists below any of the children
     *
     * @return true if a recursive node is found in one of the children
     */
    public boolean hasRecursiveNode() {

        // A null child list counts as having no recursive node.
        if (nodesToBeUnioned == null) return false;

        for (int i = 0; i < nodesToBeUnioned.size(); i++) {
            // loop through all child nodes
            // if one of the children has a recursive node
            if (((BaseNode) nodesToBeUnioned.get(i)).hasRecursiveNode())
                return true;
        }

        return false;
    }

    /**
     * returns a textual description of this node and its children
     *
     * @return the String representation of this node and its children
     */
    public String toString() {
        String current = "Union" + " " + outputrel + " " + hashCode() + "\n";
        for (int i = 0; i < nodesToBeUnioned.size(); i++)
            current += "child " + i + " " + nodesToBeUnioned.get(i).toString() + " " + "\n";
        return current;
    }

    /**
     * returns attributes in the output relation
     *
     * @return a string containing attribute names seperated by comma
     */
    public String getAttrs() {
        return outputattrs;
    }

    /**
     * computes and returns the attributes types.
     * a recursive node does not have types
     *
     * @return a string containing the attribute types seperated by comma
     */
    public String getAttrTypes() {
        // The types come from the first child that has no recursive node. All children are assumed
        // to be type compatible.
        if (nodesToBeUnioned.size() > 0) {
            for (int i = 0; i < nodesToBeUnioned.size(); i++) {
                BaseNode node = (BaseNode) nodesToBeUnioned.get(i);
                if (!node.hasRecursiveNode())
                    return node.getAttrTypes();
            }
        }

        // When every child is recursive, each output attribute gets the type "string". If
        // outputattrs is empty, the substring call throws.
        String attrTypes = "", allAttrs = getAttrs();
        StringTokenizer st = new StringTokenizer(allAttrs, ",");
        while (st.hasMoreTokens()) {
            // we are not keeping track of the types now
            st.nextToken();
            // just storing string for now .
            attrTypes += "string,";
        }
        //remove the last ","
        attrTypes = attrTypes.substring(0, attrTypes.length() - 1);
        return attrTypes;
    }

    /**
     * gets and returns the name of the output relation
     *
     * @return the output relation name
     */
    public String getOutputRel() {
        return outputrel;
    }

    /**
     * set the name of the output relation
     *
     * @param outputrel : set the name of the output relation
     */
    public void setOutputRel(String outputrel) {
        this.outputrel = outputrel;
    }

    /**
     * gets all retrieved attributes from the child nodes and add to the result vector
     *
     * @param result : the result vector
     */
    public void getAllRetrievedAttr(HashSet result) {
        // add all attrs in this node's output relation
        StringTokenizer st = new StringTokenizer(outputattrs, ",");
        // Only this node's output attributes are trimmed here. Children without a recursive node
        // add their own attributes to the same set.
        while (st.hasMoreTokens())
            result.add(st.nextToken().trim());

        // add all attributes from its children
        for (int i = 0; i < nodesToBeUnioned.size(); i++) {
            BaseNode node = (BaseNode) nodesToBeUnioned.get(i);
            // A subtree with a recursive node is skipped, which keeps the walk from re-entering
            // the recursion.
            if (!node.hasRecursiveNode()) //skip children containing a recursive node
                node.getAllRetrievedAttr(result);
        } //for i
    }

    /**
     * gets all bound attribute from its child attributes
     *
     * @param result : the result vector
     */
    public void getAllBoundAttr(HashSet result) {
        // get all bound attr from its children
        for (int i = 0; i < nodesToBeUnioned.size(); i++) {
            // Children that contain a recursive node are skipped here for the same reason.
            BaseNode node = (BaseNode) nodesToBeUnioned.get(i);
            if (!node.hasRecursiveNode())
                node.getAllBoundAttr(result);
        } //for i
    }

    /**
     * checks whether the bound attribute checks for any assigned prolog
     * bound condition. more should be checked at the constant relation node.
     *
     * @return true if any non-recursive child satisfies the condition
     */
    public boolean checkBoundAttrCondition(String prologQuery) {
        // check all child, if none returns true, then this one return false
        for (int i = 0; i < nodesToBeUnioned.size(); i++) {
            // Any single non-recursive child that satisfies the condition is enough, because union
            // is a disjunction.
            BaseNode node = (BaseNode) nodesToBeUnioned.get(i);
            if (!node.hasRecursiveNode())
                if (node.checkBoundAttrCondition(prologQuery))
                    return true;
        }
        return false;
    }


    /**
     * translates a union node to a T file
     *
     * @return the string representation for this union node to be inserted in the T file
     */
    public String toPridelia() {
        String toTheseCode = "";

        // The code for every child is emitted first, so each child's output relation exists before
        // the union statements use it.
        for (int i = 0; i < nodesToBeUnioned.size(); i++) {
            BaseNode node = (BaseNode) nodesToBeUnioned.get(i);
            //call the child method
            toTheseCode += node.toPridelia() + "\n\t";
        }//for i

        // Unions are chained pairwise, with each result feeding into the next one. Example: for
        // three children A, B and C, union(A,B : oN) then union(oN,C : outputrel). This needs at
        // least one child.
        String firstRel = ((BaseNode) nodesToBeUnioned.get(0)).getOutputRel();
        for (int i = 1; i < nodesToBeUnioned.size(); i++) {
            toTheseCode += "union(" + firstRel + "," + ((BaseNode) nodesToBeUnioned.get(i)).getOutputRel();
            String currOutput;
            if (i == nodesToBeUnioned.size() - 1) {
                // Only the last union writes into outputrel. The earlier ones get fresh names from
                // the shared counter.
                currOutput = outputrel;
            } else {
                currOutput = "o" + index++;
            }
            //generate final string
            toTheseCode += " : " + currOutput + ")\n\t";
            firstRel = currOutput;
        }

        // Marks this node as already emitted, for callers that walk the graph.
        visited = true;
        return toTheseCode;
    }

    /**
     * gets the vector of all input relation
     *
     * @return a vector of all the input relation
     */
    public Vector getInputRelation() {
        Vector result = new Vector();
        //combine all input relation
        for (int i = 0; i < nodesToBeUnioned.size(); i++) {
            result.addAll(((BaseNode) nodesToBeUnioned.get(i)).getInputRelation());
        }

        return result;
    }

    /**
     * deletes the source plans of all children
     */
    public void deleteSourcePlans() {
        for (int i = 0; i < nodesToBeUnioned.size(); i++) {
            ((BaseNode) nodesToBeUnioned.get(i)).deleteSourcePlans();
        }
    }

    /**
     * returns children node list
     *
     * @return children node list to which this node points to
     */
    public ArrayList getChildren() {
        return nodesToBeUnioned;
    }

    /**
     * adds all dataaccess nodes to the passed parameter
     *
     * @param arr : list where all the dataaccess node needs to be added
     */
    public void getDataAccessNodes(ArrayList arr) {
        for (int i = 0; i < nodesToBeUnioned.size(); i++) {
            BaseNode node = (BaseNode) nodesToBeUnioned.get(i);
            node.getDataAccessNodes(arr);
        }
    }

    /**
     * returns children node list
     *
     * @return children node list to which this node points to
     */
    public ArrayList getSubNodes() {
        return getChildren();
    }

    /**
     * transform an AlgebraTree node to Plan node.
     *
     * @return the transformed plannode
     */
    public PlanNode transformNode() {
        //mark node as done
        inTransform = true;
        //create the plan node
        Union node = new Union(this);

        //make plannode point to this node.
        this.planNode = node;

        return node;
    }

    /**
     * evaluates and returns the statistical information for the node
     * size and details of the attributes.
     */
    public StatisticsInfo evaluateSizeCost() {
        System.out.println("Union::SizeStat..............");

        //create the statistics for this node
        StatisticsInfo theStats = new StatisticsInfo();

        //now traverse children and get tuple count
        int tuples = 0;
        // The union's tuple count is the sum of its children's counts, with no removal of
        // duplicates.
        for (int i = 0; i < nodesToBeUnioned.size(); i++) {
            BaseNode child = (BaseNode) nodesToBeUnioned.get(i);

            StatisticsInfo stats = child.evaluateSizeCost();
            System.out.println("Union::SizeStat..............");
            System.out.println("SUBSTATS.............." + i);
            stats.print();
            //add up to tuples
            tuples = tuples + stats.nrTuples;
        }

        //set n_tuples
        theStats.nrTuples = tuples;

        //for we have to take min of min and max of max
        if (outputattrs == null) {
            //return stats
            return theStats;
        }
        // For each output attribute, distinct counts are added up across the children, and the
        // smallest min and largest max are kept.
        StringTokenizer st = new StringTokenizer(outputattrs, ",");
        while (st.hasMoreTokens()) {
            String oName = st.nextToken().trim();
            String name = getActualName(oName);
            AttributeStatistics aStats = new AttributeStatistics();
            double min = Double.MAX_VALUE;
            double max = -Double.MAX_VALUE;

            //sum up distinct, take min of min and max of max
            for (int i = 0; i < nodesToBeUnioned.size(); i++) {
                BaseNode child = (BaseNode) nodesToBeUnioned.get(i);
                // Reads child.stats, which the evaluateSizeCost call in the first loop has just
                // filled in. The two loops must stay in this order.
                AttributeStatistics stats = child.stats.getStats(name);
                //set distinct
                aStats.distinct += stats.distinct;

                if (min > stats.min)
                    min = stats.min;
                if (max < stats.max)
                    max = stats.max;
            }
            //set min and max
            aStats.min = min;
            aStats.max = max;
            //now put into the one of the union
            theStats.putStats(name, aStats);
        }

        // The result is cached on this node, so a parent can read it the same way this method
        // reads child.stats.
        stats = theStats;

        System.out.println("NEW STATS Union..............");
        theStats.print();
        System.out.println("*********************************");

        //return result
        return theStats;
    }

    /**
     * walks the tree with this node as the root and returns all recursive nodes.
     *
     * @return a list containing all the recursive node if found
     */
    public ArrayList getRecursiveNodes() {
        ArrayList result = new ArrayList();

        if (nodesToBeUnioned != null) {
            for (int i = 0; i < nodesToBeUnioned.size(); i++) {
                BaseNode node = (BaseNode) nodesToBeUnioned.get(i);
                result.addAll(node.getRecursiveNodes());
            }
        }

        return result;
    }

    /**
     * Takes the actual attributes of the first child that has any. Returns an empty list when no
     * child has any.
     */
    public ArrayList getActualAttrs() {

        if (nodesToBeUnioned.size() > 0)
            for (int i = 0; i < nodesToBeUnioned.size(); i++) {
                BaseNode node = (BaseNode) nodesToBeUnioned.get(i);
                if (node.getActualAttrs().size() > 0)
                    return node.getActualAttrs();

            }
        return new ArrayList();

    }

    /**
     * returns the actual name of the attribute that corresponds to the given
     * output attribute name.
     *
     * @param oName : the given name
     * @return the actual name
     */
    public String getActualName(String oName) {

        ArrayList attrs = getActualAttrs();
        // This sentinel text is returned when oName is not one of the output attributes.
        String Name = "Name not found";
        int index = 0;

        StringTokenizer st = new StringTokenizer(outputattrs, ",");
        while (st.hasMoreTokens()) {
            String currAttr = st.nextToken().trim();
            if (currAttr.equals(oName)) {
                // Actual attributes are stored two entries per output attribute, and the name is
                // the first of each pair. Example: output position 2 reads entry 4.
                Name = (String) attrs.get(index * 2);
                break;
            }
            index++;
        } //while more tokens

        return Name;
    }
}// class
