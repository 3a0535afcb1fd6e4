/*
 * Marks the head of a recursion and forwards almost every query to its single child: attributes,
 * types, output relation, input relations, bound and retrieved attributes, and actual names.
 * toPridelia writes the child's plan as a separate predicate file through generateRecursivePlan.
 * It then returns only a call to that predicate, named from the output relation and listing the
 * distinct input stream names. Clone repoints recursive nodes in the copied subtree from this head
 * to the new one.
 */
package prometheus.graph;

import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Vector;

import prometheus.Mediator;
import prometheus.cost_estimation.StatisticsInfo;
import prometheus.query_plan.PlanNode;
import prometheus.query_plan.RecursiveHead;

import pridelia.api.Relation;

/** Represents head of recursion
 */
public class RecursiveHeadNode extends BaseNode {
    public BaseNode child;
    public RecursiveHeadNode(int optype) {
	super(optype);
    }

    /**
     * Both replace methods do nothing, so the child cannot be swapped through them.
     */
    public void simpleReplaceChild(BaseNode jnode, BaseNode n1) {}
    public void replaceChild(BaseNode jnode, BaseNode n1) {}

    public String toString() {
    	return "Recursive Head " + hashCode() + "\n" + child.toString();
    }
    
    public String nodeToString() {
        return "(RecursiveHeadNode "+ getActualAttrs() + ")\n";
    }

    public boolean hasRecursiveNode() {
        return (child.hasRecursiveNode());
    }

    public String getAttrs() {
        return child.getAttrs();
    }

    public String getAttrTypes() {
        return child.getAttrTypes();
    }

    public BaseNode Clone() {
	RecursiveHeadNode newnode = new RecursiveHeadNode(OperationType.RecursiveHead);
	if (child != null)
	    newnode.child = child.Clone();
        // update head nodes in recursive nodes
        ArrayList recursivenodes = newnode.child.getRecursiveNodes();
        for (int i = 0; i < recursivenodes.size(); i++) {
            RecursiveNode ns = (RecursiveNode)recursivenodes.get(i);
            // Matching on this node's hashCode finds the back-references to this head, so the
            // copied recursion points at the copied head instead of the original.
            if (ns.head.hashCode() == this.hashCode())
                ns.head = newnode;
        }
        if (newnode.child != null)
            newnode.child.parent = newnode;
	newnode.parent = parent;
        newnode.attrComingFrom = attrComingFrom;
	return newnode;
    }

    public String getOutputRel() {
	return child.getOutputRel();
    }

    public String getDomainPredicateName() {
        String outputrel = getOutputRel();
        // The predicate name is the output relation up to its first "__"; e.g. "up_a__3" gives
        // "up_a", while a name with no "__" or starting with "__" is used whole.
        int i = outputrel.indexOf("__");
        if (i > 0)
            return outputrel.substring(0, i);
        else
            return outputrel;
    }
    
    public String toPridelia() {
        // The predicate's plan file is written on every call; the returned text is only the call
        // to it.
        generateRecursivePlan();
	String plan = "";

	String headPredicate = getDomainPredicateName();
	plan =  plan + headPredicate + "(";
        // search for a unique list of stream names
        ArrayList streams = new ArrayList();
        int i = 1;
        Vector rels = getInputRelation();
        for (i = 0; i < rels.size(); i++) {
            Relation r = (Relation)rels.get(i);
            if (r == null) continue;
            String streamName = r.getName();
            if (streamName.equals("")) continue;
            if (streams.indexOf(streamName) < 0)
                streams.add(streamName);
        }

        for (i = 0; i < streams.size(); i++) {
            plan = plan + (String)streams.get(i);
            if (i < streams.size() - 1)
                plan = plan + ",";
        }

	plan = plan + ":" + getOutputRel() + ")";
        return plan;
    }

    /** Generates the body of the plan associated with the predicate
     */
    public String recursivePlanToPridelia() {
	// The predicate body is the child's plan text.
	return child.toPridelia();
    }
    
    public void getDataAccessNodes(ArrayList acum) {
        child.getDataAccessNodes(acum);
    }
    
    public Vector getInputRelation() {
	return child.getInputRelation();
    }

    public boolean checkBoundAttrCondition(String cond) {
        return child.checkBoundAttrCondition(cond);
    }
    
    public void getAllBoundAttr(HashSet acum) {
	child.getAllBoundAttr(acum);
    }

    public void getAllRetrievedAttr(HashSet acum) {
        child.getAllRetrievedAttr(acum);
    }

    public void setOutputRel(String rel) {
        child.setOutputRel(rel);
    }    

    /**
     * Unlike the project node, this node does not pass the deletion on to its child.
     */
    public void deleteSourcePlans() {
    }

    /** Generates plan associated with query predicate
     */
    public void generateRecursivePlan() {
	try {
	    String outputname = getDomainPredicateName();
            // One file per predicate name in Mediator.planLocation.
            FileWriter myfile = new FileWriter(Mediator.planLocation + "/" + outputname + ".plan");
                        // write the head
            String fileContent = "";

            fileContent = "PLAN " + outputname + "{\n\tINPUT: ";

            // search for a unique list of stream names
            ArrayList streams = new ArrayList();
            int i = 1;
            Vector rels = getInputRelation();
            for (i = 0; i < rels.size(); i++) {
                Relation r = (Relation)rels.get(i);
                if (r == null) continue;
                String streamName = r.getName();
                if (streamName.equals("")) continue;
                if (streams.indexOf(streamName) < 0)
                    streams.add(streamName);
            }

            for (i = 0; i < streams.size(); i++) {
                fileContent = fileContent + "stream " + (String)streams.get(i);
                if (i < streams.size() - 1)
                    fileContent = fileContent + ",";
            }

            // The output stream of the plan is always named outdata.
            fileContent = fileContent + "\n\tOUTPUT:stream outdata\n\tBODY{\n\t";

	    fileContent = fileContent + recursivePlanToPridelia();
	    fileContent = fileContent + "\n}}";
	    myfile.write(fileContent, 0, fileContent.length());
	    myfile.close();
        
	}
	catch(Exception ex) {
	    // Failures are only printed, and toPridelia still returns the predicate call.
	    ex.printStackTrace();
	}
    }

    public ArrayList getSubNodes() {
        ArrayList subnodes = new ArrayList();
        if (child != null)
            subnodes.add(child);
        return subnodes;
    }

    public StatisticsInfo evaluateSizeCost() {
        // No statistics are produced for a recursion head; callers receive null.
        return null;
    }

    public ArrayList getRecursiveNodes() {
        return child.getRecursiveNodes();
    }

    public ArrayList getActualAttrs() {
        return child.getActualAttrs();
    }

    public String getActualName(String myAttribute) {
        return child.getActualName(myAttribute);
    }

    public PlanNode transformNode() {
        // The RecursiveHead plan node wraps this node and is also kept in planNode.
        inTransform = true;
        RecursiveHead svnode = new RecursiveHead(this);
        planNode = svnode;
        return svnode;
    }
}
