import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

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

/**
 * <P>
 * This operator applies a function to each tuple of the relation arriving on
 * Queue "in_rel" and sends the extended tuples to Queue "out_rel".
 * </P><P>
 * The function call arrives on Queue "func_call" in the form
 * "Class.method(arg1, arg2, ...)"; without a class name the class "Functions"
 * is used. Each argument is either the name of an attribute of the incoming
 * tuple or a literal string in single quotes. The method must be public and
 * static, is found by its name and number of parameters, and returns an
 * ArrayList of values.
 * </P><P>
 * The names of the new attributes arrive on Queue "new_attr" as a comma
 * separated list, one name per returned value, in order. Tuples that arrive
 * before both of these inputs are buffered. If the function returns null, no
 * tuple is produced.
 * </P>
 */
public class OpApply extends Operator {
	/**
	 * Per-run state. func_vals holds one entry per call argument: an Integer attribute position or
	 * a literal String.
	 */
	private class State implements OperatorState {
		public OutputArg outData;
		public AttrList attr;
		public Object[] func_vals;

		/**
		 * Holds tuples that reach in_rel before both func_call and new_attr have arrived.
		 */
		public ArrayList buffer;
		public ArrayList new_attr;
		// the function call with its actual parameters; in func_vals
		// a parameter specified as an attribute field is stored as
		// the integer position of that field in the existing
		// attribute list
		public String func_call;
		public Method the_func;

		public boolean relDone;
		/**
		 * Stays true until initState has resolved the method and argument positions.
		 */
		public boolean firstTuple;
	}


	/**
	* SERVICE METHOD: getInputs
	*/
	public QueueDesc[] getInputs() {
		QueueDesc[] inQ = new QueueDesc[3];
		inQ[0] = new QueueDesc("in_rel", 1);
		inQ[1] = new QueueDesc("func_call", 1);
		inQ[2] = new QueueDesc("new_attr", 1);
		return inQ;
	}

	/**
	* SERVICE METHOD: getOutputs
	*/
	public QueueDesc[] getOutputs() {
		QueueDesc[] outQ = new QueueDesc[1];
		outQ[0] = new QueueDesc("out_rel", 1);
		return outQ;
	}

	public void on_init(Transaction tx, InputArgSet inargs, OutputArgSet outargs) throws OperatorException {
		State s = new State();
		s.outData = outargs.getArg("out_rel");
		s.buffer = new ArrayList();
		s.func_call = null;
		s.relDone = false;
		s.new_attr = null;
		s.firstTuple = true;

		Lock l = lockState(tx);
		setState(tx, l, s);
		unlockState(tx, l);
	}

	public void on_in_rel(Transaction tx, InputArg inarg) throws OperatorException {
		Lock l = lockState(tx);
		State s = (State) getLockedState(tx, l);
		// if we have all the other parameters that we need, do it
		Tuple inTup = (Tuple) inarg.getObject();
		// A tuple is processed at once only when both func_call and new_attr are known; otherwise
		// it waits in the buffer.
		if ((s.func_call != null) && (s.new_attr != null)) {
			// if we have not been initialized, do it
			if (s.firstTuple) initState(s, inTup);

			Tuple t = processTuple(s, inTup);
			unlockState(tx, l);
			// send the tuple to the next operator
			if (t != null) {
				s.outData.putObject(tx, t);
			} 
		// otherwise, just buffer it
		} else {
			s.buffer.add(inTup);
			unlockState(tx, l);
		}
	}

	public void on_in_rel_EOS(Transaction tx) throws OperatorException { 
		Lock l = lockState(tx);
		State s = (State) getLockedState(tx, l);
		s.relDone = true;
		unlockState(tx, l);
	}

	public void on_func_call(Transaction tx, InputArg inarg) throws OperatorException {
		Lock l = lockState(tx);
		State s = (State) getLockedState(tx, l);
		// only one func_call input is accepted
		if (s.func_call == null) {
			Tuple t = (Tuple) inarg.getObject();
			// Only the first field of the tuple is read as the call text.
			s.func_call = t.getValueAtPosition(0).toString();
			// if we already have new_attr, then process the buffer
			if (s.new_attr != null) { processBuffer(s, tx); }
			unlockState(tx, l);
		} else {
			throw new OperatorException("ERROR:OpApply; multiple input for func_call");
		}
	}

	public void on_func_call_EOS(Transaction tx) { /* no op, only one fire anyway */ }

	public void on_new_attr(Transaction tx, InputArg inarg) throws OperatorException {
		Lock l = lockState(tx);
		State s = (State) getLockedState(tx, l);
		if (s.new_attr == null) {
			Tuple t = (Tuple) inarg.getObject();
			String naString = t.getValueAtPosition(0).toString();

			s.new_attr = new ArrayList();
			// StringTokenizer skips empty tokens and each name is trimmed, so " x ,, y" gives
			// ["x", "y"].
			StringTokenizer naTok = new StringTokenizer(naString, ",");
			while (naTok.hasMoreTokens()) {
				String current_naString = naTok.nextToken();
				s.new_attr.add(current_naString.trim());
			}
			// if we already have func_call, then process the buffer
			if (s.func_call != null) { processBuffer(s, tx); }
			unlockState(tx, l);
		} else {
			throw new OperatorException("ERROR:OpApply; multiple input for new_attr");	
		}
	}

	public void on_new_attr_EOS(Transaction tx) { /* no op; only one fire anyway */ }

	/**
	 * Parses "Class.method(args)" once per run. For "Util.f(a, 'x')" the class is "Util", the
	 * method is "f" and func_vals is [position of a, "x"]. For "f()" the class is "Functions".
	 */
	void initState(State s, Tuple t) throws OperatorException {
		// parse the func_call
		int left_para = s.func_call.indexOf("(");
		int right_para = s.func_call.indexOf(")");
		
		// check for proper formatting of func_call
		if ((left_para >= 0) && (right_para >= 0)) {
			String funcName = s.func_call.substring(0, left_para);
			String className = null;
			String methodName = null;

			int lastPeriod = funcName.lastIndexOf(".");
			// A period at index 0 counts as no class name. "p.Util.f" splits at the last period
			// into class "p.Util" and method "f".
			className = (lastPeriod > 0) ? funcName.substring(0, lastPeriod)
				: "Functions";
			methodName = (lastPeriod > 0) 
				? funcName.substring(lastPeriod + 1, funcName.length()) 
				: funcName.substring(0, funcName.length());

			String func_args_str = s.func_call.substring(left_para + 1, right_para);

			// split the actual parameters of the function call
			StringTokenizer fieldTok = null;
			fieldTok = new StringTokenizer(func_args_str, ",");

			// With no incoming tuple, only a call without arguments can be resolved.
			if ((t == null) && (fieldTok.countTokens() > 0)) {
				throw new OperatorException("ERROR: OpApply trying to compute function that requires parameters on incoming null stream.");
			}

			// If there is an incoming stream for on_in_rel
			if (t != null) {
				// create the array holding field positions and literal strings
				int numFields = fieldTok.countTokens();
				s.func_vals = new Object[numFields];

				AttrList al = t.getAttrList();
		
				int i = 0;
				while (fieldTok.hasMoreTokens()) {
					String tok = fieldTok.nextToken().trim();
					// if a string passed explicitly in the function
					if (tok.startsWith("'")) {
						// Keeps everything between the first and the last character, so "'abc'"
						// becomes "abc".
						s.func_vals[i++] = tok.substring(1, tok.length()-1);
					// otherwise its a normal attribute so get its position
					} else {
						// findPosition returns -1 for an unknown attribute name.
						int ap = al.findPosition(tok);
						if (ap == -1) {
							throw new OperatorException("The attribute " + tok + " for the APPLY operator does not exist.");	
						}
						// Positions come from the first tuple's attribute list and are reused for
						// every later tuple, so all tuples must share that layout.
						s.func_vals[i++] = new Integer(ap);
					}
				}
				// find and store the function method by its name and
				// number of parameters
				try {
					Class funcClass = Class.forName(className);

					Method[] methods = funcClass.getMethods();
					s.the_func = null;
					// The first public method (inherited ones included) with a matching name and
					// arity wins. Parameter types are not compared, so overloads of equal arity
					// are not told apart.
					for (int idx=0; (s.the_func == null) && (idx < methods.length); idx++) {
						if (methods[idx].getName().equals(methodName)
							&& (methods[idx].getParameterTypes().length == s.func_vals.length)) {
							s.the_func = methods[idx];
						}
					}
					if (s.the_func == null) {
						throw new NoSuchMethodException(className + "." + methodName);
					}
				} catch (Exception ex) {
					throw new OperatorException(ex, "Not able to locate APPLY function method.");
				}
			// initialization with no incoming stream
			// NOTE: this only works with applies that have no parameters
			} else {
				try {
					Class funcClass = Class.forName(className);
					// A null parameter-type array selects the method that takes no parameters.
					s.the_func = funcClass.getMethod(methodName, null);
				} catch (Exception e) {
					throw new OperatorException(e, "Not able to locate APPLY function method.");
				}
				s.func_vals = null;
			}
			s.firstTuple = false;
		// func_call not in the correct form
		} else {
			throw new OperatorException("Apply function call not correct " + s.func_call);	
		}
	}

	/**
	 * Builds the output tuple: the input values followed by the function results. Result types are
	 * 0 text, 1 number, 2 date, 3 relation and 4 XML. For input (a, b), new_attr [x] and result
	 * [5], the output is (a, b, x), with x of type 1 holding "5".
	 */
	Tuple processTuple(State s, Tuple t) throws OperatorException {
		try {			
			//Get the values of the current tuple to feed into the function
			Object[] data_vals = null;
			Vector newAttrVector = new Vector();

			// With no incoming tuple, func_vals is null. invoke then gets null arguments and the
			// output holds only the results.
			if (s.func_vals != null) {
				int i;
			 	data_vals = new Object[s.func_vals.length];
				for (i =0; i<data_vals.length; i++){
					Object func_val = s.func_vals[i];
					if (func_val instanceof Integer) {
						// if this is a field, get its value
						data_vals[i] = t.getValueAtPosition(((Integer) func_val).intValue());
					// otherwise the function parameter was explicitly passed
					} else {
						data_vals[i] = (String) func_val;		
					}
				}
				// copy the old attributes into the new
				Attr[] attr = t.getAttrList().getAttrs();
				for (i=0; i<attr.length; i++) { newAttrVector.add(attr[i]); }
			}

			//dynamically call function named, get list of return values
			//initialize function return value
			Object fr = null;
			try {
				// invoke with a null target requires a static method. A return value that is not
				// an ArrayList raises ClassCastException, which is wrapped here.
				ArrayList results = (ArrayList) s.the_func.invoke(null, data_vals);
				if (results == null) {
					// A null result drops this tuple without producing output.
					return null;
				} else {
					fr  = results.toArray();
				}
			} catch (Exception e) {
				throw new OperatorException(e, "Unexpected error invoking APPLY function.");
			}
			
			AttrList a = null;
			Tuple outT = null;

			Object[] fieldArr = null;
			int cntr = 0;
			if (s.func_vals != null) {
				Object[] vals = t.getValues();
				fieldArr = new Object[vals.length + ((Object[])fr).length];
				cntr = 0;
				for ( ; cntr < vals.length; cntr++) {
					fieldArr[cntr] = vals[cntr];
				}
			} else {
				fieldArr = new Object[((Object[])fr).length];
			}
			// Each returned value needs exactly one name from new_attr.
			if (((Object[])fr).length != s.new_attr.size()) {
				throw new OperatorException("Number of return values from apply function does not match number of attributes in plan.");
			}

			//for every datum returned from the function
			for (int i=0; i<((Object[])fr).length; i++) {
				int type = -1;
				Object data = null;

				// process this tuple
				// if the result is an Integer
				if ((((Object[])fr)[i] instanceof Integer) ||
				// or a Float
					(((Object[])fr)[i] instanceof Float) ||
				// or a Double
					(((Object[])fr)[i] instanceof Double)) {
					type = 1;
					data = ((Object[])fr)[i].toString();
				// if the result is a Date,
				} else if (((Object[])fr)[i] instanceof Date) {
						// create an instance of a calendar
						type = 2;
						Calendar c = Calendar.getInstance();
						// prepare the calendar to use this date
						c.setTime((Date) ((Object[])fr)[i]);
						// get the month
						int month_i = ((c.get(Calendar.MONTH))+1);
						// Calendar months start at 0, so MONTH 2 becomes "03". Dates come out as
						// MM-DD-YYYY.
						String month = (month_i < 10) ? "0" + month_i : "" + month_i;
						// get the day
						int day_i = c.get(Calendar.DATE);
						String day = (day_i < 10) ? "0" + day_i : "" + day_i;
						// concatenate the date information
						data = new String(month + "-" + day + "-" + c.get(Calendar.YEAR));
				// if result is an Node
				} else if ((((Object[])fr)[i] instanceof Node) ||
				// or a Document
					(((Object[])fr)[i] instanceof Document)) {
						type = 4;
						data = ((Object[])fr)[i];
				} else if (((Object[])fr)[i] instanceof Relation) {
						type = 3;
						data = ((Object[])fr)[i];
				// for anything else, including String, use its string form
				} else {
					type = 0;
					data = ((Object[])fr)[i].toString();
				}
				Attr newattr = new Attr(s.new_attr.get(i).toString(), type);
				// create the new attributeList and tuple
				newAttrVector.add(newattr);
				// cntr continues after the copied input values, so results are appended after
				// them.
				fieldArr[cntr++] = data;
			}
			// The attribute list is rebuilt for every tuple from that tuple's own attributes.
			s.attr = new AttrList(newAttrVector);
			outT = new Tuple(s.attr);
			// without an incoming tuple there are no confirm tags to carry over
			outT.setConfirmTagList((t != null) ? t.getConfirmTagList() : null);
			outT.setValues(fieldArr);
			return outT;

		// catch miscellaneous errors
		} catch (Exception ex) {
			throw new OperatorException(ex, "Miscellaneous error invoking APPLY function.");
		}
	}

	/**
	 * Runs at most once per run, because func_call and new_attr each accept a single input. The
	 * buffer is not cleared afterwards.
	 */
	void processBuffer(State s, Transaction tx) throws OperatorException {
		// if the relation was really an empty relation
		Tuple outT = null;
		// Fires the function once with no tuple only if in_rel has already ended empty. If the EOS
		// comes later, no call is made.
		if ((s.firstTuple == true) && (s.relDone == true) && (s.buffer.size() == 0)) {
			// call initState and then processTuple without a tuple
			// to cause the function to fire once
			initState(s, null);
			outT = processTuple(s, null);
			if (outT != null) {
				s.outData.putObject(tx, outT);
			}
		// otherwise, just process the buffer as normal
		} else {
			Object[] bufArr = s.buffer.toArray();
			for (int i=0; i<bufArr.length; i++) {
				Tuple t = (Tuple) bufArr[i];
				// if this is the first one and we have not initialized do it
				if (i==0)
				{
					// The first buffered tuple resolves the method and positions for all the
					// others.
					initState(s, t);
				}
				outT = processTuple(s, t);
				if (outT != null) {
					s.outData.putObject(tx, outT);
				}
			}
		}
	}

	public void on_final(Transaction tx) throws OperatorException {
		Lock l = lockState(tx);
		State s = (State) getLockedState(tx, l);
		s.outData.putEOS(tx);
		unlockState(tx, l);
	}

	/**
	 * Loads a class by name, turning ClassNotFoundException into NoClassDefFoundError.
	 */
	static Class class$java$lang$Object;
	static Class class$(String x0) {
		try {
			return Class.forName(x0);
		} catch(ClassNotFoundException x1) {
			throw new NoClassDefFoundError(x1.getMessage());
		}
	}

}
