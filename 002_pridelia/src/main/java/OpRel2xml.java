/*
 * Collects every tuple of the input relation and turns the whole relation into one DOM tree, sent
 * as the single value of one output tuple. Two control queues each supply one string: new_attr
 * names the output attribute, and group_by gives a comma-separated list of attribute names to nest
 * by. All handlers share one State under the operator's lock. Whichever event supplies the last of
 * three facts (new_attr known, grouping settled, relation ended) calls processBuffer. For grouped
 * output, buildTree partitions the tuples level by level into an XmlTree, and constructDOM then
 * walks that tree into elements under an OBJECT root.
 */
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.xerces.dom.DocumentImpl;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import pridelia.api.AttrList;
import pridelia.api.InputArg;
import pridelia.api.InputArgSet;
import pridelia.api.Lock;
import pridelia.api.Operator;
import pridelia.api.OperatorException;
import pridelia.api.OperatorState;
import pridelia.api.OutputArg;
import pridelia.api.OutputArgSet;
import pridelia.api.QueueDesc;
import pridelia.api.Transaction;
import pridelia.api.Tuple;

//doesn't create DOCTYPE.

public class OpRel2xml extends Operator {

    public OpRel2xml() { }
    public QueueDesc[] getInputs() {
	return new QueueDesc[] {new QueueDesc("in_rel", 1),
				new QueueDesc("group_by", 1),
				new QueueDesc("new_attr", 1)
				};
    }
    public QueueDesc[] getOutputs() {
	return new QueueDesc[] {new QueueDesc("out_rel", 1)};
    }
    /**
     * State starts with an empty buffer and both flags false; new_attr and group_by stay null
     * until their queues deliver.
     */
    public void on_init(Transaction t, InputArgSet in_args,
			OutputArgSet out_args) throws OperatorException {
	State s = new State();
	s.outData = out_args.getArg("out_rel");
	s.buffer = new Vector();
	s.done = false;
	s.group_by_done = false;
	Lock os = lockState(t);
	setState(t, os, s);
	unlockState(t, os);
    }
    /**
     * Tuples are only buffered here, even once the other inputs are known, because the output is
     * built from the full relation after it ends.
     */
    public void on_in_rel(Transaction t, InputArg port) {
	Lock os = lockState(t);
	State s = (State)getLockedState(t, os);
	Tuple data = (Tuple)port.getObject();
	s.buffer.add(data);
	unlockState(t, os);
    }
    public void on_in_rel_EOS(Transaction t) throws OperatorException {
	Lock os = lockState(t);
	State s = (State)getLockedState(t, os);

//	Output only once new_attr and the grouping criteria are known.
	if (s.new_attr != null && 
	    s.group_by_done) {
	    processBuffer(s, t);
	}
	// done is set even when output cannot be built yet, so a later new_attr or group_by handler
	// knows the relation is complete.
	s.done = true;
	unlockState(t, os);
    }
    /**
     * Only the first new_attr tuple is accepted; its first value, as a string, becomes the output
     * attribute name.
     */
    public void on_new_attr(Transaction t, InputArg port) 
	throws OperatorException {
	Lock os = lockState(t);
	State s = (State)getLockedState(t, os);
	if (s.new_attr == null) {
	    Tuple data = (Tuple)port.getObject();
	    s.new_attr = data.getValueAtPosition(0).toString();
//	    Output only once the grouping criteria and all input tuples have arrived.
	    if (s.group_by_done && s.done) {
	      processBuffer(s, t);
	    }
	    unlockState(t, os);
	} else {
	    throw new OperatorException("ERROR: OpRel2Xml; "
					+ "multiple input for new_attr "
					+ s.new_attr);
	}
    }
    public void on_new_attr_EOS(Transaction t) {
    }
    public void on_group_by(Transaction t, InputArg port) 
	throws OperatorException {
	Lock os = lockState(t);
	State s = (State)getLockedState(t, os);
	if (s.group_by_done == true) 
	    throw new OperatorException("Multiple grouping criteria.");
	s.group_by_done = true;
	Tuple data = (Tuple)port.getObject();
	s.group_by = data.getValueAtPosition(0).toString().trim();
	// A blank or all-space list becomes null, which later selects the flat output of
	// processBuffer2 instead of grouping.
	if (s.group_by.length() == 0)  s.group_by = null;

//	Output only once new_attr and all input tuples have arrived.
	if (s.new_attr != null && 
	    s.done) {
	    processBuffer(s, t);
	}
	
	unlockState(t, os);
    }
    /**
     * If the group_by queue ends without any value, grouping is switched off; like the other
     * triggers, this one outputs only once new_attr is known and the relation has ended.
     */
    public void on_group_by_EOS(Transaction t) throws OperatorException {
	Lock os = lockState(t);
	State s = (State)getLockedState(t, os);
	if (s.group_by_done == false) {
	    s.group_by_done = true;
	    s.group_by = null;
	    if (s.new_attr != null && s.done)
		processBuffer(s, t);
	}
	unlockState(t, os);
    }
    public void on_final(Transaction t) throws OperatorException { 
	Lock os = lockState(t);
	State s = (State)getLockedState(t, os);
	s.outData.putEOS(t);
	unlockState(t, os);
    }

    void processBuffer(State s, Transaction t) throws OperatorException {
        // An empty relation produces no output tuple; on_final still sends EOS.
        if (s.buffer.size() == 0)  return;
	if (s.group_by == null) {
	    processBuffer2(s, t);
	    return;
	}
	
	AttrList attr = ((Tuple)s.buffer.elementAt(0)).getAttrList();
	String names[] = attr.nameList();
	boolean noGroup = false;

	if (s.group_by.trim().equals(""))  noGroup = true;
	
	// Names are split on commas and trimmed. For "city, year", groupBy becomes [city, year] and
	// groupByPos holds their positions in the first tuple's schema, so all tuples are taken to
	// share that schema.
	StringTokenizer st = new StringTokenizer(s.group_by, ",");
	int temp = st.countTokens();
	if (noGroup) temp = 0;
	int groupByPos[] = new int[temp];
	Vector groupBy = new Vector();
	String n;
	int pos, loop = 0;
	while (st.hasMoreTokens() && !noGroup) {
	    n = st.nextToken().trim();
	    groupBy.add(n);
	    pos = attr.findPosition(n);
	    if (pos == -1)
		throw new OperatorException("ERROR:OpRel2Xml;The attribute "
					     +n+" does not exist!!!");
	    groupByPos[loop++] = pos;
	}

	// The remaining attributes, in schema order, become the columns of each ROW; with schema
	// (name, city, year) and the list above, only name at position 0 remains.
	int notgroupByTemp = attr.size() - temp;
	Vector notgroupBy = new Vector();
	int notgroupByPos[] = new int[notgroupByTemp];

	int j=0;
	for (int i=0; i<names.length; i++) {
	    if (!groupBy.contains(names[i])) {
		notgroupByPos[j++] = i; // starts at zero
		notgroupBy.add(names[i]);
	    }
	}
	// The root node has an empty name and holds the whole buffer; constructDOM uses that empty
	// name to place its contents straight under OBJECT.
	XmlNode start = new XmlNode("", "", s.buffer);
	XmlTree tree = new XmlTree(start);
	buildTree(tree, groupBy, groupByPos, 0);

	Document doc = new DocumentImpl();
	String topName = "OBJECT";
	Element topNode = doc.createElement(topName);
	// For the example the result is OBJECT > city (text Paris) > year (text 2001) > ROW > name,
	// each group element holding its value as a text node before its child elements.
	constructDOM(doc, topNode, tree, notgroupBy, notgroupByPos);
	doOutput(s, t, topNode);
    }

    /**
     * Wraps the DOM in a one-attribute tuple whose attribute list string is the new_attr name
     * followed by dom, e.g. "doc dom"; if the AttrList constructor rejects it, an
     * OperatorException is thrown.
     */
    void doOutput(State s, Transaction t, Object dom)
	throws OperatorException {
        Tuple out = null;
	String attrName = s.new_attr+" "+"dom";
	AttrList attr = null;
	try { attr = new AttrList(attrName); } 
	catch(Exception e) {
	    throw new OperatorException("Bad attribute list: " + attrName);
	}
	out = new Tuple(attr);
	Object[] data = new Object[1];
	data[0] = dom;
	out.setValues(data);
    	s.outData.putObject(t, out);
    }

    /**
     * Recursively partitions a node's tuples by the toString of the grouping attribute for this
     * level, making one child per distinct value, then descends until every grouping attribute is
     * used. For tuples (A,1),(A,2),(B,3) grouped on the first column, the children are A with two
     * tuples and B with one. Tuples keep buffer order within a group, but child order follows
     * Hashtable key enumeration, not input order.
     */
    void buildTree(XmlTree tree, Vector groupBy, 
		   int groupByPos[], int level) {
	if (level>=groupBy.size()) return;
	Vector child = tree.getParentRelation();
	Hashtable hash = new Hashtable();
	Tuple t;
	Vector lst;
	String val;
	for (int i=0; i<child.size(); i++) {
	    t = (Tuple)child.elementAt(i);
	    val = t.getValueAtPosition(groupByPos[level]).toString();
	    lst = (Vector)hash.get(val);
	    if (lst == null) {
		lst = new Vector();
		lst.add(t);
		hash.put(val, lst);
	    } else {
		lst.add(t);
	    }
	}
	XmlNode n;
	XmlTree subTree;
	Vector children = new Vector();
	for (Enumeration en = hash.keys(); en.hasMoreElements(); ) {
	    val = (String)en.nextElement();
	    lst = (Vector)hash.get(val);
	    // Each child records the grouping attribute name, its value and the tuples sharing it;
	    // these tuples become the leaf rows once the last level is built.
	    n = new XmlNode((String)groupBy.elementAt(level), val, lst);
	    subTree = new XmlTree(n);
	    children.add(subTree);
	}
	tree.addChildren(children);
	int nextlev = level + 1;
	for (int i=0; i<children.size(); i++) {
	    subTree = (XmlTree)children.elementAt(i);
	    buildTree(subTree, groupBy, groupByPos, nextlev);
	}
    }

    /**
     * Walks the tree depth first. A named node becomes an element named after its grouping
     * attribute, with the value as text. A node without children gets one ROW per tuple through
     * constructFinalNode.
     */
    Element constructDOM(Document doc, Element parent, 
					    XmlTree tree, 
					    Vector children, 
					    int childrenPos[]) {
	String name = tree.getParentName();
	Element el = null;
	if (!name.equals("")) {
	    el = doc.createElement(name);
	    el.appendChild(doc.createTextNode(tree.getParentValue()));
	    parent.appendChild(el);
	} else {
	    el = parent;
	}
	if ( tree.children != null ) {
	    Vector v = tree.children;
	    for (int i=0; i<v.size(); i++) {
		el.appendChild(constructDOM(doc, el, 
					    (XmlTree)v.elementAt(i), 
					    children, 
					    childrenPos));
	    }
	    return el;
	} else {
	    constructFinalNode(doc, el, tree.getParentRelation(), 
			       children, childrenPos);
	    return el;
	}
    }

    /**
     * Appends one ROW per tuple to top, with one child element per listed column, named after the
     * column and holding the value's toString; children and childrenPos must match in length and
     * order.
     */
    void constructFinalNode(Document doc, Element top, Vector childRel, 
			    Vector children, int childrenPos[]) {
	Element rowEl;
	for (int i=0; i<childRel.size(); i++) {
	    Tuple t = (Tuple)childRel.elementAt(i);
	    rowEl = doc.createElement("ROW");
	    for (int j=0; j<childrenPos.length; j++) {
		String n = (String)children.elementAt(j);
		Element el = doc.createElement(n);
		rowEl.appendChild(el);
		el.appendChild
		    (doc.createTextNode
		     (t.getValueAtPosition(childrenPos[j])
		      .toString()));
	    }
	    top.appendChild(rowEl);
	}
    }

    /**
     * With no grouping, every attribute in schema order becomes a column, and all ROW elements sit
     * directly under OBJECT.
     */
    void processBuffer2(State s, Transaction t) throws OperatorException {
	// no grouping: all tuples become ROW elements under one node
	AttrList attr = ((Tuple)s.buffer.elementAt(0)).getAttrList();
	String names[] = attr.nameList();
	int nameTemp = 0;
	Vector notgroupBy = new Vector();
	int notgroupByPos[] = new int[attr.size()];

	for (int i=0; i<names.length; i++) {
	    notgroupByPos[nameTemp++] = i;
	    notgroupBy.add(names[i]);
	}

	Document doc = new DocumentImpl();
	String topName = "OBJECT";
	Element topNode = doc.createElement(topName);
	constructFinalNode(doc, topNode, s.buffer, notgroupBy, notgroupByPos);
	doOutput(s, t, topNode);
    }

    // ---------------------------------------------------------------
    // State

    private class State implements OperatorState {
	/**
	 * Output queue handle, used for the data tuple and for the EOS sent by on_final.
	 */
	public OutputArg outData;
	/**
	 * Every input tuple in arrival order, held until the output is built.
	 */
	public Vector buffer;
	public String new_attr;
	/**
	 * Comma-separated grouping names; null means flat output.
	 */
	public String group_by;
	/**
	 * True once a grouping list or the group_by EOS has been seen.
	 */
	public boolean group_by_done;
	/**
	 * True once in_rel has ended.
	 */
	public boolean done;
    }
}
