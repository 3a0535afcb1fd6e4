/*
 * Sends to out_rel each tuple from lhs_rel or rhs_rel that is not equal to any tuple already sent,
 * in arrival order, so a duplicate within or across the two inputs passes only once. Both input
 * handlers share the same locked state and the same check against outBuffer. The end-of-stream
 * handlers do nothing; out_rel gets its end marker only in on_final.
 */
import java.util.ArrayList;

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

public class OpUnion
extends Operator
{
    private class State
    implements OperatorState
    {
        public OutputArg        outData;        // The output argument.
        public AttrList         attrList;       // The attribute list.
        /**
         * Holds every tuple sent so far; isDistinct scans all of it, so memory and comparison work
         * grow with the number of distinct tuples.
         */
        public ArrayList        outBuffer;      // Output buffer.
    }

    public QueueDesc[] getInputs ()
    {
        return (new QueueDesc[]
        {
            new QueueDesc("lhs_rel", 1),
            new QueueDesc("rhs_rel", 1)
        });
    }

    public QueueDesc[] getOutputs ()
    {
        return (new QueueDesc[]
        {
            new QueueDesc("out_rel", 1)
        });
    }

    public void on_init(Transaction t, 
                        InputArgSet inArgs, OutputArgSet outArgs)
    throws OperatorException
    {
        State           local   = new State();

        local.outData = outArgs.getArg("out_rel");
        local.outBuffer = new ArrayList();
        local.attrList = null;

        Lock lock = lockState(t);
        setState(t, lock,local);
        unlockState(t, lock);
    }

    public void on_lhs_rel(Transaction trans, InputArg input)
    throws OperatorException
    {
        Lock lock = lockState(trans);
        State local = (State)getLockedState(trans, lock);

        Tuple t = (Tuple) input.getObject();

        // The schema is taken from the first tuple seen on either input.
        if (local.attrList == null)
            local.attrList = t.getAttrList();

        if (isDistinct(local, t))
        {
            local.outData.putObject(trans, t);
            // Recorded after sending, so later duplicates from either side are caught.
            local.outBuffer.add(t);
        }

        unlockState(trans, lock);
    }

    public void on_lhs_rel_EOS(Transaction trans)
    throws OperatorException
    {}

    public void on_rhs_rel(Transaction trans, InputArg input)
    throws OperatorException
    {
        Lock lock = lockState(trans);
        State local = (State)getLockedState(trans, lock);

        Tuple t = (Tuple) input.getObject();

        if (local.attrList == null)
            local.attrList = t.getAttrList();

        if (isDistinct(local, t))
        {
            local.outData.putObject(trans, t);
            local.outBuffer.add(t);
        }

        unlockState(trans, lock);
    }

    public void on_rhs_rel_EOS(Transaction trans)
    throws OperatorException
    {}

    /**
     * Linear scan with Tuple.equals that stops at the first match. With three tuples already sent,
     * a fourth is compared up to three times and is dropped if any comparison is equal. An empty
     * buffer makes any tuple distinct.
     */
    boolean isDistinct(State s, Tuple t)
    {
        boolean distinct = true;

        Object[] outBuffer = s.outBuffer.toArray();
        for (int i = 0; distinct && (i < outBuffer.length); i++)
            if (t.equals((Tuple)outBuffer[i]))
                distinct = false;

        return(distinct);
    }

    public void on_final(Transaction t)
    throws OperatorException
    {
        Lock lock = lockState(t);
        State local = (State)getLockedState(t, lock);

        // This is the only place the output is closed, since both per-input EOS handlers are
        // empty.
        local.outData.putEOS(t);
        unlockState(t, lock);
    }
}
