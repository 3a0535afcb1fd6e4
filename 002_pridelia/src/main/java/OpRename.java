/*
 * Renames attributes of the input relation's tuples according to a single list read from the attrs
 * queue, leaving the values untouched. Tuples that arrive before that list are buffered, and the
 * list's arrival flushes them; later tuples are transformed and sent at once. initState builds the
 * new schema and a position array from the first tuple's schema, and buildNewTuple applies them to
 * each tuple, so all tuples are taken to share that schema. All handlers work on one State under
 * the operator's lock.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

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
 *  
 * This operator renames (and may copy) attributes in the set 
 * of attributes.  The values are not otherwise modified.
 * 
 */
public class OpRename extends Operator 
{

    public OpRename() { }

    public QueueDesc[] getInputs() 
    {
	return new QueueDesc[] { new QueueDesc("in_rel", 1),
				 new QueueDesc("attrs", 1)
				     };
    }

    public QueueDesc[] getOutputs() 
    {
	return new QueueDesc[] { new QueueDesc("out_rel", 1) };
    }

    public void on_init
	(Transaction t, InputArgSet in_args, OutputArgSet out_args)
	throws OperatorException 
    {
	// attr_names and attr stay null here; on_in_rel checks them to decide whether to buffer a
	// tuple and whether the mapping still needs building.
	State s = new State();
        s.outData = out_args.getArg("out_rel");
	s.buffer = new ArrayList();
	s.done = false;
	Lock os = lockState(t);
	setState(t, os, s);
	unlockState(t, os);
    }
    
    public void on_in_rel(Transaction t, InputArg port) 
	throws OperatorException
    {
	Lock os = lockState(t);
	try {
	State s = (State)getLockedState(t, os);
	Tuple data = (Tuple)port.getObject();
        
	// Until the list arrives, each tuple is held in arrival order.
	if (s.attr_names == null){
		s.buffer.add(data);

	} else {
		// The mapping is built once, from the first tuple seen after the list, when no buffered
		// tuple has already built it.
		if (s.attr == null) {
		    initState(s, data);
		}
		Tuple result = buildNewTuple(s, data);
		s.outData.putObject(t,result);
	}
	} finally {
	unlockState(t, os);
	}
    }
	
    public void on_in_rel_EOS(Transaction t) 
    {
	Lock os = lockState(t);
	State s = (State)getLockedState(t, os);
	s.done = true;
	unlockState(t, os);
    }

    /**
     * Only the first attrs tuple counts; its first value, as a string, is the rename list.
     */
    public void on_attrs(Transaction t, InputArg port) throws OperatorException 
    {
	Lock os = lockState(t);
	
	State s = (State)getLockedState(t, os);
	
	if (s.attr_names == null) 
	{
	    Tuple data = (Tuple)port.getObject();
	    s.attr_names = data.getValueAtPosition(0).toString();

	    // On arrival of the list, the buffered tuples are flushed in arrival order. A second list
	    // is rejected.
	    Object[] bufferObjs = s.buffer.toArray();
	    try {

	    for (int i = 0; i < bufferObjs.length; i++)
	    {
		Tuple currentData = (Tuple)bufferObjs[i];
			// The first buffered tuple supplies the schema for the mapping; with an empty buffer
			// this is left to on_in_rel.
			if (i == 0){
				initState(s, currentData); 
			}
			Tuple result = buildNewTuple(s, currentData);
			s.outData.putObject(t, result);
	    }
		
	    } finally {
		unlockState(t, os);
	    }
	}
	else {
	    unlockState(t, os);
	    throw new OperatorException 
		("Multiple rename criteria for " +
		 "RENAME; earlier data = [" +
		 s.attr_names + "], " +
		 "new data = [" + port.getObject() + "]");
	}
    }

    public void on_attrs_EOS(Transaction t) {
    }

    /**
     * The values are copied unchanged into the new schema; a name mapped to several new names
     * gives its value to each of them.
     */
    public Tuple buildNewTuple(State s, Tuple data)
    {

		// Example: schema (a, b, c) with list "a x, a y" gives the new schema (x, y, b, c) and
		// from [0, 0, 1, 2], so values (1, 2, 3) become (1, 1, 2, 3).
		Tuple newTuple = new Tuple(s.attr);
	
		Object[] values = data.getValues();
			
		Object[] copy = new Object[s.from.length];
	
			
		for (int i = 0; i < copy.length; i++){
				copy[i] = values [s.from[i]];
		}

		newTuple.setValues(copy);
		
		return newTuple;
    }

    /**
     * Parses the list into newold, then walks the schema in order. An attribute whose name is a
     * key is replaced by one new attribute per mapped name, and other attributes are kept. Every
     * new attribute keeps the old one's type and records its source position in from.
     */
    void initState(State s, Tuple t) throws OperatorException {
	// initializes  structures

	s.newold = new Hashtable();

	StringTokenizer st = new StringTokenizer(s.attr_names, ",");
	while (st.hasMoreTokens())
	{
	    // Each comma-separated entry must be exactly two space-separated words, old then new; an
	    // entry such as "a" or "a b c" throws.
	    String nn = st.nextToken().trim();
	    StringTokenizer st2 = new StringTokenizer(nn, " ");
	    if (st2.countTokens() != 2) {
		throw new OperatorException
		    ("ERROR:OpRename; attributes have to be " +
		     "old_name new_name" +
		     " "+nn);
	    }
	    // Both names are lowercased, while the lookup below uses each schema name as it stands, so
	    // only schema names already in lowercase match.
	    String key = st2.nextToken().trim().toLowerCase();
	    
	    // Repeating an old name adds another new name, so that attribute's value is copied into
	    // each of them.
	    ArrayList lst = (ArrayList)s.newold.get(key);
	    if (lst == null) {
		lst = new ArrayList();
		s.newold.put(key, lst);
	    }
	    lst.add(st2.nextToken().trim().toLowerCase());
	}
    // s.newold now is set up

	AttrList tmp = null;
	Vector attrs = new Vector();
	ArrayList from = new ArrayList();
	try {
	    Attr[] attn = t.getAttrList().getAttrs();
	    for (int i=0; i<attn.length; i++) {
		String nn = attn[i].getName();
		int vv = attn[i].getType();
		
		ArrayList lst = (ArrayList)s.newold.get(nn);
		if (lst != null) {
		    //rename
		    for (int j=0; j<lst.size(); j++) {
			attrs.add(new Attr(lst.get(j).toString(), vv));
			from.add(Integer.valueOf(i));
		    }
		} else {
		    //same name
		    attrs.add(new Attr(nn, vv));
		    from.add(Integer.valueOf(i));
		}
	    }
	} catch (Exception e) { 
	    throw new OperatorException
		(e, "Unexpected error while preparing " +
		 "new attribute list."); 
	}

	try {
	    // Any failure to build the AttrList is rethrown as an OperatorException that shows the
	    // attribute vector.
	    tmp = new AttrList(attrs);
	} catch (Exception e) {
	    throw new OperatorException
		("Bad attribute list: " + attrs);
	}
	s.attr = tmp;
	s.from = new int[from.size()];
	for (int i = 0; i < s.from.length; i++) {
	    s.from[i] = ((Integer)from.get(i)).intValue();
	}
    }

    public void on_final(Transaction t) throws OperatorException 
    {
	Lock os = lockState(t);
	State s = (State)getLockedState(t, os);
        s.outData.putEOS(t);
	unlockState(t, os);
    }

    // ---------------------------------------------------------------
    // State

    private class State implements OperatorState {
		public OutputArg outData;
		/**
		 * Lowercased old name mapped to the list of its new names.
		 */
		public Hashtable newold;
		/**
		 * Raw rename list; null until attrs delivers it.
		 */
		public String attr_names;
		/**
		 * Output schema; null until initState runs.
		 */
		public AttrList attr;
		public int[] from;	// for each new attribute, the position of its value
		/**
		 * Tuples received before the list arrived.
		 */
		public ArrayList buffer;
		public boolean done;
    }

}
