/*
 * Works like the other buffering operators: each input handler appends the arriving object to its
 * list inside the locked State, and the EOS handlers do nothing. on_final then checks every left
 * tuple against the right list, for lhs×rhs equals calls at most. Output keeps the left order, and
 * a left tuple that appears several times is sent each time, since each copy is tested on its own.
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

/**
 * Difference of two inputs: the tuples of lhs_rel equal (Tuple.equals) to no tuple of rhs_rel.
 * Both inputs are buffered until they end; the result and EOS are sent in on_final.
 */
public class OpMinus extends Operator {

	/**
	 * Fields are touched only between lockState and unlockState.
	 */
	private class State implements OperatorState {
		public OutputArg outData;
		public ArrayList lhsBuffer;
		public ArrayList rhsBuffer;
	}

	public QueueDesc[] getInputs() {
		return new QueueDesc[] { new QueueDesc("lhs_rel", 1), new QueueDesc("rhs_rel", 1) };
	}

	public QueueDesc[] getOutputs() {
		return new QueueDesc[] { new QueueDesc("out_rel", 1) };
	}

	public void on_init(Transaction context, InputArgSet inArgs, OutputArgSet outArgs)
			throws OperatorException {
		State state = new State();
		state.outData = outArgs.getArg("out_rel");
		state.lhsBuffer = new ArrayList();
		state.rhsBuffer = new ArrayList();
		Lock lock = lockState(context);
		setState(context, lock, state);
		unlockState(context, lock);
	}

	public void on_lhs_rel(Transaction context, InputArg inArg) throws OperatorException {
		Lock lock = lockState(context);
		State state = (State) getLockedState(context, lock);
		state.lhsBuffer.add(inArg.getObject());
		unlockState(context, lock);
	}

	public void on_lhs_rel_EOS(Transaction context) throws OperatorException {
	}

	public void on_rhs_rel(Transaction context, InputArg inArg) throws OperatorException {
		Lock lock = lockState(context);
		State state = (State) getLockedState(context, lock);
		state.rhsBuffer.add(inArg.getObject());
		unlockState(context, lock);
	}

	public void on_rhs_rel_EOS(Transaction context) throws OperatorException {
	}

	public void on_final(Transaction context) throws OperatorException {
		Lock lock = lockState(context);
		State state = (State) getLockedState(context, lock);
		try {
			// Example: lhs a, b, a and rhs b send a, a.
			for (int i = 0; i < state.lhsBuffer.size(); i++) {
				Tuple t = (Tuple) state.lhsBuffer.get(i);
				boolean found = false;
				// The scan stops at the first equal right tuple.
				for (int j = 0; !found && j < state.rhsBuffer.size(); j++)
					found = t.equals((Tuple) state.rhsBuffer.get(j));
				if (!found)
					state.outData.putObject(context, t);
			}
		} finally {
			// In finally, so EOS is sent even when a put fails.
			state.outData.putEOS(context);
			unlockState(context, lock);
		}
	}
}
