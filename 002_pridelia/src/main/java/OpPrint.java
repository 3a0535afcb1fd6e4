/*
 * Prints a relation to standard output. Each tuple on rel is appended to a text buffer in State,
 * and on EOS the buffer is closed and printed in one call. It declares no outputs.
 */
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
import pridelia.executor.pool.PSysUtil;

public class OpPrint extends Operator {

  private class State implements OperatorState {
    public boolean first;
    public String info;
    public OutputArg outData;
  }

  private static long initMs = PSysUtil.getCurMs();

  public OpPrint() {}

  public QueueDesc[] getInputs() {
    return new QueueDesc[] { new QueueDesc("rel", 1)};
  }

  public QueueDesc[] getOutputs() {
    return null;
  }

  public void on_init(Transaction trans,
                      InputArgSet inArgSet,
                      OutputArgSet outArgSet) throws OperatorException {

    State state = new State();
    state.first = true;
    state.info = "";
    Lock lock = lockState(trans);
    setState(trans, lock, state);
    unlockState(trans, lock);
  }

  private String makePrefix() {
    return("");
  }
 
  public void on_rel(Transaction trans, InputArg inArg) {
    Lock lock = lockState(trans);
    State state = (State)getLockedState(trans, lock);

    Tuple t = (Tuple) inArg.getObject();
    // The first tuple also writes the attribute header and opens the DATA block. Example with two
    // tuples: ATTRS=[list], then DATA=[ with both tuples on indented lines, then EOS] added in
    // on_rel_EOS.
    if (state.first) {
      state.first = false;
      state.info = state.info + "ATTRS=[" + t.getAttrList().toString() + "]\n";
      state.info = state.info + " DATA=[\n    " + t.toString() + "\n";
    } else {
      state.info = state.info + "    " + t.toString() + "\n";
    }

    unlockState(trans, lock);
  } 

  public void on_rel_EOS(Transaction trans) {
    State state = (State)getState(trans);
    // If no tuples were received, info is still empty here and only the closing EOS] is printed.
    state.info = state.info + "    EOS]";
    System.out.println("\n" + state.info);
    System.out.flush();
  }
  
  public void on_final(Transaction trans) throws OperatorException {
 }
}
