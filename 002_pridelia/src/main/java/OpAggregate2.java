/*
 * Applies a list of aggregate functions to a buffered relation and emits one summary tuple. Input
 * tuples are only buffered until in_data ends. The single attrs tuple, read through its string
 * form, lists entries such as "sum(price) total". Whichever of the in_data EOS or the attrs tuple
 * comes second triggers processBuffer. That method calls each named method of Functions with an
 * ArrayList of one column's values, then writes the results, typed number or char, into one output
 * tuple followed by EOS.
 */
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.StringTokenizer;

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
import pridelia.api.StreamableDataObject;
import pridelia.api.Transaction;
import pridelia.api.Tuple;
import pridelia.executor.pool.PErr;

public class OpAggregate2 extends Operator {

    /**
     * inDone and attrs together record whether both the data and the function list have arrived.
     */
    private class State implements OperatorState {
	public OutputArg outData;
	public String attrs;
	public ArrayList buffer;
	public boolean inDone;
    }

    
    /**
       Describes the input queues.
    */
    public QueueDesc[] getInputs() {
	QueueDesc[] qd = new QueueDesc[2];
        qd[0] = new QueueDesc("in_data", 1);
        qd[1] = new QueueDesc("attrs", 1);
        return qd;
    }

    /**
	Describes the output queues.
    */
    public QueueDesc[] getOutputs() {
	QueueDesc[] qd = new QueueDesc[1];
        qd[0] = new QueueDesc("out_data", 1);
    	return qd;
    }


    /**
	Create the operator state.
    */
    public void on_init(Transaction tr, InputArgSet iargs, OutputArgSet oargs)
	throws OperatorException {
	State s = new State();
        s.attrs = null;
	s.outData = oargs.getArg("out_data");
        s.buffer = new ArrayList();
        s.inDone = false;
	Lock l = lockState(tr);
	setState(tr, l, s);
	unlockState(tr, l);
    }

    /**
	Process available Tuple from input queue.
    */
    public void on_in_data(Transaction tr, InputArg data)
	throws OperatorException {
	StreamableDataObject sdo = data.getObject();
	Lock l = lockState(tr);
        State s = (State) getLockedState(tr, l);
        s.buffer.add(sdo);
	unlockState(tr, l);
    }

    /** 
	Process EOS on input queue. 
    */
    public void on_in_data_EOS(Transaction tr)
	throws OperatorException {
	Lock l = lockState(tr);
        State s = (State) getLockedState(tr, l);
	s.inDone = true;
        if (s.attrs != null) {
           this.processBuffer(tr,s);
        }
        unlockState(tr, l);
    }



    public void on_attrs(Transaction tr, InputArg data)
	throws OperatorException {
	Lock l = lockState(tr);
        State s = (State) getLockedState(tr, l);
        // A second attrs tuple is reported through PErr.fatal and not processed.
        if(s.attrs != null) {
           PErr.fatal("Error: multiple sorting attr tuples recieved; only one is allowed.");
        }
        else {
           // The whole tuple's string form is used as the function list, not one field value.
           s.attrs = ((Tuple) data.getObject()).toString();

           if (s.inDone) {
              this.processBuffer(tr,s);
           }

        }
	unlockState(tr, l);
    }

    public void on_attrs_EOS(Transaction tr) {

    }

    private void processBuffer(Transaction tr, State s) {
       try {
          ArrayList list = new ArrayList();
          // Entries are split on commas, so an entry cannot itself contain a comma; each entry
          // needs a function token and an output column name separated by whitespace.
          StringTokenizer tk = new StringTokenizer(s.attrs,",");

          while(tk.hasMoreTokens()) {
             list.add(tk.nextToken().trim());
          }
          String[] g = new String[list.size()];

          String attrs = "";
          for(int f = 0; f < list.size(); f++) {
             StringTokenizer st = new StringTokenizer(list.get(f).toString());
             String function = st.nextToken();
             String column = st.nextToken();
             int open = function.indexOf("(");
             int close = function.indexOf(")");
             // For "avg(price) mean", fn is "avg", col is "price" and the output column is named
             // "mean".
             String fn = function.substring(0,open);
             String col = function.substring(open+1,close);
             Functions fs = new Functions();
             Class c = fs.getClass();
             ArrayList list2 = new ArrayList();
             // Values are read by name from every buffered tuple, in buffer order.
             for(int r=0; r < s.buffer.size(); r++) {
                list2.add(((Tuple)s.buffer.get(r)).getValue(col));
             }
             // The method must be public and take exactly one ArrayList parameter.
             Method m = c.getMethod(fn,new Class[] {list2.getClass()});
             Object result = m.invoke(fs,new Object[] {list2});
             attrs += (f > 0 ? ", " : "");
             // Double or Integer results give a number column; any other result type gives char,
             // and every value is stored as its string form.
             if(result instanceof Double || result instanceof Integer) {
                attrs += column+ " number";
             }
             else {
                attrs += column+ " char";
             }
             g[f] = result.toString();
          }

          AttrList attributes = new AttrList(attrs);
          Tuple t = new Tuple(attributes,g);
          s.outData.putObject(tr,t);
          // EOS follows the summary tuple only when processing succeeds; on failure the error goes
          // to PErr.fatal.
          s.outData.putEOS(tr);
       }
       catch (Exception e) {
          e.printStackTrace();
          PErr.fatal("Error during GROUPBY buffer processing");
       }
    }

    /**
	Process operator on end of input data.
    */
    public void on_final(Transaction tr) { }

}
