/*
 * Maps each tuple of the single child to a list of output attributes. Each attribute is paired by
 * index with a value: the empty-quoted marker "\"\"" (a rename or pass-through), a
 * "\"func...[...]\"" function call, or another constant. Queries such as bound and retrieved
 * attributes, input relations, data access nodes and recursive nodes go down to the child.
 * toPridelia emits the child's plan text first, then one format step per computed attribute,
 * chained through relations numbered by Mediator.relctr, and then a final project. The visited
 * flag stops setAttrComingFrom and toPridelia from descending into an already handled child a
 * second time.
 */
package prometheus.graph;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.StringTokenizer;
import java.util.Vector;

import prometheus.Mediator;
import prometheus.cost_estimation.AttributeStatistics;
import prometheus.cost_estimation.StatisticsInfo;
import prometheus.query_plan.PlanNode;
import prometheus.query_plan.Project;

/** Projects (and renames or computes) attributes of the child's tuples
 */
public class ProjectNode extends BaseNode {
        // output relation
    public String outputrel;
    // list of output attributes
    public ArrayList outputattrs;
    // corresponding list of output attribute values
    public ArrayList outputvalues;
    // condition
    public String projectCondition;
    // child node
    public BaseNode child;
    /** constructor */
    public ProjectNode(int optype) {
        super(optype);
        // outputattrs and outputvalues are parallel lists: entry i of one belongs to entry i of
        // the other, and several methods index outputvalues by positions taken from outputattrs.
        outputattrs = new ArrayList();
        outputvalues = new ArrayList();
    }
    // records where the values of attr come from: the child, a function ("F:") or a constant ("C:")
    public HashSet setAttrComingFrom(String attr) {
        // An attribute that is not among this node's outputs passes through unchanged. Its origin
        // is computed by the child once; after that it is read from the child's attrComingFrom
        // cache.
        int n = outputattrs.indexOf(attr);
        if (n < 0) {
            // it returns child's attribute values
            if (child.visited == false)
                addAttrComingFrom(attr, child.setAttrComingFrom(attr));
            else
                addAttrComingFrom(attr, (HashSet)child.attrComingFrom.get(attr));
        }
        else {
            // The value at the same index as attr decides where the attribute's data comes from.
            String val = (String)outputvalues.get(n);
            // if it's a simple rename, then there is no value
            if (val.equals("\"\"")) {
                // A rename carries no data of its own, so its origin is whatever the child reports
                // for the same name.
                if (child.visited == false)
                    addAttrComingFrom(attr, child.setAttrComingFrom(attr));
                else
                    addAttrComingFrom(attr, (HashSet)child.attrComingFrom.get(attr));
            }
            else if (val.startsWith("\"func")) {
                // it's a function call
                addAttrComingFrom(attr, "F:" + val);
            }
            else {
                // it's a constant value
                addAttrComingFrom(attr, "C:" + val);
            }
        }
        // The result is this node's merged entry for attr after addAttrComingFrom; the visited
        // mark lets parents read that cache instead of recursing again.
        visited = true;
        return (HashSet)attrComingFrom.get(attr);
    }
    /**
     * The n argument is ignored; n1 becomes the child directly, with no rename node in between.
     */
    public void simpleReplaceChild(BaseNode n, BaseNode n1) {
        child = n1;
        n1.parent = this;
   }
    public void replaceChild(BaseNode n, BaseNode n1) {
        // Inserts a RenameNode between this node and n1. It records the names this node expects
        // (outAttrsInOldChild) and what n1 maps the old child's actual attributes to
        // (outAttrsInNewChild). The n argument is not read.
        RenameNode rnode = new RenameNode(100);
        // When the old child is itself a project, the expected names come from this node's own
        // outputs rather than the child's.
        if (child instanceof ProjectNode) {
            rnode.outAttrsInOldChild = transformInArray(getAttrs());
            rnode.outAttrsInNewChild = n1.getOutAttrs(child.getOnlyActualAttrs(), transformInArray(getAttrs()));
        }
        else {
            rnode.outAttrsInOldChild = transformInArray(child.getAttrs());
            rnode.outAttrsInNewChild = n1.getOutAttrs(child.getOnlyActualAttrs(), transformInArray(child.getAttrs()));
        }
        // the new child is placed below a rename node
        rnode.child = n1;
        // Links are set in both directions, so walking up from n1 reaches this node through the
        // rename.
        n1.parent = rnode;
        rnode.parent = this;
        child = rnode;
    }

    // To find output attributes(or output values i.e the thing right of colon
    // all the left is actual names) of this node, those attribute are to be passed to it's child)
    // actualNames : child's attributes
    // newAttrs : its op_name attrname values(right side of the colon)
    public ArrayList getOutAttrs(ArrayList actualNames, ArrayList newAttrs) {
        // Starts from a copy of newAttrs. For each output attribute whose actual name appears in
        // actualNames, the entry at that index is overwritten with the output name. For example,
        // actualNames [a,b], newAttrs [x,y] and an output c whose actual name is b gives [x,c].
        // actualNames and newAttrs must line up by position.
        ArrayList result = new ArrayList(newAttrs);
        for (int i = 0; i < outputattrs.size(); i++) {
            String attrVal = (String)outputattrs.get(i);
            String actualName = getActualName(attrVal);
            int j = actualNames.indexOf(actualName);
            if (j != -1)
                result.set(j, attrVal);
        }
        return result;
    }
    // return clone of the current node
    public BaseNode Clone() {
        // The child subtree and both attribute lists are copied, and the copied child's parent
        // points to the copy. The parent and the attrComingFrom map are the same references as
        // this node's.
        ProjectNode newnode = new ProjectNode(super.getOp());
        newnode.projectCondition = new String(projectCondition);
        newnode.outputrel = new String(outputrel);
        newnode.outputattrs = BaseNode.aClone(outputattrs);
        newnode.outputvalues = BaseNode.aClone(outputvalues);
        newnode.child = child.Clone();
        newnode.parent = parent;
        newnode.child.parent = newnode;
        newnode.attrComingFrom = attrComingFrom;
        return newnode;
    }

    public boolean hasRecursiveNode() {
        if (child == null) {
            return false;
        }
        return child.hasRecursiveNode();
    }

    public String getAttrTypes() {
        // Builds a type list in the same order as getAttrs. A rename takes the child's type for
        // the same name; every other output, and any rename missing from the child, is "string".
        // For example, child "a, b" typed "int, date" with outputs [b, c] valued ["\"\"", a
        // function] gives "date, string". Child names and types are paired by token position, so
        // both child strings must have equal token counts.
        String childattrs = child.getAttrs();
        String childatrtypes = child.getAttrTypes();
        ArrayList AttrsInPridelia = new ArrayList();
        ArrayList AttrTypes = new ArrayList();
        StringTokenizer st = new StringTokenizer(childattrs, ", ");
        StringTokenizer st1 = new StringTokenizer(childatrtypes, ", ");
        while (st.hasMoreTokens()) {
            AttrsInPridelia.add(st.nextToken().trim());
            AttrTypes.add(st1.nextToken().trim());
        }
        ArrayList values = new ArrayList();
        for (int i = 0; i < outputattrs.size(); i++) {
            String myAttr = (String)outputattrs.get(i);
            String myVal = (String)outputvalues.get(i);
            if (myVal.equals("\"\"")) {
                // this is the case where project node stands for rename
                int n = AttrsInPridelia.indexOf(myAttr.trim());
                if (n != -1)
                    values.add(AttrTypes.get(n));
                else
                    values.add("string");
            } else {
                values.add("string");
            }
        }
        // Dropping the first and last characters removes the brackets of ArrayList.toString and
        // leaves entries joined by ", ".
        return values.toString().substring(1, values.toString().length() - 1);
    }
    public String toString() {
        if (parent != null) {
            return "Project " + projectCondition + " " + outputrel + " " + hashCode() + " parent " + parent.hashCode() + "\n" + child;
        }
        else {
            return "Project " + projectCondition + " " + outputrel + " " + hashCode() + " parent null" + "\n" + child;
        }
    }
    public String getAttrs() {
        return outputattrs.toString().substring(1, outputattrs.toString().length() - 1);
    }
    public String getOutputRel() {
        return outputrel;
    }
    public void setOutputRel(String rel) {
        outputrel = rel;
    }
    /**
     * Retrieved attributes are this node's outputs plus everything retrieved below it.
     */
    public void getAllRetrievedAttr(HashSet acum) {
        for(int i = 0; i < outputattrs.size(); i++) {
            String name = (String)outputattrs.get(i);
            acum.add(name);
        }
        child.getAllRetrievedAttr(acum);
    }
    public void getAllBoundAttr(HashSet acum) {
        child.getAllBoundAttr(acum);
    }
    public boolean checkBoundAttrCondition(String cond) {
        if (child.checkBoundAttrCondition(cond)) {
            return true;
        }
        else {
            return false;
        }
    }
    public String toPridelia() {

        // Outputs are split into two groups. Computed ones (value not "\"\"") are gathered into
        // comma-terminated name and value strings, and only the first rename is kept as
        // nonChangingAttr.
        String addAttrs = "";
        String addValues = "";
        boolean exist = false;
        String nonChangingAttr = "";
        for (int i = 0; i < outputattrs.size(); i++) {
            String myVal = (String)outputvalues.get(i);
            String myAttr = (String)outputattrs.get(i);
            if (!myVal.equals("\"\"")) {
                addAttrs = addAttrs + myAttr + ",";
                addValues = addValues + myVal + ",";
            } else if (!exist) {
                nonChangingAttr = myAttr;
                exist = true;
            }
        }
        String value = "";
        String addAttrs1 = "";
        String addValues1 = "";
        String functionName = "";
        // Each computed attribute becomes its own format step.
        if (!addAttrs.equals("")) {
            String childstring = "";
            // A visited child has already emitted its plan text, so only its output relation name
            // is used.
            if (child.visited == false)
                childstring = child.toPridelia();
            // each format reads the output of the previous one
            String outputrel2 = child.getOutputRel();
            addAttrs = addAttrs.substring(0, addAttrs.length() - 1);
            addValues = addValues.substring(0, addValues.length() - 1);
            // Names and values are split on commas and paired token by token, so a value must not
            // itself contain a comma.
            StringTokenizer st = new StringTokenizer(addAttrs, ",");
            StringTokenizer st1 = new StringTokenizer(addValues, ",");
            String s = "";
            while (st.hasMoreTokens()) {
                addAttrs1 = st.nextToken();
                addValues1 = st1.nextToken();
                if (addValues1.startsWith("\"func")) {
                    // to cut funcPridelia[ ]"
                    functionName = addValues1.substring(addValues1.indexOf("[") + 1, addValues1.indexOf("]"));
                    String functionName_copy = new String(functionName);
                    StringTokenizer parsebar = new StringTokenizer(functionName_copy.trim(), "|");
                    StringTokenizer parsebar1 = new StringTokenizer((child.getAttrs()).trim(), ",");
                    ArrayList otherattrs = new ArrayList();
                    while(parsebar1.hasMoreTokens()) {
                        otherattrs.add(parsebar1.nextToken());
                    }

                    // replace each %n argument with the n-th attribute of the child
                    functionName_copy = "";
                    // Each argument must contain "%n", with n a 1-based index into the child's
                    // attributes. For example, "%2|%1" picks the child's second and then first
                    // attribute. A non-integer after "%" makes parseInt throw.
                    while(parsebar.hasMoreTokens()) {
                        String s1 = parsebar.nextToken().trim();
                        int pos12 = s1.indexOf("%");
                        int otherpos = Integer.parseInt(s1.substring(pos12+1));
                        functionName_copy = functionName_copy + otherattrs.get(otherpos-1) + "|";
                    }
                    functionName_copy = functionName_copy.substring(0, functionName_copy.length()-1);
                    // The call is rewritten as its prefix through "[", then one "%s" per argument,
                    // then "]\"". For example, "\"funcF[%1|%2]\"" becomes "\"funcF[%s,%s]\"".
                    String before_functionName = new String(addValues1);
                    String current_func = before_functionName.substring(0, before_functionName.indexOf("[")+1);
                    StringTokenizer st3 = new StringTokenizer(before_functionName, "|[");
                    st3.nextToken();
                    while(st3.hasMoreTokens()) {
                        st3.nextToken();
                        current_func = current_func + "%s,";
                    }
                    current_func = current_func.substring(0, current_func.length()-1) + "]\"";
                    addValues1 = current_func;
                    // The chosen argument attributes, comma-joined, become nonChangingAttr. They
                    // remain so for the later values in this loop.
                    nonChangingAttr = functionName_copy.replace('|', ',' );
                }
                // Each format reads outputrel2 and writes outputrel plus the current counter, and
                // that output feeds the next step. For example, outputrel "q", relctr 5 and two
                // computed attributes write q5 and then q6, and the final project reads q6.
                s = s + "\n\tformat(" + outputrel2 + "," + addValues1 + "," + "\"" + nonChangingAttr + "\"" + ",\"" + addAttrs1 + "\":" + outputrel + Mediator.relctr + ")";
                outputrel2 = outputrel + Mediator.relctr;
                Mediator.relctr++;
            }
            value = childstring + s + "\n\tproject(" + outputrel2 + ", \"" + projectCondition + "\" : " + outputrel + ")";
        } else {
            // With no computed attributes, the result is a plain projection of the child's
            // relation.
            String outputrel1 = child.getOutputRel();
            String childstring = "";
            if (child.visited == false)
                childstring = child.toPridelia();
            value = childstring + "\n\t";
            String outputrel2 = outputrel1;
            if (child.getClass().getName().equals("prometheus.graph.ProjectNode")) {
                ProjectNode mychild = (ProjectNode)child;
                // attribute names differ from the child's, so rename them first; a projection onto
                // some of the child's attributes needs no rename
                if (!mychild.outputattrs.containsAll(outputattrs)) {
                    String val = "";
                    for (int i = 0; i < Math.min(mychild.outputattrs.size(), outputattrs.size()); i++) {
                        // Pairs are matched by position, up to the shorter of the two attribute
                        // lists.
                        val += (String)mychild.outputattrs.get(i) + " " + (String)outputattrs.get(i) + ",";
                    }
                    val = val.substring(0, val.length() - 1);
                    // The renamed relation is the child's name plus "__" and the counter, e.g.
                    // "r__7". The counter is then advanced so later names differ.
                    value = value + "rename(" + outputrel1 + ",\"" + val + "\" : " + outputrel1 + "__" + Mediator.relctr + ")\n\t";
                    outputrel2 = outputrel1 + "__" + Mediator.relctr;
                    ++Mediator.relctr;
                }
            }
            value = value + "project(" + outputrel2 + ", \"" + projectCondition + "\" : " + outputrel + ")";
        }
        // Marks the plan text as emitted, so a parent reaching this node again takes only its
        // output relation.
        visited = true;
        return value;
    }
    public Vector getInputRelation() {
        return child.getInputRelation();
    }
    /** Deletes sub-plans
     */
    public void deleteSourcePlans() {
        child.deleteSourcePlans();
    }

    public BaseNode getChild() {
        return child;
    }
    /** Returns all the data access nodes
     * @param acum List containing all the data access nodes in this subtree
     */
    public void getDataAccessNodes(ArrayList acum) {
        child.getDataAccessNodes(acum);
    }
    /** Return String describing node
     */
    public String nodeToString() {
        return "(Project " + getOnlyActualAttrs() + "[" + outputvalues + "]" + ")\n";
    }
    /**
     * A non-empty presentationContent takes precedence over the condition text.
     */
    public String justToString() {
        if (presentationContent != null && !presentationContent.equals("") ) {
            return presentationContent;
        }
        return "( " + projectCondition + " )";
    }
    public ArrayList getSubNodes() {
        ArrayList al = new ArrayList();
        if (child != null) al.add(child);
        return al;
    }

    // returns the plan node for this node
    public PlanNode transformNode() {
        // The Project plan node wraps this node and is also kept in planNode.
        inTransform = true;
        Project plannode = new Project(this);
        this.planNode = plannode;
        return plannode;
    }
    // evaluates stats for current node and returns updated stats info
    public StatisticsInfo evaluateSizeCost() {
        System.out.println("Project::SizeStat..............");
        // Child statistics are evaluated first. Each output's statistics are copied under its
        // actual name, and the tuple count is capped by the largest distinct count. For example,
        // 1000 child tuples with outputs having 40 and 120 distinct values gives 120.
        StatisticsInfo newstats = new StatisticsInfo();
        StatisticsInfo substats = child.evaluateSizeCost();
        System.out.println("Project::SizeStat..............");
        System.out.println("SUBSTATS..............");
        substats.print();
        // finding out max number of distinct tuples
        int maxdistinctvals = 0;
        // With no output list, empty statistics are returned and the stats field is left as it
        // was.
        if (outputattrs == null) return newstats;
        for (int i = 0; i < outputattrs.size(); i++) {
            String attrName = getActualName((String)outputattrs.get(i));
            // The child must hold statistics for every actual name, since distinct is read from
            // the result.
            AttributeStatistics attrstats = substats.getStats(attrName);
            newstats.putStats(attrName, attrstats);
            if (maxdistinctvals < attrstats.distinct)
                maxdistinctvals = attrstats.distinct;
        }
        // the result has at most as many tuples as the largest number of distinct values
        if (maxdistinctvals < substats.nrTuples)
            newstats.nrTuples = maxdistinctvals;
        else
            newstats.nrTuples = substats.nrTuples;
        stats = newstats;
        System.out.println("NEW STATS Project..............");
        stats.print();
        System.out.println("*********************************");
        return newstats;
    }

    public ArrayList getRecursiveNodes() {
        ArrayList arr = new ArrayList();
        if (child != null) arr.addAll(child.getRecursiveNodes());
        return arr;
    }


    public ArrayList getActualAttrs() {
        // pairs of (actual name, marker) for each output attribute; attributes not found in the child are marked "b"
        ArrayList output = new ArrayList();
        // tempAttrs holds the child's names in order. childatrs holds two entries per child
        // attribute, so child attribute k maps to entries 2k and 2k+1; for child "a, b", output b
        // takes entries 2 and 3.
        ArrayList tempAttrs = new ArrayList();
        String attrVal = child.getAttrs();
        StringTokenizer st = new StringTokenizer(attrVal, ",");
        while(st.hasMoreTokens()) {
            tempAttrs.add(st.nextToken().trim());
        }
        ArrayList childatrs = child.getActualAttrs();
        for (int i = 0; i < outputattrs.size(); i++) {
            String myAttr = (String) outputattrs.get(i);
            if (tempAttrs.indexOf(myAttr) > -1) {
                output.add(childatrs.get(tempAttrs.indexOf(myAttr)* 2));
                output.add(childatrs.get(tempAttrs.indexOf(myAttr)* 2 + 1));
            } else {
                output.add(myAttr);
                output.add("b");
            }
        }
        return output;
    }

    public String getActualName(String myAttribute) {
        // Because j counts up with i, a match at output position i reads entry 2i of
        // getActualAttrs. An unknown name returns the literal "Name not found". getActualAttrs is
        // rebuilt on every call by walking the child subtree.
        ArrayList myActualAttrs = getActualAttrs();
        int j = 0;
        String result = "Name not found";
        for (int i = 0; i < outputattrs.size(); i++) {
            String aName = (String)outputattrs.get(i);
            if (aName.equals(myAttribute)) {
                result = (String)myActualAttrs.get(j*2);
                break;
            } else
                j++;
        }
        return result;
    }

}
