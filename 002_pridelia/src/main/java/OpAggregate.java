/*
 * Computes one aggregate row over a relation stream. Every incoming tuple is buffered and also
 * collected into a Relation. The operator then waits for three single-tuple parameters and for end
 * of input: the function call text, the name of the relation column and the name of the result
 * column. Whichever handler completes that set resolves the named static function by reflection
 * and calls it with one ArrayList per argument attribute. It then emits one tuple holding the
 * collected relation and the formatted result, followed by EOS. All progress lives in the locked
 * State, so the parameters and the EOS may arrive in any order.
 */
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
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
import pridelia.api.Relation;
import pridelia.api.Transaction;
import pridelia.api.Tuple;

public class OpAggregate extends Operator {

    /**
     * Each queue name matches one on_ handler below, so func_call is served by on_func_call and so
     * on.
     */
    public QueueDesc[] getInputs() {
	QueueDesc queues[] = new QueueDesc[4];
	queues[0] = new QueueDesc("in_rel", 1);
	queues[1] = new QueueDesc("func_call", 1);
	queues[2] = new QueueDesc("rel_attr", 1);
	queues[3] = new QueueDesc("new_attr", 1);
	return queues;
    }

    public QueueDesc[] getOutputs() {
	QueueDesc queues[] = new QueueDesc[1];
	queues[0] = new QueueDesc("out_rel", 1);
	return queues;
    }

    public void on_init(Transaction tr, InputArgSet iargs, OutputArgSet oargs)
	throws OperatorException {
	// The three parameter fields start null and are filled once by their handlers; done stays
	// false until the in_rel EOS arrives.
	State s = new OpAggregate.State();
	s.outData = oargs.getArg("out_rel");
	// This is our own buffer
	s.buffer = new ArrayList();
	s.done = false;
	s.outRel = new Relation("Aggregate");
	Lock l = lockState(tr);
	setState(tr, l, s);
	unlockState(tr, l);
    }

    /**
     * Every tuple goes into outRel, which becomes the relation value of the output row, and into
     * the buffer that supplies the function arguments.
     */
    public void on_in_rel(Transaction tr, InputArg data) {
	Lock l=lockState(tr);
	OpAggregate.State s = (OpAggregate.State) getLockedState(tr,l);
	Tuple ts = (Tuple) data.getObject();
	s.outRel.addTupleAndAttr(ts);
	s.buffer.add(ts);
	unlockState(tr,l);
    }

    /**
     * If a parameter is still missing, only done is set; the handler of the last parameter to
     * arrive then runs the processing, so output and EOS are produced once whatever the arrival
     * order.
     */
    public void on_in_rel_EOS(Transaction tr)
	throws OperatorException {
	Lock l = lockState(tr);
	OpAggregate.State s = (OpAggregate.State) getLockedState(tr,l);
	// Buffer is now full with data
	if ((s.func_call != null) && (s.new_attr != null) && (s.rel_attr != null)) {
	    // Got everything... process me baby!
	    processBuffer(s,tr);
	    s.outData.putEOS(tr);
	}
	s.done = true;
	unlockState(tr,l);
    }


    public void on_func_call(Transaction tr, InputArg data)
	throws OperatorException {
	Lock l = lockState(tr);
	OpAggregate.State s = (OpAggregate.State) getLockedState(tr,l);
	Tuple ts = (Tuple) data.getObject();
	// A second tuple on this queue throws, so the parameter is always the first value of a single
	// tuple.
	if (s.func_call == null) {
	    s.func_call = ts.getValueAtPosition(0).toString();
	    if ((s.new_attr != null) && (s.rel_attr != null) && s.done) {
		// Got everything... process me baby!
		processBuffer(s,tr);
		s.outData.putEOS(tr);
	    }
	} else {
	    throw new OperatorException("ERROR: OpAggregate; multiple input for func_call "+s.func_call);
	}
	unlockState(tr,l);
    }

    public void on_func_call_EOS(Transaction tr)  {
    }

    public void on_new_attr(Transaction tr, InputArg data)
	throws OperatorException {
	Lock l = lockState(tr);
	OpAggregate.State s = (OpAggregate.State) getLockedState(tr,l);
       	Tuple ts = (Tuple) data.getObject();
	if (s.new_attr == null) {
	    s.new_attr = ts.getValueAtPosition(0).toString();
	    if ((s.func_call != null) && (s.rel_attr != null) && s.done) {
		// Got everything... process me baby!
		processBuffer(s,tr);
		s.outData.putEOS(tr);
	    }
	} else {
	    throw new OperatorException("ERROR: OpAggregate; multiple input for new_attr "+s.new_attr);
	}
	unlockState(tr,l);
    }

    public void on_new_attr_EOS(Transaction tr) {
    }

    public void on_rel_attr(Transaction tr, InputArg data)
	throws OperatorException {
	Lock l = lockState(tr);
	OpAggregate.State s = (OpAggregate.State) getLockedState(tr,l);
       	Tuple ts = (Tuple) data.getObject();
	if (s.rel_attr == null) {
	    s.rel_attr = ts.getValueAtPosition(0).toString();
	    if ((s.func_call != null) && (s.new_attr != null) && s.done) {
		// Got everything... process me baby!
		processBuffer(s,tr);
		s.outData.putEOS(tr);
	    }
	} else {
	    throw new OperatorException("ERROR: OpAggregate; multiple input for rel_attr "+s.rel_attr);
	}
	unlockState(tr,l);
    }

    public void on_rel_attr_EOS(Transaction tr) {
    }

    /**
     * Parses func_call, resolves the method and builds the two-column output schema, taking column
     * positions from the first buffered tuple tin.
     */
    void initState(OpAggregate.State s,Tuple tin) throws OperatorException {
	// Build the function and argument information
	int ob = s.func_call.indexOf("(");
	int cb = s.func_call.indexOf(")");
	// Only the first '(' and the first ')' are used; for "Stats.sum(price, qty)" cl is
	// "Stats.sum", cls is "Stats", func is "sum" and args is "price, qty".
	if ((ob < 0) || (cb < 0)) {
	    throw new OperatorException("ERROR: OpAggregate; function call not correct "+s.func_call);
	}
	String cl = s.func_call.substring(0,ob);
	int ps = cl.lastIndexOf(".");
	// With no dot, or a dot at position 0, the class defaults to Functions, so "max(x)" resolves
	// Functions.max.
	String cls = (ps > 0) ? cl.substring(0,ps) : "Functions";
	String func = (ps > 0) ? cl.substring(ps+1,cl.length()) : cl.substring(0,cl.length());
	String args = s.func_call.substring(ob+1,cb).trim();

	if (args.length() == 0) {
	    // The function takes no arguments
	    s.func_vals = null;
	    try {
		Class cls_obj = Class.forName(cls);
		// A null parameter list makes getMethod look up a public method that takes no parameters.
		s.the_func = cls_obj.getMethod(func,null);
	    } catch (Exception e) {
		e.printStackTrace();
		throw new OperatorException("ERROR:OpAggregate: "+e.toString());
	    }
	} else {
	    // Build the function name and the function arguments
	    StringTokenizer st = new StringTokenizer(args,",");
	    s.func_vals = new int[st.countTokens()];
	    AttrList atin = tin.getAttrList();
	    int ai=0;
	    while (st.hasMoreTokens()) {
		args = st.nextToken().trim();
		// Argument names become column positions in tin's attribute list, so all buffered tuples
		// are read with that layout; an unknown name fails before any reflection.
		int p = atin.findPosition(args);
		if (p == -1) {
		    throw new OperatorException("ERROR:OpAggregate: The attribute "+args+" does not exist.");
		}
		s.func_vals[ai++] = p;
	    }
	    // Get the function 
	    try {
		Class cls_obj = Class.forName(cls);
		Class fargs[];
		ai=0;
		fargs = new Class[s.func_vals.length];
		while (ai < fargs.length) {
		    // Each argument is passed as one ArrayList, so the method must declare exactly that
		    // many ArrayList parameters; the ArrayList class object is loaded once and cached in
		    // the static field.
		    fargs[ai++] = OpAggregate.arrayListClass != null ? 
			OpAggregate.arrayListClass : 
			(OpAggregate.arrayListClass = OpAggregate.loadClass("java.util.ArrayList"));
		}
		s.the_func = cls_obj.getMethod(func,fargs);
	    } catch (Exception e) {
		e.printStackTrace();
		throw new OperatorException("ERROR:OpAggregate: "+e.toString());
	    }
	}
	// Build the output attribute list
	Vector va = new Vector();
	try {
	    va.add(new Attr(s.rel_attr,3));
	} catch (Exception e) {
	    throw new OperatorException("Could not create attribute type REL");
	}
	// Figure out what the function returns
	Class rc = s.the_func.getReturnType();
	String rcn = rc.getName();
	int type;
	if (rcn.equals("java.lang.String")) {
	    type = 0;
	} else if (rcn.equals("int")) {
	    type = 1;
	} else if (rcn.equals("double")) {
	    type = 1;
	} else if (Number.class.isAssignableFrom(rc)) {
	    type = 1;
	} else if (rcn.equals("java.util.Date")) {
	    type = 2;
	} else {
	    throw new OperatorException("Unacceptable function return type ["+rcn+"]");
	}

	try {
	    va.add(new Attr(s.new_attr,type));
	} catch (Exception e) {
	    throw new OperatorException("Could not create attribute type "+type);
	}
	try {
	    s.attr = new AttrList(va);
	} catch (Exception e) {
	    throw new OperatorException("Bad attribute list "+va);
	}

    }

    /**
     * The function is resolved from the first buffered tuple, so an empty buffer gives no tuple.
     * For each named argument, one list collects that attribute's value from every tuple, in
     * arrival order.
     */
    void processBuffer(OpAggregate.State s, Transaction tr) throws OperatorException {
	// With no buffered tuples initState never runs and no row is emitted, though the caller still
	// sends EOS.
	if (s.buffer.isEmpty()) {
	    return;
	}
	// The function and output attributes are set up from the first row of data
	ArrayList[] args = null;
	Object[] values = s.buffer.toArray();
	// Collect the function arguments from each tuple in the buffer
	for (int i=0; i < values.length; i++) {
	    Tuple tp =(Tuple) values[i];
	    // The schema and method are resolved on the first tuple only, and args stays null for a
	    // function with no arguments.
	    if (i == 0) {
		initState(s,tp);
		if (s.func_vals != null) {
		    args = new ArrayList[s.func_vals.length];
		    for (int j=0; j < args.length; j++) args[j] = new ArrayList();
		}
	    }
	    if (s.func_vals != null) {
		// We do have arguments
		Object o;
		for (int j=0; j < args.length; j++) {
		    o = tp.getValueAtPosition(s.func_vals[j]);
		    args[j].add(o);
		}
	    } 
	}
	try {
	    Tuple out = new Tuple(s.attr);
	    out.setValue(s.rel_attr,s.outRel);
	    // invoke receives null as its target, so the method must be static; the ArrayList array
	    // serves as the argument array, one list per parameter.
	    Object d = (s.the_func.invoke(null,args));
	    String outv = "";
	    if (d instanceof Date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime((Date) d);
		//Date format mm-dd-yyyy
		int m = cal.get(Calendar.MONTH)+1;
		int dd = cal.get(Calendar.DATE);
		outv += (m < 10) ? "0" : "";
		outv += m + "-";
		outv += (dd < 10) ? "0" : "";
		outv += dd + "-" + cal.get(Calendar.YEAR);
	    } else {
		// Other results use their string form, so an Integer 42 becomes "42".
		outv += "" + d;
	    }
	    out.setValue(s.new_attr,outv);
	    s.outData.putObject(tr,out);
	} catch (Exception e) {
	    e.printStackTrace();
	    throw new OperatorException("Invocation failed ["+e.toString()+"]");
	}
    }

    public void on_final(Transaction tr)
	throws OperatorException {
    }

    /**
     * Per-operator state kept by the framework; the handlers read and write it only between
     * lockState and unlockState.
     */
    private class State implements OperatorState {
	public OutputArg outData;
	public AttrList attr;
	public String new_attr;
	public String rel_attr;
	public String func_call;
	public Method the_func;
	public int[] func_vals;
	public ArrayList buffer;
	public boolean done;
	public Relation outRel;
    }

    /**
     * Lazily filled cache of the ArrayList class, shared by all instances.
     */
    static Class arrayListClass = null;

    /**
     * A missing class is turned into an unchecked NoClassDefFoundError.
     */
    static Class loadClass(String c) {
	Class newClass = null;
	try {
	    newClass = Class.forName(c);
	} catch (java.lang.ClassNotFoundException e) {
	    throw new java.lang.NoClassDefFoundError(e.getMessage());
	}
	return newClass;
    }

}
