/*
 * Projects each rel tuple onto the attributes named in a comma-separated string taken from the
 * first value of a single attrs tuple. Tuples that arrive before the attrs input is settled are
 * buffered, then replayed in arrival order once the string arrives or the attrs stream ends
 * without one; in the latter case tuples pass through unchanged. The output layout and the input
 * positions are worked out from the first tuple processed and reused for all later ones. The
 * out_rel EOS is sent only from on_final.
 */
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.Vector;

import pridelia.api.Attr;
import pridelia.api.AttrList;
import pridelia.api.InputArg;
import pridelia.api.InputArgSet;
import pridelia.api.LoadedPlan;
import pridelia.api.Lock;
import pridelia.api.Operator;
import pridelia.api.OperatorException;
import pridelia.api.OperatorState;
import pridelia.api.OutputArg;
import pridelia.api.OutputArgSet;
import pridelia.api.QueueDesc;
import pridelia.api.Transaction;
import pridelia.api.Tuple;

public class OpProject extends Operator {

  private class State implements OperatorState {
    public String attrs;
    public AttrList attr;
    public OutputArg outData;
    public int putCount;
    public int[] attr_pos;
    public ArrayList buffer;
    public boolean done;
    public boolean attrsDone;
  }

  public OpProject() {}

  public QueueDesc[] getInputs() {
    return new QueueDesc[] { new QueueDesc("rel", 1),
			     new QueueDesc("attrs", 1)};
  }
  public QueueDesc[] getOutputs() {
    return new QueueDesc[] { new QueueDesc("out_rel", 1)};
  }

  // no init required
  public void on_creation(LoadedPlan plan) {};

  public void on_init(Transaction trans,
                      InputArgSet inArgSet,
                      OutputArgSet outArgSet) throws OperatorException {
    State state = new State();
    state.outData = outArgSet.getArg("out_rel");
    state.buffer = new ArrayList();
    state.attrsDone = false;
    state.attr_pos = null;
    state.putCount = 0;
    Lock lock = lockState(trans);
    setState(trans, lock, state);
    unlockState(trans, lock);
  }

  public void on_rel(Transaction trans, InputArg inArg) throws OperatorException {
    Tuple t_in = (Tuple) inArg.getObject();
    Lock lock = lockState(trans);
    State state = (State)getLockedState(trans, lock);
    // Tuples go straight through once attrs is known or its stream has ended without a value;
    // otherwise they wait in the buffer.
    if ((state.attrsDone) || (state.attrs != null)) {
      // initialize (if necessary) and process current tuple.
      processTuple(trans, state, t_in);
    } else {  
      // save in buffer
      state.buffer.add(t_in);
    }
    unlockState(trans, lock);
  }
  
  /**
   * Nothing is emitted on rel EOS; out_rel is closed in on_final.
   */
  public void on_rel_EOS(Transaction trans) {
    Lock lock = lockState(trans);
    State state = (State)getLockedState(trans, lock);
    unlockState(trans, lock);
  }

  public void on_attrs(Transaction trans, InputArg inArg)
    throws OperatorException {
    Lock lock = lockState(trans);
    State state = (State)getLockedState(trans, lock);
    if (state.attrs != null) {
      throw new OperatorException("Multiple PROJECT attrs");
    } else {
      // a single tuple with a single string value.
      Tuple t_in = (Tuple) inArg.getObject();
      state.attrs = t_in.getValueAtPosition(0).toString();
      // Drains the tuples held while the attrs string was missing, in their arrival order.
      processBuffer(trans, state);
    }
    unlockState(trans, lock);
  }

  public void on_attrs_EOS(Transaction trans) throws OperatorException {
    Lock lock = lockState(trans);
    State state = (State)getLockedState(trans, lock);

    state.attrsDone = true;
    // With no attrs value, the buffered tuples are flushed unchanged; if a value came, on_attrs
    // has already drained the buffer.
    if (state.attrs == null) {
      processBuffer(trans, state);
    }
    unlockState(trans, lock);
  }

  // *************************************************************************
  // Private methods
  // *************************************************************************
  void initState(State state, Tuple tupleSample) throws OperatorException {
  
    // A null string leaves state.attr null, which processTuple takes as pass-through.
    if (state.attrs == null) {
      return;
    }

    AttrList inAttrList = tupleSample.getAttrList();
    // Example: "a, b" gives the tokens "a" and " b", trimmed to a and b, so attr_pos has length 2.
    StringTokenizer stk = new StringTokenizer(state.attrs, ",");
    state.attr_pos = new int[stk.countTokens()];

    Vector attr_vc = new Vector();

    int i=0;
    while (stk.hasMoreTokens()) {
      String attrName = stk.nextToken().trim();
      Attr attr = inAttrList.findAttr(attrName);
      // A name missing from the input list gets a new Attr built from the name and 0.
      if (attr == null) {
	try {
	  attr = new Attr(attrName, 0);
	} catch (Exception e) {
	  throw new OperatorException("Could not create CHAR attribute type.");
	}
      }
      attr_vc.add(attr);
      int pos = inAttrList.findPosition(attrName);
      state.attr_pos[i++] = pos;
    }

    try {
      state.attr = new AttrList(attr_vc);
    } catch (Exception e) {
      throw new OperatorException("Bad attribute list " + attr_vc);
    }
  }

  private void processTuple(Transaction trans, State state,
                            Tuple t_in) throws OperatorException {
    // The mapping is built from the first tuple only; later tuples are read at the same positions.
    if (state.putCount == 0) {
      initState(state, t_in);
    }
    Tuple t_out;

    if (state.attr != null) {
      t_out = new Tuple(state.attr);

      // Example: attr_pos {2, 0} puts input value 2 at output position 0 and input value 0 at
      // position 1.
      for (int i=0;i<state.attr_pos.length; i++) {
	t_out.setValueAtPosition(i, t_in.getValueAtPosition(state.attr_pos[i]));
      }
    } else {
      t_out = t_in;
    }
    state.outData.putObject(trans, t_out);
    state.putCount++;
  }

  private void processBuffer(Transaction trans, State state) throws OperatorException {
    // The buffer is copied first and cleared only after every buffered tuple has been emitted.
    Object [] bufferObjs = state.buffer.toArray();

    for (int i=0;i<bufferObjs.length;i++) {
	Tuple t_in = (Tuple) bufferObjs[i];
	processTuple(trans, state, t_in);
    }
    state.buffer.clear();
  }

  public void on_final(Transaction trans) throws OperatorException {
    Lock lock = lockState(trans);
    State state = (State)getLockedState(trans, lock);
    state.outData.putEOS(trans);
    unlockState(trans, lock);
  }
}
