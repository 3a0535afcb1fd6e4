package prometheus.graph;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.StringTokenizer;
import java.util.Vector;

import prometheus.cost_estimation.StatisticsInfo;
import prometheus.query_plan.PlanNode;
import prometheus.util.PipeMethod;

import pridelia.api.Relation;

/**
 * Leaf node carrying literal tuples; most graph operations are empty because it has no children or
 * plan.
 */
public class FactNode extends BaseNode {
    public FactNode(int op) {
	super(op);
	outputattrs = new ArrayList();
	actualattrs = new ArrayList();
    }

    public String outputrel;
    public ArrayList outputattrs; //semantical names
    public String inputrel = "notusedrel";
    public ArrayList inputs = new ArrayList();
    public String attrTypes;
    public ArrayList actualattrs; //actual names

    /**
       Get, as an array, the names of all the attributes retrieved by this 
       dataaccess operator
       @return An array containing the names of all attributes retrieved
    */
    public ArrayList getActualAttrs() {
	return actualattrs;
    }

    /**
       Get the actual name associated with a given attribute of this dataaccess
       operator
       @param attr The semantic name of the given attribute
       @return The actual name associated with the attribute name which was
        passed in
    */
    public String getActualName(String attr) {
	String actuaName = "Name not found";

	for (int i = 0; i < outputattrs.size(); i++)
	    if (((String)outputattrs.get(i)).equals(attr)) {
		// actualattrs holds two entries per attribute, the actual name at the even position, so
		// attribute i maps to 2*i; unmatched names return the text "Name not found".
		actuaName = (String)actualattrs.get(i * 2);
		break;
	    }

	return actuaName;
    }

    public String nodeToString() {
	return "";
    }

    public void simpleReplaceChild(BaseNode oldChild, BaseNode newChild) {
    }
    public void replaceChild(BaseNode oldChild, BaseNode newChild) {
    }
    public boolean hasRecursiveNode() {
        return false;
    }


    public BaseNode Clone() {
	FactNode aNew = new FactNode(super.getOp());

	// new String(...) throws on null, so outputrel, inputrel and attrTypes must be set before
	// cloning; parent is shared, not copied.
	aNew.outputrel = new String(outputrel);
	aNew.outputattrs = BaseNode.aClone(outputattrs);

	aNew.inputrel = new String(inputrel);
	aNew.inputs = BaseNode.aClone(inputs);

	aNew.actualattrs = BaseNode.aClone(actualattrs);
	aNew.attrTypes = new String(attrTypes);
	aNew.parent = this.parent;
	return aNew;
    }
    public String toString() {
	return "Fact " + outputattrs + " " + inputs + " " +
	    outputrel + " " + hashCode() + "\n";
    }

    public PlanNode transformNode() {
	return null;
    }

    /**
       Get, as a string, a comma separated list of the names of all the attributes
       retrieved by this dataaccess operator
       @return A comma separated string containing the names of all the attributes
        retrieved
    */
    public String getAttrs() {
	// Strips the brackets from ArrayList.toString, giving for example "a, b" from [a, b].
	return outputattrs.toString().substring(1,
						outputattrs.toString().length() - 1);
    }

    public String getAttrTypes() {
	return attrTypes;
    }

    /**
       Get the name of the outputrelation associated with this data access node
       @return The name of the output relation associated with this data access
        node
    */
    public String getOutputRel() {
	return outputrel;
    }

    /**
       Set the name of the outputrelation associated with this data access node
       @param name The name of the output relation to be associated with this
        data access node
       @return void
    */
    public void setOutputRel(String name) {
	outputrel = name;
    }

    public void deleteSourcePlans() {

    }

    // functions for generating graph_data
    public void getDataAccessNodes (ArrayList dataAccessNodes) {

    }

    public void getAllRetrievedAttr (HashSet allRetrievedAttributes) {
	for (int i = 0; i < outputattrs.size(); ++i)
	    allRetrievedAttributes.add((String)outputattrs.get(i));
    }

    public void getAllBoundAttr (HashSet allBoundAttributes) {

    }

    public boolean checkBoundAttrCondition (String attr) {
	return false;
    }

    public String toPridelia() {
	return "";
    }

    Relation generateEmptyRelation() {
	return PipeMethod.makeRel("notusedrel", "name char", 1,
				  new String[] { "something" });
    }
    public Vector getInputRelation() {
	// Side effect: inputrel is overwritten with outputrel before building the relation.
	inputrel = outputrel;
	Vector vec = new Vector();
	int numberAttrs = this.outputattrs.size();
	// With no attributes a placeholder one-column relation is returned so callers always receive
	// one relation.
	if (numberAttrs == 0) {
	    vec.add(generateEmptyRelation());
	    return vec;
	}
	String rel = "";
	// attrTypes needs one token per output attribute, split on spaces or commas, else nextToken
	// throws; a type ending in "number" makes a number column, anything else char.
	StringTokenizer sToken = new StringTokenizer(attrTypes," ,");
	for (int i = 0; i < outputattrs.size(); ++i) {
	    String attr = (String) outputattrs.get(i);
	    String attrType = sToken.nextToken();
	    if (attrType.endsWith("number"))
		rel = rel + attr + " number,";
	    else
		rel = rel + attr + " char,";
	}
	rel = rel.substring(0,rel.length()-1);
	// get all the tuples in proper order (according to our list)
	int tupleIndex = 0;
	// Each tuple must have exactly numberAttrs values; e.g. 3 attributes and 2 tuples give 6
	// slots, and a longer tuple overflows the array.
	String[] tuples = new String[numberAttrs*inputs.size()];
	for (int i = 0; i < inputs.size(); ++i) {
	    ArrayList tuple = (ArrayList) inputs.get(i);
	    for (int j = 0; j < tuple.size(); ++j) {
		String value = (String) tuple.get(j);
		tuples[tupleIndex++] = value;
	    }
	}
	vec.add(PipeMethod.makeRel(inputrel,rel,numberAttrs,tuples));
	return vec;
    }

    public HashSet setAttrComingFrom(String attr) {
        // Only attributes this node outputs are recorded as coming from "S:fact" and mark the node
        // visited; others return the existing entry, possibly null.
        if (outputattrs.indexOf(attr) < 0)
            return (HashSet) attrComingFrom.get(attr);
	else {
	    this.addAttrComingFrom(attr, "S:fact");
	    visited = true;
	    return ((HashSet) attrComingFrom.get(attr));
	}
    }

    public ArrayList getSubNodes() {
        return new ArrayList();
    }

    public StatisticsInfo evaluateSizeCost() {
        return new StatisticsInfo();
    }

    public ArrayList getRecursiveNodes() {
        return new ArrayList();
    }

}
