import java.util.HashMap;
import java.util.Iterator;

import pridelia.api.AllocationException;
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
import pridelia.executor.pool.Allocator;
import pridelia.executor.pool.PoolTransaction;
import pridelia.executor.pool.PoolTransactionId;

public class Op_inrecur extends Operator {

    /**
     * Shared by every instance and transaction, used under the lock of map; a plan's entries are
     * removed when the plan is destroyed.
     */
    public static HashMap map = new HashMap();
      
    /**
     * Returns the child transaction for one iteration deeper, creating it once and reusing it for
     * later tuples and EOS.
     */
    public PoolTransaction getNextTxIteration(Transaction tx) throws OperatorException {
      synchronized (map) {

        // get the transaction id of this tx, then increase the iteration number and create a new tx id.
        PoolTransactionId ptx_id = (PoolTransactionId)((PoolTransaction)tx).getTransactionId();
		    
        // if we have already created a new transaction with the id we are inquiring about, return
        // the new transaction we previously created and continue with it.
        PoolTransactionId ptx_id_next = null;
        // The child is found by the transaction itself: an "id-iteration" label would be the same
        // in another system whose ids start again, and a late call there would take the entry over.
        PoolTransaction new_tx = (PoolTransaction)map.get(tx);
        if((new_tx == null) || (new_tx.getParentTransaction() != tx)) {
            try {
                /**
                 * create a new transaction id, using the old interval id and the old recursion level + 1
                 */
                ptx_id_next = Allocator.createPoolTransactionId(ptx_id.getValue(), ptx_id.getIteration()+1);

                // create the new transaction, with the new ID and the loaded plan.
                new_tx = Allocator.createPoolTransaction(((PoolTransaction)tx).getLoadedPlan(), ptx_id_next);
            } catch (AllocationException ae) {
                throw new OperatorException("Unable to allocate resources.");
            }

            // set the parent transaction
            new_tx.setParentTransaction((PoolTransaction)tx);

            // add to map
            map.put(tx, new_tx);
        }

        return new_tx;    
      }
    }

    /**
     * Forgets the transactions of the destroyed plan.
     */
    public void on_destruction(LoadedPlan plan) {
        synchronized (map) {
            for (Iterator it = map.values().iterator(); it.hasNext(); ) {
                if (((PoolTransaction)it.next()).getLoadedPlan() == plan) it.remove();
            }
        }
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
            new QueueDesc("out_data", 1)
		};
    }

    private class State implements OperatorState {
        public OutputArg out;
    }

    public void on_init( Transaction tx, InputArgSet inputs, OutputArgSet outputs ) throws OperatorException {		
        State state = new State();
        state.out = outputs.getArg("out_data");

        Lock l = lockState(tx);
        setState(tx, l, state);
        unlockState(tx, l);
    }

	    /**
	     * Gets called for each new tuple received on queue id for Transaction tx.
	     */		    
    public void on_in_data( Transaction tx, InputArg arg ) throws OperatorException {
        Lock l = lockState(tx);
        State s = (State) getLockedState(tx, l);

        // get the next iteration of this transaction
        PoolTransaction new_tx = getNextTxIteration(tx);

        // well, just recur to the next iteration
        s.out.putObject(new_tx, arg.getObject());
        unlockState(tx, l);
    }
	    
    public void on_in_data_EOS( Transaction tx ) throws OperatorException {
        Lock l = lockState(tx);
        State s = (State) getLockedState(tx, l);

        // get the next iteration of this transaction
        PoolTransaction new_tx = getNextTxIteration(tx);
        // EOS also goes to the same child, so the child's stream closes after its tuples.
        s.out.putEOS(new_tx);
        unlockState(tx, l);
    }

    public void on_final( Transaction tx ) {

    }
}
