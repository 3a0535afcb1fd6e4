/*
 * Packs an entire input relation into one output tuple. Every in_rel tuple is added to a Relation
 * held in State, and a name arrives as the first value of a single attr tuple. When both the
 * in_rel EOS and the name are present, whichever arrives last builds an attribute list from the
 * string "<name> rel", emits one tuple whose only value is the relation, and closes out_rel. A
 * second attr tuple throws, and an attr stream that ends without a name closes out_rel with no
 * tuple.
 */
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

public class OpPack extends Operator {

  private class State implements OperatorState {
    public OutputArg outData;
    public Relation outRel;
    public String attr_name;
    public boolean done;
  }

  public OpPack() {}

  public QueueDesc[] getInputs() {
    return 
      new QueueDesc[] { new QueueDesc("in_rel", 1),
			new QueueDesc("attr", 1)};
  }

  public QueueDesc[] getOutputs() {
    return new QueueDesc[] { new QueueDesc("out_rel", 1)};
  }

  public void on_init(Transaction trans,
		      InputArgSet inArgSet,
		      OutputArgSet outArgSet) throws OperatorException {

    State state = new State();
    state.outData = outArgSet.getArg("out_rel");
    // outRel collects the tuples across calls and becomes the single value of the emitted tuple.
    state.outRel = new Relation("Pack");
    state.done = false;
    // a closed data stream is generated even if there is no input.
    Lock lock = lockState(trans);
    setState(trans, lock, state);
    unlockState(trans, lock);
  }
 
  public void on_in_rel(Transaction trans,
			InputArg inArg) {
    Lock lock = lockState(trans);
    State state = (State)getLockedState(trans, lock);
    Tuple t = (Tuple) inArg.getObject();
    state.outRel.addTupleAndAttr(t);
    unlockState(trans, lock);
  }

  public void on_in_rel_EOS(Transaction trans)
    throws OperatorException {
    Lock lock = lockState(trans);
    State state = (State)getLockedState(trans, lock);
    // Without a name the tuple cannot be built yet; done is still set below, so on_attr emits the
    // tuple when the name arrives.
    if (state.attr_name != null) {
      Attr attr = null;
      AttrList attrList = null;
      // Example: a name of items gives the list string "items rel", one attribute holding the
      // packed relation.
      String attrList_str = state.attr_name + " rel";
      try {
        attrList = new AttrList(attrList_str);
      } catch (Exception e) {
	throw new OperatorException("Bad attribute list: " + attrList_str);
      }
      Tuple result = new Tuple(attrList, new Object[] {state.outRel});
      state.outData.putObject(trans, result);
      state.outData.putEOS(trans);
    }
    state.done = true;
    unlockState(trans, lock);
  }
  
  public void on_attr(Transaction trans,
		      InputArg inArg) throws OperatorException {
    Lock lock = lockState(trans);
    State state = (State)getLockedState(trans, lock);

    if (state.attr_name == null) {
      Tuple t = (Tuple) inArg.getObject();
      // Only the first value of the attr tuple is used as the name.
      state.attr_name = t.getValueAtPosition(0).toString();

      // if input is complete, generate output tuple.
      if (state.done) {
	Attr attr = null;
	AttrList attrList = null;
	String attrList_str = state.attr_name + " rel";
	try {
	  attrList = new AttrList(state.attr_name + " rel");
	} catch (Exception e) {
	  throw new OperatorException("Bad attribute list: "+ attrList_str);
	}
	Tuple result = new Tuple(attrList, new Object[] {state.outRel});
	state.outData.putObject(trans, result);
	state.outData.putEOS(trans);
      }
    } else {
      // A second attr tuple is rejected, so the output tuple is built at most once.
      throw new OperatorException("ERROR:OpPack; multiple input for attr");
    }
    unlockState(trans, lock);
  }

  public void on_attr_EOS(Transaction trans) throws OperatorException {
    Lock lock = lockState(trans);
    State state = (State)getLockedState(trans, lock);
    // Without a name no tuple can be built, but the output stream is still closed.
    if (state.attr_name == null) {
      state.outData.putEOS(trans);
    }
    unlockState(trans, lock);
  }

  public void on_final(Transaction trans) throws OperatorException {
  }
}
