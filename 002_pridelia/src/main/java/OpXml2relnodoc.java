import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import pridelia.api.Attr;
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

/**
 * Operator to convert a descriptor of an XML structure to be a relation.
 * If there are multiple occurrences of a structure in the XML document, each occurrence will induce multiple tuples but still follow the normal relational semantic.
 * <p>
 * Input: <br>
 * <ul>
 * <li> in_rel: single input that can contain an XML column
 * <li> xml_attr: the attribute that contains an xml data inside.
 * <li> struct_name: the top level structure of the xml document (e.g. author), which could be a recursive structure.
 * <li> tag_attr: a attribute within a structure that represents the collocation structure (e.g. id).
 * </ul>
 * Output: <br>
 * <ul>
 * <li> output: relation representing the xml document
 * </ul>
 * <p>
 * Example:<br>
 * <author><br>
 * <id>1</id><br>
 * <paper><br>
 * &nbsp;&nbsp;<title>ggg</title><br>
 * &nbsp;&nbsp;<author><br>
 * &nbsp;&nbsp;&nbsp;&nbsp;<id>2</id><br>
 * &nbsp;&nbsp;&nbsp;&nbsp;<paper><br>
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<title>eee</title><br>
 * &nbsp;&nbsp;&nbsp;&nbsp;</paper><br>
 * &nbsp;&nbsp;</author><br>
 * </paper><br>
 * <paper><br>
 * &nbsp;&nbsp;<title>ggg</title><br>
 * &nbsp;&nbsp;<author><br>
 * &nbsp;&nbsp;&nbsp;&nbsp;<id>3</id><br>
 * &nbsp;&nbsp;</author><br>
 * </paper><br>
 * </author><br>
 * The resulting output of the relation is: <br>
 * 1 ggg 2 eee <br>
 * 1 ggg 3 <br>
 *
 */

public class OpXml2relnodoc extends Operator {
	/**
	 * Shared by every instance of this class and never reset, so values keep growing across
	 * operators and runs.
	 */
	static int UNIQUE_TAG = 0; //TODO: replace it

	/**
	 * Shared counter behind getUniqueID; ids keep increasing across all tuples and all instances,
	 * so each generated value is distinct within the process.
	 */
	static int UNIQUE_ID = 0;
	/**
	 * Operator's state
	 */
	private class State implements OperatorState {
		public OutputArg outData; //outging queue
		public AttrList attr;     //result attr
		public Vector new_attrs;  //result column names
		public int attr_pos;      //xml attribute position
		public ArrayList buffer;  //store incoming buffer
		public String xml_attr;   //Input Parameter Value xml_attr
		public String struct_name;//Input Parameter Value struct_name
		public String tag_attr;   //Input Parameter Value tag_attr
		/**
		 * Set false after every in_rel tuple, including buffered ones, but nothing in this class
		 * reads it.
		 */
		public boolean firstTuple;//true until the first tuple arrives
		
		/**
		 * Replaced by each call to initState, so it always holds the document of the tuple being
		 * processed.
		 */
		public Node xmlDoc; //the xml document itself
	}

	public QueueDesc[] getInputs() {
		return new QueueDesc[] {
				new QueueDesc("in_rel", 1),
				new QueueDesc("xml_attr", 1),
				new QueueDesc("struct_name", 1),
				new QueueDesc("tag_attr", 1)
				};
	}

	public QueueDesc[] getOutputs() {
		return new QueueDesc[] {
				new QueueDesc("out_rel", 1)
				};
	}

	/**
	 * Initializes the input and output queues.
	 *
	 */
	public void on_init(Transaction transaction, InputArgSet in, OutputArgSet out) throws OperatorException {
		State state = new State();
		state.new_attrs=null; 
		state.outData = out.getArg("out_rel");
		state.buffer=new ArrayList();
		state.firstTuple=true;
		state.xmlDoc=null;
		// Lock held only while the state is installed; every handler takes it again before
		// touching state.
		Lock lock = lockState(transaction);
		setState(transaction, lock, state);
		unlockState(transaction, lock);
	}
	
	/**
	 * Receives a tuple from the input queue. 
	 */
	public void on_in_rel(Transaction transaction, InputArg arg) throws OperatorException {
		Lock lock=lockState(transaction);
		State state=(State)getLockedState(transaction,lock);
		Tuple tuple=(Tuple)arg.getObject();
		// Tuples arriving before all three parameters are buffered; processBuffer replays them
		// once the last parameter arrives.
		if(state.xml_attr==null || state.struct_name==null || state.tag_attr==null) //must receive all params before doing anything
			state.buffer.add(tuple);
		else 
			try {processTuple(state, transaction, tuple);} catch(OperatorException oe) {unlockState(transaction,lock); throw oe;}
		state.firstTuple=false;
		unlockState(transaction, lock);
	}

	/**
	 * Receives EOS from the input queue. 
	 */
	public void on_in_rel_EOS(Transaction transaction) {
		//EOS is sent from on_final
	}
	
	/**
	 * Receives a xml_attr parameter from the input queue.
	 */
	public void on_xml_attr(Transaction transaction, InputArg arg) throws OperatorException {
		Lock lock=lockState(transaction);
		State state=(State)getLockedState(transaction,lock);
		// Each parameter queue may deliver only one value; a second one raises an error after the
		// lock is released.
		if(state.xml_attr==null) {
			Tuple t=(Tuple)arg.getObject();
			state.xml_attr=t.getValueAtPosition(0).toString();
			// Only the handler that supplies the last missing parameter flushes the buffer, so the
			// buffer is replayed exactly once.
			if(state.struct_name!=null&&state.tag_attr!=null) //must receive all params before doing anything
			  try {processBuffer(state, transaction);} catch(OperatorException oe) {unlockState(transaction,lock); throw oe;}
		} else {
			// Unlock happens before the throw because the trailing unlock is skipped on this path.
			unlockState(transaction,lock); throw new OperatorException("ERROR: OpXml2rel; multiple input for xml_attr");
		}
		unlockState(transaction, lock);
	}
	
	/**
	 * Receives EOS from the xml_attr input queue. 
	 */
	public void on_xml_attr_EOS(Transaction transaction) {
	}

	/**
	 * Receives a struct_name parameter from the input queue.
	 */
	public void on_struct_name(Transaction transaction, InputArg arg) throws OperatorException {
		Lock lock=lockState(transaction);
		State state=(State)getLockedState(transaction,lock);
		if(state.struct_name==null) {
			Tuple t=(Tuple)arg.getObject();
			state.struct_name=t.getValueAtPosition(0).toString();
			if(state.xml_attr!=null&&state.tag_attr!=null) //must receive all params before doing anything
				try{processBuffer(state, transaction);} 
			catch(OperatorException oe) {unlockState(transaction,lock); throw oe;}
		} else {
			unlockState(transaction,lock); throw new OperatorException("ERROR: OpXml2rel; multiple input for struct_name");
		}
		unlockState(transaction, lock);
	}

	/**
	 * Receives EOS from the struct_name input queue. 
	 */
	public void on_struct_name_EOS(Transaction transaction) {
	}

	/**
	 * Receives a tag_attr parameter from the input queue.
	 */
	public void on_tag_attr(Transaction transaction, InputArg arg) throws OperatorException {
		Lock lock=lockState(transaction);
		State state=(State)getLockedState(transaction,lock);
		if(state.tag_attr==null) {
			Tuple t=(Tuple)arg.getObject();
			state.tag_attr=t.getValueAtPosition(0).toString();
			if(state.xml_attr!=null&&state.struct_name!=null) //must receive all params before doing anything
				try{processBuffer(state, transaction);} 
			catch(OperatorException oe) {unlockState(transaction,lock); throw oe;}
		} else {
			unlockState(transaction,lock); throw new OperatorException("ERROR: OpXml2rel; multiple input for tag_attr");
		}
		unlockState(transaction, lock);
	}

	/**
	 * Receives EOS from the tag_attr input queue. 
	 */
	public void on_tag_attr_EOS(Transaction transaction) {
	}
	
	/**
	 * Sets the attribute list for tuple.
	 */
	boolean initState(State state, Tuple tuple) throws OperatorException {
		AttrList al=tuple.getAttrList();
		int pos=al.findPosition(state.xml_attr);
		
		// Raised when xml_attr is not a column of the incoming relation.
		if (pos == -1)
			throw new OperatorException("ERROR:OpXml2rel;The attribute " + state.xml_attr + " does not exist!!!");
		
		state.attr_pos=pos;

		// Never true, because pos == -1 has already thrown above.
		if(state.attr_pos==-1) {
			throw new OperatorException("ERROR: OpXml2rel; the xml attribute "+state.xml_attr+
										" does not exist in the relation "+ al.toString());
		}

		//process tuple:
		Vector vd = new Vector();
		Attr[] attrs = al.getAttrs();
		// OpXml2rel keeps the input's other attributes ahead of the XML columns.
		if(keepInputAttrs())
			for(int i=0;i<attrs.length;i++) if(i!=pos) vd.add(attrs[i]);

		// The column may hold a parsed DOM node or XML text; any other type is rejected.
		Object attrVal=tuple.getValueAtPosition(state.attr_pos);
		if(attrVal instanceof Node) {
			state.xmlDoc=(Node)attrVal;
		}
		else if(attrVal instanceof String) {
			DocumentBuilderFactory factory;
			DocumentBuilder builder;
			factory=DocumentBuilderFactory.newInstance();
			try {
				// do not resolve external entities or DTDs
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				builder=factory.newDocumentBuilder();
				StringReader sr=new StringReader((String)attrVal);
				state.xmlDoc=builder.parse(new InputSource(sr));
			}catch(Exception e) {
				e.printStackTrace();
				throw new OperatorException("Unable to parse string as XML");
			}
		}
		else {
			throw new OperatorException("Attribute for xml2rel is neither a DOM Document or a String.  Conversion not possible.");
		}
		
		// Output columns come from the first matching structure only; later instances must use the
		// same leaf names, or their values are dropped.
		Vector substructs=DOMPridelia.findSubstruct(state.xmlDoc, state.struct_name);
		// Returning false makes processTuple skip this tuple silently, after logging.
		if(substructs.size()==0) { //TODO: suspend processing if structure not found? 
			log(0, "ERROR: OpXml2rel; No such structure is available: " + state.struct_name);
			return false;
		}
		
		// Each name found becomes a column; type code 0 is used for every column, which the error
		// message calls CHAR.
		Vector v1=DOMPridelia.findAllNames((Node)substructs.elementAt(0), ""); //find all columns
		//add columns as attributes
		Iterator descIterator=v1.iterator(); 
		state.new_attrs=new Vector();
		while(descIterator.hasNext()) {
			String desc=(String)descIterator.next();
			try {
				vd.add(new Attr(desc, 0));
			}
			catch(Exception e) {
				throw new OperatorException(e,"Unable to create CHAR type.");
			}
			state.new_attrs.add(desc);
		}
		try {
			state.attr = new AttrList(vd);
		}
		catch(Exception e) {
			throw new OperatorException("Bad attribute list: " + vd);
		}
		
		return true;
	}
	
	/**
	 *  Process a tuple and transforms it into one or more (in case of recursive structure) using the rel semantic.
	 */
	void processTuple(State state, Transaction transaction, Tuple tuple) throws OperatorException {
		// Schema is rebuilt per tuple, so tuples whose documents differ in shape produce output
		// with differing attribute lists.
		if (!initState(state, tuple)) // creates the new attributes from this tuple's document
			return; //the structure is not in the xml document.
		Node doc = state.xmlDoc;
			
		Vector structs=DOMPridelia.findSubstruct(doc, state.struct_name); //instances of top-level
		// Cannot normally fire, since initState already returned false for the same document and
		// name.
		if(structs.size()==0) { //TODO: suspend instead: 
		    throw new OperatorException("ERROR: OpXml2rel; No such structure is available: " + state.struct_name);
		}
		
		Vector rels=new Vector(); //collect all instances of the top-level structure
	    // Rows from every top-level instance are concatenated; no row links back to its instance.
	    for(int i=0;i<structs.size();i++)
	      rels.addAll(constructTuples(state, (Node)structs.elementAt(i), "", new Vector()));

		//add to output queue
		for(int i=0;i<rels.size();i++) {
			Tuple tp=new Tuple(state.attr);
			// The input values other than the XML one come first when keepInputAttrs() is true (k
			// of them); the XML-derived columns follow.
			Object[] vals=tuple.getValues();
			Object[] vls =new Object[state.attr.size()];
			int k=0;
			if(keepInputAttrs())
				for(int j=0;j<vals.length;j++) if(j!=state.attr_pos) vls[k++]=vals[j];
			String[] resTuple=(String[])rels.elementAt(i);
			for(int j=0;j<state.new_attrs.size();j++) {
				vls[k+j]=resTuple[j];
				// Missing or empty fields become a single space, so no output value is null or
				// empty.
				if(vls[k+j]==null || vls[k+j].toString().length()<1) vls[k+j]=new String(" "); //TODO: think about null!!!
			}
		    tp.setValues(vls);
		    state.outData.putObject(transaction, tp);
		}
	}
	
	/**
	 * Transforms a structure to a vector of String vectors that represent a relation 
	 */
	Vector constructTuples(State state, Node currentSubDoc, String parentPrefix, Vector parentRels) throws OperatorException {
		// Children are grouped by prefixed name, e.g. "paper" under "author" gives key "paper",
		// and "title" inside it gives "paper_title".
		HashMap groups=groupByName(DOMPridelia.findAllDirectSubstruct(currentSubDoc), parentPrefix);
		Iterator it=groups.entrySet().iterator();
	    while(it.hasNext()) {
	    	Map.Entry entry=(Map.Entry)it.next();
	    	Vector v=((Vector)entry.getValue());
	    	Vector resultRels=new Vector();
	    	for(int j=0;j<v.size();j++) {
	    		Node tempDoc=(Node)v.elementAt(j);
	    		// Recursion uses the ancestor's rows as its base, so each child's rows extend
	    		// rather than replace the rows built so far.
	    		Vector tempRels=constructTuples(state, tempDoc, parentPrefix+tempDoc.getNodeName()+"_", parentRels);
	    		if (tempDoc.getFirstChild()!=null) {
	    			String str=tempDoc.getFirstChild().getNodeValue(); //leaf field as attribute
	    			// A child whose first node carries no text (an element or whitespace) gets a
	    			// generated id, e.g. key "paper_author" gives "author#7".
	    			if(str==null||str.trim().equals(""))
	    			{
	    				String key=(String)entry.getKey();
	    				int dotpos=key.lastIndexOf("_");
	    				String tempkey=key.substring(dotpos+1);
	    				// As in the text branch, names absent from the column list are skipped.
	    				int col_p=this.findPosition(state.new_attrs, key);
	    				if(col_p!=-1) tempRels=addValue(state, tempRels, tempkey+"#"+this.getUniqueID(), col_p);
	    			}
		    		else
		    		{
		    			int col_p=this.findPosition(state.new_attrs, (String)entry.getKey());
		    			// Leaf names absent from the column list, e.g. fields not present in the
		    			// first structure, are skipped.
		    			if(col_p!=-1) tempRels=addValue(state, tempRels, str, col_p);
		    		}
	    		}
	    		
	    		
	    		resultRels.addAll(tempRels);
	    	}
	    	// A group that yields no rows leaves parentRels unchanged; otherwise the next group
	    	// builds on this group's rows.
	    	if(resultRels.size()==0)
	    		continue;
	    	else
	    		parentRels=resultRels;
	    }
	    // When no child produced rows, the rows passed in are returned unchanged.
	    return parentRels;
	}

	/**
	 * Processes the buffered tuples once all parameters are initialized.
	 */
	void processBuffer(State state, Transaction transaction) throws OperatorException {
		// The buffer is copied and never cleared, so these tuples stay stored after the flush.
		Object[] o=state.buffer.toArray();
        for(int i=0;i<o.length;i++) processTuple(state, transaction, (Tuple)o[i]);
	}
	
	/**
	 * Generate a unique tag.
	 */
	 Integer getUniqueTag()
	{
		// Post-increment: the first value returned is 0.
		return new Integer(UNIQUE_TAG++);
	}
	
	/**
	 * Generate unique id used as a value of a field.
	 */
	 String getUniqueID()
	{
		// Post-increment: ids run 0, 1, 2, … as decimal strings.
		return (new Integer(UNIQUE_ID++)).toString();
	}
	
	
	/**
	 * Internal function to combine a new value with the old tuple set. 
	 */
	Vector addValue(State state, Vector rels, String value, int col_p) throws OperatorException{
		Vector res=new Vector();
		// With no existing rows, a new row holding only this value is started; otherwise the value
		// is stamped onto a copy of every row.
		if(rels.size()!=0)
		  for(int i=0;i<rels.size();i++) {
			String[] rel=(String[])rels.elementAt(i);
			String[] addrel=new String[state.new_attrs.size()];
			for(int j=0;j<addrel.length;j++) addrel[j]=rel[j];
			// A column may be filled only once per row; a repeated leaf name along one path raises
			// an error instead of overwriting.
			if(addrel[col_p]!=null) 
		      throw new OperatorException("ERRPR:OpXml2Rel; There is already a value for attribute "+
		    		  					  (String)state.new_attrs.elementAt(col_p)+
		    		  					  " The value is: "+addrel[col_p]);
			addrel[col_p]=value;
			res.add(addrel);
		  }
		else {
			String[] addrel=new String[state.new_attrs.size()];
			addrel[col_p]=value;
			res.add(addrel);
		}
		return res;
	}
	
	/**
	 * Group names of structures.
	 */
    HashMap groupByName(Vector v, String parentPrefix) {
    	HashMap map=new HashMap();
    	for(int i=0;i<v.size();i++) {
    		Node doc=(Node)v.elementAt(i);
    		String str=parentPrefix+doc.getNodeName();
    		// HashMap iteration order is unspecified, so the order in which groups are combined in
    		// constructTuples is not fixed.
    		Vector iv=(Vector)map.get(str);
    		if(iv==null) {
    			iv=new Vector();
    			map.put(str,iv);
    		}
    		iv.add(doc);
    	}
    	return map;
    }
    
    /**
     * Find the position of a column in the relation.
     */
    int findPosition(Vector columns, String colname) {
    	for(int i=0;i<columns.size();i++) {
    		String col=(String)columns.elementAt(i);
    		// Exact, case-sensitive match; the first match wins.
    		if(col.equals(colname)) return i;
    	}
    	return -1;
    }
	
	/**
	 * Whether output rows keep the input tuple's other attributes; OpXml2rel says yes.
	 */
	boolean keepInputAttrs() {
		return false;
	}

	/**
	 * Sends EOS to the output queue.
	 */
	public void on_final(Transaction transaction) throws OperatorException {
		Lock lock=lockState(transaction);
		((State)getLockedState(transaction,lock)).outData.putEOS(transaction); 
		unlockState(transaction, lock);
	}
}
