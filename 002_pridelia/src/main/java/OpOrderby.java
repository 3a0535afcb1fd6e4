/*
 * Sorts a whole stream. Every object on in_data is buffered, and once both the in_data EOS and a
 * single criteria tuple have arrived, the buffer is sorted with a TupleSortComparator built from
 * the criteria and sent to out_data, followed by EOS. Whichever of on_in_data_EOS and on_criteria
 * runs last triggers processBuffer, under the state lock. A second criteria tuple throws, and
 * without any criteria tuple nothing is ever emitted.
 */
import java.util.ArrayList;
import java.util.Collections;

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

public class OpOrderby extends Operator {

  private class State implements OperatorState {
    public String criteria;
    public ArrayList buffer;
    public OutputArg outData;
    public boolean inDone;
  }

  public OpOrderby() {}

  public QueueDesc[] getInputs() {
    return new QueueDesc[] { 
      new QueueDesc("in_data", 1),
      new QueueDesc("criteria", 1)
    };
  }

  public QueueDesc[] getOutputs() {
    return new QueueDesc[] {
      new QueueDesc("out_data", 1)
    };
  }

  public void on_init(Transaction trans,
		      InputArgSet inArgSet,
		      OutputArgSet outArgSet) throws OperatorException {
    State state = new State();
    state.criteria = null;
    state.outData = outArgSet.getArg("out_data");
    state.buffer = new ArrayList();
    state.inDone = false;
    Lock lock = lockState(trans);
    setState(trans, lock, state);
    unlockState(trans, lock);
  }
  
  public void on_in_data(Transaction trans,
			 InputArg inArg) throws OperatorException {
    // The object is read before the lock is taken; only the append to the buffer needs the lock.
    StreamableDataObject data = inArg.getObject();
    Lock lock = lockState(trans);
    State state = (State)getLockedState(trans, lock);
    state.buffer.add(data);
    unlockState(trans, lock);
  }

  public void on_in_data_EOS(Transaction trans) throws OperatorException {
    Lock lock = lockState(trans);
    State state = (State)getLockedState(trans, lock);
    state.inDone = true;
    if (state.criteria != null) {
      processBuffer(trans, state);
    } 
    unlockState(trans, lock);
  }

  public void on_criteria(Transaction trans,
			  InputArg inArg) throws OperatorException {
    Lock lock = lockState(trans);
    State state = (State)getLockedState(trans, lock);

    if (state.criteria != null) {
      throw new OperatorException("Multiple sort criteria recieved");
    } else {
      Tuple t = (Tuple) inArg.getObject();
      // The comparator receives the string form of the whole criteria tuple, not one of its
      // values.
      state.criteria = t.toString();
      if (state.inDone) {
	processBuffer(trans, state);
      }
    }
    unlockState(trans, lock);
  }

  /**
   * Output waits only on a criteria tuple and the in_data EOS, so the criteria EOS needs no
   * handling.
   */
  public void on_criteria_EOS(Transaction trans) {
    // ignore.
  }

  public void on_final(Transaction trans)
    throws OperatorException {
  }

  // *****************************************************
  // private methods
  // *****************************************************
  private void processBuffer(Transaction trans, State state) {
    // Sorts the buffer in place, then copies it to an array for emission; any exception while
    // emitting, such as a non-Tuple object failing the cast, is printed and swallowed, so the
    // caller still unlocks the state.
    Collections.sort(state.buffer, new TupleSortComparator(state.criteria));
    try {
      Object[] tmpObjs = state.buffer.toArray();
      for (int i=0;i<tmpObjs.length;i++) {
	Tuple t = (Tuple) tmpObjs[i];
	state.outData.putObject(trans, t);
      }
      state.outData.putEOS(trans);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
