/*
 * Passes each tuple and end-of-stream of a recursion step up to the parent transaction on
 * out_iteration_notzero. A transaction with no parent, the outermost step, sends them on
 * out_iteration_zero instead. on_init stores both outputs in per-transaction state, and the
 * callbacks only read them.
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
import pridelia.executor.pool.PoolTransaction;

public class Op_outrecur extends Operator {
      
    /**
     * Holds the two outputs looked up in on_init for one transaction.
     */
    private class State implements OperatorState {
        public OutputArg outZero;
        public OutputArg outNotZero;
    }

    /************************************************************
     * Define queues here.
     ************************************************************/					 
    public QueueDesc [] getInputs() {
        return new QueueDesc [] {
            new QueueDesc("in_data", 1)
		};
    }
    
    public QueueDesc [] getOutputs() {
        return new QueueDesc [] {
            new QueueDesc("out_iteration_notzero", 1),
	    new QueueDesc("out_iteration_zero", 1)
		};
    }

    public void on_init( Transaction tx, InputArgSet inputs, OutputArgSet outputs ) throws OperatorException {		
        State state = new State();
        state.outNotZero = outputs.getArg("out_iteration_notzero");
        state.outZero = outputs.getArg("out_iteration_zero");

        Lock l = lockState(tx);
        setState(tx, l, state);
        unlockState(tx, l);
    }

    /**
     * The state is read without a lock because its fields are only read after on_init.
     */
    public void on_in_data( Transaction tx, InputArg arg ) throws OperatorException {
        State s = (State) getState(tx);

        // get the next iteration of this transaction, the parent, if not null
		PoolTransaction parentTx = ((PoolTransaction)tx).getParentTransaction();
	
        // well, just recur to the next iteration, 
		//   or to nothing if all the iterations are done.

		if (parentTx==null) {
            // With no parent, the data stays in this transaction and leaves the recursion.
            s.outZero.putObject(tx, arg.getObject());
		} else {
            // Putting under the parent transaction moves the data back one level per pass.
            s.outNotZero.putObject(parentTx, arg.getObject());
		}	
    }
	    
    public void on_in_data_EOS( Transaction tx ) throws OperatorException {
        State s = (State) getState(tx);

        // get the parent of this transaction
        PoolTransaction parentTx = ((PoolTransaction)tx).getParentTransaction();
		// End-of-stream follows the same routing as the tuples, so each output closes in the
		// transaction that received its data.
		if (parentTx==null)
			s.outZero.putEOS(tx);
		else
	        s.outNotZero.putEOS(parentTx);
    }

    public void on_final( Transaction tx ) {

    }
}
