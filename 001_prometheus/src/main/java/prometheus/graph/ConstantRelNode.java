/*
 * Models a leaf of the plan tree that holds an inline constant relation as alternating attribute
 * names and values in inputs. setAttrComingFrom records a constant's value as its source, and
 * getValue reads values out of inputs. getInputRelation turns the pairs into one Pridelia
 * relation, typing each column from attrTypes. It has no children, so the base class walks stop
 * here, and most tree operations are empty.
 */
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
 * <p>Title: ConstantRelNode.java</p>
 * <p>Description: ConstantRelNode is the Logical Query Plan node
 * representing an inlined constant relation in the
 * user's query.</p>
 */
public class ConstantRelNode extends BaseNode {

    public String outputrel;
    public ArrayList outputattrs;
    public ArrayList outputTypes;

    //
    // Type of constant.
    //
    public String sourceType;

    public String inputrel = "notusedrel";
    public ArrayList inputs = new ArrayList(); // alternating attribute names and values; input values for pridelia's makeRel function

    // attribute types, tokenized when building the relation
    public String attrTypes;

    /**
     * getActualName reads it at index 2*i for output attribute i, so it holds two entries per
     * output attribute.
     */
    public ArrayList actualattrs;

    public ConstantRelNode(int op) {
        super(op);
        outputattrs = new ArrayList();
        outputTypes = new ArrayList();
        actualattrs = new ArrayList();
    }

    public void simpleReplaceChild(BaseNode oldChild,
                                   BaseNode newChild) {

    }

    public void replaceChild(BaseNode oldChild, BaseNode newChild) {
    }

    public String nodeToString() {
        return "";
    } // required by graphToString

    @Override
    public boolean hasRecursiveNode() {
        return false;
    }

    /**
     * An attribute not in outputattrs gets whatever the map already holds. For inputs [x, 5],
     * attribute x gains the source "C:5"; a value written as two double quote characters is not
     * recorded.
     */
    public HashSet setAttrComingFrom(String attr) {
        if (outputattrs.indexOf(attr) < 0)
            return (HashSet) attrComingFrom.get(attr);

        String value = getValue(attr);

        if (!value.equals("\"\""))
            addAttrComingFrom(attr, "C:" + value);


        this.visited = true;
        return (HashSet) attrComingFrom.get(attr);
    }


    /**
     * Copies the strings and lists but not stats, planNode, sourceType or attrComingFrom, which
     * keep the constructor's values in the clone.
     */
    public BaseNode Clone() {
        ConstantRelNode newConstantRelNode =
                new ConstantRelNode(super.getOp());

        newConstantRelNode.outputrel =
                new String(outputrel);
        newConstantRelNode.outputattrs =                   // newConstantRelNode and constantRelNode do not share
                aClone(outputattrs);                        // the same attribute;
        newConstantRelNode.outputTypes =
                aClone(outputTypes);
        newConstantRelNode.inputrel =
                new String(inputrel);
        newConstantRelNode.inputs =
                aClone(inputs);
        newConstantRelNode.actualattrs =
                aClone(actualattrs);
        newConstantRelNode.attrTypes =
                new String(attrTypes);
        newConstantRelNode.parent = this.parent;

        return newConstantRelNode;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("Constant ");
        sb.append(inputs);
        sb.append(" ");
        sb.append(this.hashCode());
        sb.append("\n");
        return sb.toString();
    }

    /**
     * Strips the brackets from the list's toString, so [a, b] becomes "a, b".
     */
    public String getAttrs() {
        return outputattrs.toString().substring(1,
                outputattrs.toString().length() - 1);
    }

    public String getAttrTypes() {
        return attrTypes;
    }

    public String getOutputRel() {
        return outputrel;
    }

    public void setOutputRel(String alias) {
        this.outputrel = alias;
    }


    public void getDataAccessNodes(ArrayList al) {
    }

    public void getAllRetrievedAttr(HashSet hs) {
    }

    public void getAllBoundAttr(HashSet h) {
    }

    public boolean checkBoundAttrCondition(String boundattr) {
        return false;
    }

    public void deleteSourcePlans() {
    }

    //
    // Generate Pridelia string.
    //
    public String toPridelia() {
        return "";
    }

    //
    // Generate empty relation.
    //
    Relation generateEmptyRelation() {
        // Stands in when there are no pairs: a relation with one char column and one value.
        String[] arr = {"something"};

        return PipeMethod.makeRel("notusedrel",
                "name char", 1, arr);
    }

    //
    // Get attribute value.
    //
    public String getValue(String strAttr) {
        // Scans the name positions of inputs, returns the value after the first match, and returns
        // "" when the name is missing.
        int nSize = inputs.size();
        String value = "";

        for (int i = 0; i < nSize; i = i + 2) {
            String strTemp = (String) inputs.get(i);
            String strValue = (String) inputs.get(i + 1);
            if (strTemp.equals(strAttr)) {
                value = strValue;
                return value;
            }
        }

        return value;
    }

    //
    // Generate Pridelia stuff.
    //
    public Vector getInputRelation() {
        Vector inps = new Vector();

        // wid is the number of name/value pairs, and so the number of columns and values.
        int wid = inputs.size() / 2;

        if (wid == 0) {
            inps.add(generateEmptyRelation());
            return inps;
        }

        // Collect the values and build the typed
        // attribute list for the relation.

        String[] inputstr = new String[wid];

        String attrNames = "";
        int num = 0;
        // Each pair consumes exactly one token, so attrTypes needs one token per pair; with fewer,
        // nextToken throws NoSuchElementException. With inputs [a, 1, b, x] and attrTypes
        // "number,char" the list becomes "a number, b char".
        StringTokenizer strTokenAt =
                new StringTokenizer(attrTypes, " ,");

        for (int i = 0; i < inputs.size(); i = i + 2) {
            String strTemp = (String) inputs.get(i);
            String strValue = (String) inputs.get(i + 1);

            inputstr[num++] = strValue;

            // Prometheus: form list of attribute names
            String strType = strTokenAt.nextToken();
            if (strType.endsWith("number")) {
                attrNames += strTemp + " number";
            } else {
                attrNames += strTemp + " char";
            }

            // A separator goes only between columns, never after the last one.
            if ((i + 2) < inputs.size()) attrNames += ", ";
        }

        inps.add(PipeMethod.makeRel(inputrel, attrNames, wid, inputstr));
        return inps;
    }

    /**
     * A fresh empty list makes every base-class walk treat this node as a leaf.
     */
    public ArrayList getSubNodes() {
        return new ArrayList();
    }

    @Override
    public StatisticsInfo evaluateSizeCost() {
        return new StatisticsInfo();
    }

    @Override
    public ArrayList getRecursiveNodes() {
        return new ArrayList();
    }

    @Override
    public ArrayList getActualAttrs() {
        return actualattrs;
    }

    @Override
    public String getActualName(String attrName) {
        // Output attribute i maps to actualattrs[2*i]; with outputattrs [a, b] and actualattrs [p,
        // q, r, s], b gives r, and an unknown name gives "Name not found".
        String strResult = "Name not found";

        for (int i = 0; i < outputattrs.size(); i++) {
            String strTemp = (String) outputattrs.get(i);
            if (strTemp.equals(attrName)) {
                strResult = (String) actualattrs.get(i * 2);
                break;
            } //end if
        }

        return strResult;
    }

    @Override
    public PlanNode transformNode() {
        return null;
    }
}
