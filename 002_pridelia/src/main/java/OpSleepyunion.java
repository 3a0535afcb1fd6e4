/*
 * Merges the lhs_rel and rhs_rel inputs into out_rel and emits a tuple only if it does not equal
 * one already emitted. Both input handlers share one body. Under the state lock they record the
 * attribute list of the first tuple seen, then check the candidate against outBuffer, the list of
 * tuples sent so far. on_init waits a random 0 to 199 ms before building the state, and on_final
 * closes the output. End of stream on either input is ignored.
 */
import java.util.ArrayList;
import java.util.Random;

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

public class OpSleepyunion extends Operator
{
	/**
	 * Shared by every instance of the operator for the startup delay.
	 */
	public static Random rand = new Random();

	//-----------------------------------------------
	//Local types/members
	//-----------------------------------------------

	private class State implements OperatorState {
		public OutputArg outData;
		public AttrList attrList;
		/**
		 * Gains one entry per distinct tuple sent and is never cleared, so it always holds
		 * everything emitted.
		 */
		public ArrayList outBuffer;
	}

	//-----------------------------------------------
	//Operator overrides
	//-----------------------------------------------

	public QueueDesc[] getInputs() {
		return new QueueDesc[] { new QueueDesc("lhs_rel",1), new QueueDesc("rhs_rel",1) };
	}

	public QueueDesc[] getOutputs() {
		return new QueueDesc[] { new QueueDesc("out_rel",1) };
	}

	public void on_init(Transaction context, InputArgSet inArgs, OutputArgSet outArgs)
	throws OperatorException {
		State state = new State();
		try {
			// A delay of 0 to 199 ms.
			Thread.sleep(rand.nextInt(200));
		} catch( Exception e ) { }
		state.outData = outArgs.getArg("out_rel");
		state.outBuffer = new ArrayList();
		state.attrList = null;
		Lock lock = this.lockState(context);
		this.setState(context, lock, state);
		unlockState(context, lock);
	}


	public void on_lhs_rel(Transaction context, InputArg inArg) throws OperatorException {
		Lock lock = this.lockState(context);
		State state = (State)this.getLockedState(context, lock);
		Tuple rel = (Tuple)inArg.getObject();
		if( state.attrList == null ) {
			state.attrList = rel.getAttrList();
		}
		if( this.isDistinct(state,rel) ) {
			state.outData.putObject(context,rel);
			state.outBuffer.add(rel);
		}
		unlockState(context, lock);
	}

	public void on_lhs_rel_EOS(Transaction context)	throws OperatorException { }

	public void on_rhs_rel(Transaction context, InputArg inArg) throws OperatorException {
		Lock lock = this.lockState(context);
		State state = (State)this.getLockedState(context, lock);
		Tuple rel = (Tuple)inArg.getObject();
		if( state.attrList == null ) {
			state.attrList = rel.getAttrList();
		}
		if( this.isDistinct(state,rel) ) {
			state.outData.putObject(context,rel);
			state.outBuffer.add(rel);
		}
		unlockState(context, lock);
	}

	public void on_rhs_rel_EOS(Transaction context)	throws OperatorException { }

	/**
	 * Linear scan using Tuple.equals that stops at the first match, so its cost grows with the
	 * number of tuples already emitted.
	 */
	boolean isDistinct(State state, Tuple rel) {
		boolean toReturn = true;
		Object[] toCheck = state.outBuffer.toArray();
		for(int i = 0; toReturn && (i<toCheck.length); i++) {
			Tuple checkRel = (Tuple)toCheck[i];
			if( rel.equals(checkRel) ) {
				toReturn = false;
			}
		}
		return(toReturn);
	}

	public void on_final(Transaction context) throws OperatorException {
		Lock lock = this.lockState(context);
		State state = (State)this.getLockedState(context,lock);
		state.outData.putEOS(context);
		unlockState(context, lock);
	}

}
