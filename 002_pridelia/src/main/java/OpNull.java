/*
 * Routes one of two relations depending on whether a third yields any tuple. The first tuple on
 * test_rel fixes the status at IS_NOT_NULL, and false_rel is then forwarded to renamed_false_rel;
 * an EOS on test_rel with no tuple before it fixes IS_NULL, and true_rel is forwarded to
 * renamed_true_rel. Until the status is fixed, tuples from both branches wait in per-branch
 * buffers in the shared State, and each handler holds the state lock for its whole run. The
 * winning branch's EOS is sent only once both test_rel and that branch have ended, by whichever of
 * the two EOS handlers runs last.
 */
import java.util.ArrayList;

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

public class OpNull extends Operator {

  /**
   * Values of State.status; UNKNOWN holds until test_rel delivers its first tuple or its EOS.
   */
  static int UNKNOWN = 0;
  static int IS_NULL = 1;
  static int IS_NOT_NULL = 2;

  /**
   * Per-transaction state, stored with setState in on_init and fetched under the lock by every
   * handler; the done flags record which inputs have reached EOS.
   */
  private class State implements OperatorState {
    public OutputArg trueOut;
    public OutputArg falseOut;
    public int status;
    public boolean testDone;
    public boolean trueDone;
    public boolean falseDone;
    public ArrayList trueBuffer;
    public ArrayList falseBuffer;
  }    

  public OpNull() {}

  public QueueDesc[] getInputs() {
    return new QueueDesc[] { 
      new QueueDesc("test_rel", 1),
      new QueueDesc("true_rel", 1),
      new QueueDesc("false_rel", 1) 
	};
  }

  public QueueDesc[] getOutputs() {
    return new QueueDesc[] {
      new QueueDesc("renamed_true_rel", 1),
      new QueueDesc("renamed_false_rel", 1)
    };
  }

  public void on_init(Transaction trans,
                      InputArgSet inArgSet,
                      OutputArgSet outArgSet) throws OperatorException {
    State state = new State();
    state.trueOut = outArgSet.getArg("renamed_true_rel");
    state.falseOut = outArgSet.getArg("renamed_false_rel");
    state.status = UNKNOWN;
    state.falseDone = false;
    state.trueDone = false;
    state.testDone = false;
    state.trueBuffer = new ArrayList();
    state.falseBuffer = new ArrayList();

    Lock lock = lockState(trans);
    setState(trans, lock, state);
    unlockState(trans, lock);
  }

  public void on_test_rel(Transaction trans, InputArg inArg) 
    throws OperatorException {
    Lock lock = lockState(trans);
    State state = (State)getLockedState(trans, lock);
    
    // Only the arrival of a test tuple matters, so its value is read and discarded.
    inArg.getObject();
			
    boolean isNot = false;
    // Only the first test tuple changes the status; later ones find IS_NOT_NULL and do nothing.
    if (state.status == UNKNOWN) {
      state.status = IS_NOT_NULL;
      isNot = true;
    }
    // The buffer is drained before the lock is released, and each pass takes from the front, so
    // tuples keep their arrival order.
    if (isNot) {
      int sz = state.falseBuffer.size();
      for (int i=0;i<sz;i++) {
	Tuple t1 = (Tuple) state.falseBuffer.remove(0);
	state.falseOut.putObject(trans, t1);
      }
    }
    unlockState(trans, lock);
  }

  public void on_test_rel_EOS(Transaction trans)
    throws OperatorException {
    Lock lock = lockState(trans);
    State state = (State)getLockedState(trans, lock);
    // No tuple came before EOS, so the test relation was empty; a status already set to
    // IS_NOT_NULL is kept.
    if (state.status == UNKNOWN) {
      state.status = IS_NULL;
    }
    state.testDone = true;

    // The lock is held until the winning branch is drained and its EOS decided, so the EOS of
    // that branch, arriving at the same time, sends neither a second EOS nor one ahead of the
    // buffered tuples.
    if ((state.status == UNKNOWN) || (state.status == IS_NULL)) {
      int sz = state.trueBuffer.size();
      for (int i=0;i<sz;i++) {
	Tuple t = (Tuple) state.trueBuffer.remove(0);
	state.trueOut.putObject(trans, t);
      }
      // If true_rel ended first, its EOS handler saw testDone false and sent nothing, so the EOS
      // goes out here, after the buffered tuples.
      if (state.trueDone) {
	state.trueOut.putEOS(trans);
      }
    } else if (state.status == IS_NOT_NULL) {
      int sz = state.falseBuffer.size();
      for (int i=0;i<sz;i++) {
	Tuple t = (Tuple) state.falseBuffer.remove(0);
	state.falseOut.putObject(trans, t);
      }
      if (state.falseDone) {
	state.falseOut.putEOS(trans);
      }
    }
    unlockState(trans, lock);
  }

  public void on_true_rel(Transaction trans, InputArg inArg)
    throws OperatorException {
    Lock lock = lockState(trans);
    State state = (State)getLockedState(trans, lock);
    
    Tuple t = (Tuple) inArg.getObject();

    // Before the decision the tuple is held; once IS_NOT_NULL is fixed it is dropped.
    if (state.status == UNKNOWN) {
      state.trueBuffer.add(t);
    } else if (state.status == IS_NULL) {
      state.trueOut.putObject(trans, t);
    }

    unlockState(trans, lock);
  }

  public void on_true_rel_EOS(Transaction trans)
    throws OperatorException {
    Lock lock = lockState(trans);
    State state = (State)getLockedState(trans, lock);

    state.trueDone = true;
    // With test_rel still open, the EOS is left for on_test_rel_EOS, which checks trueDone.
    if ((state.status == IS_NULL) && (state.testDone)) {
      state.trueOut.putEOS(trans);
    }
    unlockState(trans, lock);
  }

  public void on_false_rel(Transaction trans, InputArg inArg)
    throws OperatorException {
    Lock lock = lockState(trans);
    State state = (State)getLockedState(trans, lock);
    
    Tuple t = (Tuple) inArg.getObject();

    if (state.status == UNKNOWN) {
      state.falseBuffer.add(t);
    } else if (state.status == IS_NOT_NULL) {
      state.falseOut.putObject(trans, t);
    }

    unlockState(trans, lock);
  }

  public void on_false_rel_EOS(Transaction trans)
    throws OperatorException {
    Lock lock = lockState(trans);
    State state = (State)getLockedState(trans, lock);

    state.falseDone = true;
    // Example: false_rel ends, then a test tuple arrives and drains the buffer without sending
    // EOS; the EOS is sent later by on_test_rel_EOS, which finds falseDone set.
    if ((state.status == IS_NOT_NULL) && (state.testDone)) {
      state.falseOut.putEOS(trans);
    }
    unlockState(trans, lock);
  }

  public void on_final(Transaction trans)
    throws OperatorException {
  }
}
