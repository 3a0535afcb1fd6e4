/*
 * Forwards each tuple from in to out after a fixed three-second pause, and closes out in on_final.
 * on_init stores the output handle in State, and doThing reads it through getState without taking
 * the state lock.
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

public class OpSlow extends Operator {
	
	private class State implements OperatorState {
		OutputArg out;
	}

	public QueueDesc[] getInputs() {
		return new QueueDesc[] { new QueueDesc("in",5) };
	}
	public QueueDesc[] getOutputs() {
		return new QueueDesc[] { new QueueDesc("out",1) };
	}
	public void on_init(Transaction context, InputArgSet inArgs, OutputArgSet outArgs)
	throws OperatorException {
		State s = new State();
		s.out = outArgs.getArg("out");
		Lock lock = this.lockState(context);
		this.setState(context, lock, s);
		unlockState(context, lock);
	}
	
	public void on_in(Transaction context, InputArg inArg) throws OperatorException {
		Tuple data = (Tuple)inArg.getObject();
		doThing(context,data);		
	}
	
	protected void doThing(Transaction context, Tuple data) throws OperatorException {
		State s = (State)getState(context);
	    try {
	      // The pause happens once per tuple, so n tuples take at least 3n seconds; an
	      // interruption cuts the pause short and is ignored.
	      Thread.currentThread().sleep(3000); // milliseconds
	    } catch (Exception e) {
	    }
		s.out.putObject(context,data);
	}

	/**
	 * End of input does nothing here; the output is closed only in on_final.
	 */
	public void on_in_EOS(Transaction context)
			throws OperatorException {
	}
	
	public void on_final(Transaction context) throws OperatorException {
		Lock lock = this.lockState(context);
		State s = (State)this.getLockedState(context,lock);
		s.out.putEOS(context);
		unlockState(context, lock);
	}

}
