/*
 * Turns the assignments given as plan parameters into output streams. Everything happens in
 * on_init, because no streams enter this operator. For each assignment it takes the quoted text,
 * splits it on '|' and sends one single-attribute tuple per piece to the output at the same
 * position, then ends that stream. Afterwards it lowers the manager's end-of-stream counter by the
 * number of assignments.
 */
import java.util.StringTokenizer;

import pridelia.api.InputArgSet;
import pridelia.api.InvalidTupleValuesException;
import pridelia.api.Operator;
import pridelia.api.OperatorException;
import pridelia.api.OutputArgSet;
import pridelia.api.QueueDesc;
import pridelia.api.Relation;
import pridelia.api.PrideliaException;
import pridelia.api.Transaction;
import pridelia.api.Tuple;
import pridelia.api.VarInputArg;
import pridelia.api.VarOutputArg;
import pridelia.executor.pool.Allocator;
import pridelia.executor.pool.ManagerState;
import pridelia.executor.pool.PRelUtil;
import pridelia.executor.pool.Param;
import pridelia.executor.pool.PoolOpManager;
import pridelia.executor.pool.SyncInt;
import pridelia.executor.pool.VarargParam;

public class Op_assign extends Operator {

    /************************************************************
     * Define queues here.
     ************************************************************/					 
    public QueueDesc [] getInputs() {
        return new QueueDesc [] {
            new QueueDesc("in_consts", 2) 
		};
    }
    
    public QueueDesc [] getOutputs() {
        return new QueueDesc [] {
            new QueueDesc("out_vars", 2)
		};
    }

	public void on_init(Transaction tx, InputArgSet inputs, OutputArgSet outputs) throws OperatorException {		

		Param [] params = ((PoolOpManager)getManager()).getGraphNode().getInParams();

		// Exactly one parameter is expected, a vararg holding every assignment.
		if (params == null || params.length != 1) {
			throw new OperatorException("Assign node executing, but input constants ["+params+"] do not make sense.");
		}

		// Element i of the vararg feeds output position i of out_vars, so order matters.
		Param [] param_vals = ((VarargParam)params[0]).getVarArgs();

		VarOutputArg output = outputs.getVarArg("out_vars");

		// for each assignment
		for (int i = 0; i < param_vals.length; i++) {

			String assign = param_vals[i].toString();

			if (assign == null) {
				// no assignment: still send EOS to the output, or the network will wait forever.
				output.getArgAtPos(i).putEOS(tx);
			} else {

				
				// get the const(s)
				int prep = assign.indexOf("'");
				// The string must contain two single quotes. Only the text between the first and
				// the last is kept, so v='a|b' yields a|b.
				int post = assign.lastIndexOf("'");
				assign = assign.substring(prep+1, post);
			
				Relation rel = null;
				try {
					// Each assignment gets its own uniquely named relation with one char
					// attribute, and all its tuples share that attribute list.
					rel = Allocator.createRelation(PRelUtil.createUniqueRelationName(), "value char");
				} catch (PrideliaException te) {
					throw new OperatorException("Cannot create relation.");
				}

				// The check keeps the message from being built unless level 4 is active.
				if (logLevelEq(4)) {
					log(4, "Transmitting constant ["+assign+"]");
				}
		
				// split constants by '|'
				StringTokenizer st = new StringTokenizer(assign, "|");
				// StringTokenizer skips empty tokens, so a||b sends two tuples and '' sends none,
				// only the end-of-stream.
				while(st.hasMoreTokens()) {
		
					Tuple tup = null;
					try {
						tup = Allocator.createTuple(rel.getAttrList(), st.nextToken());
					} catch (InvalidTupleValuesException ex) {
						throw new OperatorException("Could not allocate tuple during OpAssign.");
					}
		
					// send the tuple
					output.getArgAtPos(i).putObject(tx, tup);
				}
				// The stream for position i ends after its last tuple.
				output.getArgAtPos(i).putEOS(tx);
			}
		}

		// lower the EOS counter by the number of variables whose streams were closed here.
		ManagerState mst = ((PoolOpManager)getManager()).getManagerState(tx);
		// Each assignment closed an output stream here, so the counter drops by that count. For
		// example, a counter of 5 with 2 assignments becomes 3.
		mst.setEosCounter(new SyncInt(mst.getEosCounter().getValue() - param_vals.length));
	}


	// we should not be here, as there are no streams to go into this operator.
    public void on_in_consts(Transaction tx, VarInputArg input) throws OperatorException {
    }

    public void on_in_consts_EOS(Transaction tx, VarInputArg input) throws OperatorException {
    }


    /**********************************************************
     * Eval Callbacks
     **********************************************************/
    public void on_final( Transaction tx ) throws OperatorException {		
    }
    
}
