/*
 * Sends to out_rel each tuple arriving on any instance of the variable in_rel input. A tuple is
 * dropped if its schema differs from the first tuple's, or if Tuple.distinct reports it as not
 * distinct from a tuple already sent. outBuffer keeps every sent tuple for these checks. The end
 * marker goes out only in on_final.
 */
import java.util.ArrayList;

import pridelia.api.AttrList;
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
import pridelia.api.VarInputArg;

/**
 * Performs a distinct union with an variable number of inputs.
 */
public class OpVarunion
extends Operator {
    private class State
    implements OperatorState
    {
        public OutputArg        outData;        // The output argument.
        public AttrList         attrList;       // The attribute list.
        /**
         * Holds every tuple sent; isDistinct compares each new tuple against all of them.
         */
        public ArrayList        outBuffer;      // Output buffer.
    }

    public QueueDesc[] getInputs ()
    {
        return (new QueueDesc[]
        {
            new QueueDesc("in_rel", 2)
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
        State local = new State();
        local.outData = outArgs.getArg("out_rel");
        local.outBuffer = new ArrayList();
        local.attrList = null;

        Lock lock = lockState(t);
        setState(t, lock, local);
        unlockState(t, lock);
    }

    public void on_in_rel(Transaction trans, VarInputArg input)
    throws OperatorException
    {
        Lock lock = lockState(trans);
        State local = (State)getLockedState(trans, lock);
        Tuple t = (Tuple) input.getArg().getObject();
        // Set from the first tuple before the check, so that tuple always matches the schema and,
        // with the buffer empty, is always sent.
        if (local.attrList == null)
            local.attrList = t.getAttrList();
        if (this.isDistinct(local, t))
        {
            local.outData.putObject(trans, t);
            local.outBuffer.add(t);
        }

        unlockState(trans, lock);
    }

    public void on_in_rel_EOS(Transaction trans, VarInputArg input)
    throws OperatorException
    {
        //Nothing
    }

    boolean isDistinct(State s, Tuple t)
    {
        // Schemas are compared by their string forms; a tuple whose attribute list prints
        // differently from the first tuple's is dropped without an error.
        if (! t.getAttrList().toString().equals(s.attrList.toString() ))
            return false;

        Object[] outBuffer = s.outBuffer.toArray();
        // Uses Tuple.distinct rather than equals, and returns at the first earlier tuple that the
        // new one is not distinct from.
        for (int i = 0; i < outBuffer.length; i++)
            if (! t.distinct((Tuple)outBuffer[i]))
                return false;

        return true;
    }

    public void on_final(Transaction t)
    throws OperatorException
    {
        Lock lock = lockState(t);
        State local = (State)getLockedState(t, lock);
        // The per-input EOS handler is empty, so the output is closed only here.
        local.outData.putEOS(t);
        unlockState(t, lock);
    }
}
