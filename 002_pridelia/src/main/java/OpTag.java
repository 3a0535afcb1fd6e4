/*
 * Prefixes every in_rel tuple with a new integer attribute and sends the result to out_rel; the
 * attribute's name comes from the first value of the single new_attr tuple. Tuples that arrive
 * before the name wait in the state buffer, on_new_attr flushes them, and after that on_in_rel
 * tags each tuple as it arrives. The done flag joins the two end-of-stream paths, so out_rel gets
 * its end marker from whichever of on_in_rel_EOS and on_new_attr runs second.
 */
import java.util.ArrayList;
import java.util.Vector;

import pridelia.api.Attr;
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

/**
 * Tags an input relation with a unique ID.
 */
public class OpTag
extends Operator
{
    /**
     * Static, so every OpTag instance draws tags from one increasing sequence that starts at 0.
     */
    static int UNIQUE_ID = 0;

    private class State
    implements OperatorState
    {
        public OutputArg        outData;        // The output argument.
        /**
         * Null until initState runs; on_in_rel checks it to decide whether the schema still has to
         * be built.
         */
        public AttrList         attr;           // The attribute list.
        public ArrayList        buffer;         // Buffer for prefetching.
        public String           new_attr;       // New attribute name.
        /**
         * Set when in_rel ends, so that on_new_attr sends the end marker itself if the input
         * finished before the name arrived.
         */
        public boolean          done;           // Are we done.
    }

    public QueueDesc[] getInputs ()
    {
        return (new QueueDesc[]
        {
            new QueueDesc("in_rel", 1),
            new QueueDesc("new_attr", 1)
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
        local.buffer = new ArrayList();
        local.done = false;

        Lock lock = lockState(t);
        setState(t, lock, local);
        unlockState(t, lock);
    }

    public void on_in_rel(Transaction trans, InputArg input)
    throws OperatorException
    {
        Lock lock = lockState(trans);
        State local = (State)getLockedState(trans, lock);

        Tuple t = (Tuple) input.getObject();

        // Without the attribute name the output schema cannot be built, so the tuple waits for
        // on_new_attr.
        if (local.new_attr == null)
        {
            local.buffer.add(t);
        } 
        else
        {
            // attr is still null here if the buffer was empty when it was flushed, so the first
            // live tuple builds the schema.
            if (local.attr == null)
                initState(local, t);
            Tuple out = processTuple(local, t);
            local.outData.putObject(trans, out);
        }

        unlockState(trans, lock);
    }

    public void on_in_rel_EOS(Transaction trans)
    throws OperatorException
    {
        Lock lock = lockState(trans);
        State local = (State)getLockedState(trans, lock);

        // If the name has not arrived, the buffered tuples are still unsent, so the end marker is
        // left to on_new_attr through done.
        if (local.new_attr != null)
            local.outData.putEOS(trans);
        local.done = true;

        unlockState(trans, lock);
    }

    public void on_new_attr(Transaction trans, InputArg input)
    throws OperatorException
    {
        Lock lock = lockState(trans);
        State local = (State)getLockedState(trans, lock);

        // Only one new_attr value is accepted.
        if (local.new_attr == null)
        {
            Tuple t = (Tuple) input.getObject();
            local.new_attr = t.getValueAtPosition(0).toString();
            processBuffer(local, trans);

            // in_rel has already ended and the flush above sent everything, so the output can be
            // closed now.
            if (local.done)
                local.outData.putEOS(trans);

            unlockState(trans, lock);
        }
        else
        {
            // The lock is released before throwing so the state is not left locked.
            unlockState(trans, lock);
            throw new OperatorException(
                "ERROR:OpTag; multiple input for new_attr");
        }
    }

    public void on_new_attr_EOS(Transaction trans) {}
    public void on_final(Transaction trans) throws OperatorException {}

    /**
     * Builds the output schema: the new attribute comes first, created with type code 1, followed
     * by every input attribute in its original order. For input attributes (a, b) and the name id,
     * the list is (id, a, b). Both construction failures are rethrown as OperatorException.
     */
    void initState(State local, Tuple t)
    throws OperatorException
    {
        AttrList in = t.getAttrList();
        Attr[] attr = null;
        Vector vec = new Vector();

        attr = in.getAttrs();
        try
        {
            vec.add(new Attr(local.new_attr, 1));
        }
        catch (Exception e)
        {
            throw new OperatorException(e,
                    "Could not create NUMBER_TYPE attribute type.");
        }

        for (int i=0; i<attr.length; i++)
            vec.add(attr[i]);

        try
        {
            local.attr = new AttrList(vec);
        }
        catch(Exception e)
        {
            throw new OperatorException(
                "Bad attribute list: " + vec);
        }
    }

    /**
     * Shifts the input values one position right and puts a fresh tag in slot 0, matching the
     * layout from initState. For values (x, y) with the counter at 5, the output is (5, x, y) and
     * the counter becomes 6. local.attr must already be set.
     */
    Tuple processTuple(State local, Tuple in)
    {
        Tuple out = new Tuple(local.attr);
        Object[] values = in.getValues();
        Object[] newValues = new Object[values.length+1];

        newValues[0] = getUniqueTag();
        for (int i = 0; i < values.length; i++)
            newValues[i + 1] = values[i];

        out.setValues(newValues);

        return(out);
    }

    void processBuffer(State local, Transaction trans)
    throws OperatorException
    {
        Object[] buffer = local.buffer.toArray();
        for (int i=0; i<buffer.length; i++)
        {
            Tuple in = (Tuple)buffer[i];
            // The schema is built once, from the first buffered tuple, and the later tuples reuse
            // it.
            if (i == 0)
                initState(local, in);
            Tuple out = processTuple(local, in);
            local.outData.putObject(trans, out);
        }
    }

    /**
     * Post-increment returns the current counter and then advances it.
     */
    public Integer getUniqueTag()
    {
        return new Integer(UNIQUE_ID++);
    }
}
