/*
 * Appends to each input tuple one new text attribute, built from a template in which each %s is
 * replaced in order by the value of a listed attribute. The template (fmt), the comma-separated
 * attribute names (attrs) and the new attribute's name (new_attr) each arrive as a single-value
 * input. Tuples reaching in_rel before all three are present are buffered, and the handler that
 * supplies the last of them flushes the buffer through processBuffer; after that, tuples are
 * formatted and emitted as they arrive. initState resolves the names against the first processed
 * tuple and builds the widened output attribute list, processTuple fills the template for each
 * tuple, and on_final closes out_rel.
 */
import java.util.ArrayList;
import java.util.StringTokenizer;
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

/*
 *  printf style formatter
 */
public class OpFormat extends Operator {

    /**
     * initState fills attr_pos and attr from the first tuple processed; firstTuple tells on_in_rel
     * whether that step is still pending.
     */
    private class State implements OperatorState {
        public OutputArg outData;
        public String attr_names;
        public AttrList attr;
        public int[] attr_pos;
        public ArrayList buffer;
        public String new_attr;
        public String template;
        public boolean done;
        public boolean firstTuple;
    }

    public QueueDesc[] getInputs() {
        QueueDesc[] inputs = new QueueDesc[4];

        inputs[0] = new QueueDesc("in_rel",1);
        inputs[1] = new QueueDesc("fmt",1);
        inputs[2] = new QueueDesc("attrs",1);
        inputs[3] = new QueueDesc("new_attr",1);

        return inputs;
    }

    public QueueDesc[] getOutputs() {
        QueueDesc[] outputs = new QueueDesc[1];

        outputs[0] = new QueueDesc("out_rel",1);

        return outputs;
    }

    public void on_init(Transaction tx, InputArgSet inArgs,
                        OutputArgSet outArgs) throws OperatorException {

        State state = new State();
        state.outData = outArgs.getArg("out_rel");
        state.buffer = new ArrayList();
        state.done = false;
        state.firstTuple = true;

        Lock lock = lockState(tx);
        setState(tx, lock, state);
        unlockState(tx, lock);
      }

    public void on_in_rel(Transaction tx, InputArg inArg)
        throws OperatorException {
        Lock lock = lockState(tx);
        State state = (State) getLockedState(tx, lock);

        Tuple t = (Tuple)inArg.getObject();

        // Once all three parameters are set, tuples skip the buffer and go straight to the output.
        if ((state.attr_names != null) && (state.new_attr != null)
             && (state.template != null)) {

            if (state.firstTuple) {
                initState(state, t);
            }
            Tuple new_t = processTuple(state, t);
            state.outData.putObject(tx, new_t);
        }
        else {
            state.buffer.add(t);
        }

        // This is cleared even when the tuple was buffered, because processBuffer then runs
        // initState on buffer index 0. If the buffer was empty when the parameters completed, the
        // flag is still true and the first live tuple triggers initState.
        state.firstTuple = false;

        unlockState(tx, lock);
    }

    public void on_in_rel_EOS(Transaction tx) {
        Lock lock = lockState(tx);
        State state = (State) getLockedState(tx, lock);
        state.done = true;
        unlockState(tx, lock);
    }

    public void on_attrs(Transaction tx, InputArg inArg)
        throws OperatorException {
        Lock lock = lockState(tx);
        State state = (State)getLockedState(tx, lock);
        if (state.attr_names == null) {
            state.attr_names =
                ((Tuple)inArg.getObject()).getValueAtPosition(0).toString();
        }
        else {
            throw new OperatorException("ERROR: OpFormat; multiple input for "
                                       + "attrs " + state.attr_names);
        }
        // Only the last of the three parameters to arrive flushes the buffer, so the buffer is
        // replayed once.
        if ((state.template != null) && (state.new_attr != null)) {
                processBuffer(state, tx);
        }
        unlockState(tx, lock);
    }

    public void on_attrs_EOS(Transaction tx) throws OperatorException {
        Lock lock = lockState(tx);
        State state = (State)getLockedState(tx, lock);

        // If attrs ends without a value, the name list becomes empty: no %s is replaced and the
        // template is appended as it is. If a value was already received, this handler does
        // nothing.
        if (state.attr_names == null) {
            state.attr_names = "";
            if ((state.template != null) && (state.new_attr != null)) {
                processBuffer(state, tx);
            }
        }

        unlockState(tx, lock);
    }

    public void on_fmt(Transaction tx, InputArg inArg)
        throws OperatorException {
        Lock lock = lockState(tx);
        State state = (State)getLockedState(tx, lock);
        if (state.template == null) {
            state.template =
                ((Tuple)inArg.getObject()).getValueAtPosition(0).toString();
        }
        else {
            throw new OperatorException("ERROR: OpFormat; multiple input for "
                                        + "template " + state.template);
        }
        if ((state.attr_names != null) && (state.new_attr != null)) {
                processBuffer(state, tx);
        }
        unlockState(tx, lock);
    }
    public void on_fmt_EOS(Transaction tx) {
    }

    public void on_new_attr(Transaction tx, InputArg inArg)
        throws OperatorException {
        Lock lock = lockState(tx);
        State state = (State)getLockedState(tx, lock);

        if (state.new_attr == null) {
            state.new_attr =
                ((Tuple)inArg.getObject()).getValueAtPosition(0).toString();
        }
        else {
            throw new OperatorException("ERROR: OpFormat; multiple input for "
                                       + "new_attr " + state.new_attr);
        }

        if ((state.attr_names != null) && (state.template != null)) {
                processBuffer(state, tx);
        }
        unlockState(tx, lock);
    }
    public void on_new_attr_EOS(Transaction tx) {
    }

    void initState(State state, Tuple t) throws OperatorException {
        AttrList attrList = t.getAttrList();
        // StringTokenizer skips empty fields between commas, so "a,,b" yields two tokens. Each
        // token is trimmed before lookup.
        StringTokenizer t1 = new StringTokenizer(state.attr_names, ",");
        int total = t1.countTokens();
        int count = 0;
        int pos;
        String token;
        state.attr_pos = new int[total];
        Vector attrs = new Vector();

        while (t1.hasMoreTokens()) {
            token = t1.nextToken().trim();
            if ((pos = attrList.findPosition(token)) == -1) {
                // Only a non-blank unknown name raises an error; a token that trims to blank keeps
                // findPosition's -1.
                if(!token.equals("")) {
                    throw new OperatorException(
                        "ERROR:OpFormat;The attribute " + token + " does not"+
                          " exist!!!");
                }
            }
            state.attr_pos[count++] = pos;
        }

        // The output list repeats every input attribute in order and then adds the new one, so its
        // last slot matches the value processTuple appends last.
        Attr[] attr_list = attrList.getAttrs();

        for (int i = 0; i < attr_list.length; i++) {
            attrs.add(attr_list[i]);
        }

        //append new attribute
        try {
            attrs.add(new Attr(state.new_attr, 0));
            state.attr = new AttrList(attrs);
        }
        catch (Exception e) {
            // Any failure while building the widened list is reported together with the collected
            // attributes.
            throw new OperatorException("Bad attribute list: " + attrs);
        }
    }

    Tuple processTuple(State state, Tuple t) {
        int count = 0;
        int index = 0;
        String template = state.template;
        StringBuffer result = new StringBuffer();
        // Replaces each %s in order. For example, template "%s-%s" with names "a,b" and values 1
        // and 2 gives "1-2".
        while ((index = template.indexOf("%s")) >= 0) {
            // When there are more %s than names, the rest stay literal: "%s/%s" with one name and
            // value x gives "x/%s".
            if (count >= state.attr_pos.length) {
                break;
            }
            result.append(template.substring(0, index));
            result.append(t.getValueAtPosition(state.attr_pos[count]).
                                                  toString());
            count++;
            template = template.substring(index + 2);
        }

        result.append(template);

        Tuple newTuple = new Tuple(state.attr);

        Object[] oldValues = t.getValues();
        Object[] newValues = new Object[oldValues.length + 1];

        int i;
        for (i = 0; i < oldValues.length; i++) {
            newValues[i] = oldValues[i];
        }

        // After the copy loop, i equals oldValues.length, so the formatted text goes into the
        // extra last slot.
        newValues[i] = result.toString();

        newTuple.setValues(newValues);
        return newTuple;
    }

    /**
     * Replays the buffered tuples in arrival order, running initState on the first. The buffer is
     * not cleared afterwards.
     */
    void processBuffer(State state, Transaction tx) throws OperatorException {
        Object[] tmpBuffer = state.buffer.toArray();
        for(int i = 0; i < tmpBuffer.length; i++) {
            Tuple t = ((Tuple)tmpBuffer[i]);
            if (i == 0) {
                initState(state, t);
            }
            Tuple newTuple = processTuple(state, t);
            state.outData.putObject(tx, newTuple);
        }
    }

    /**
     * Closes out_rel; tuples still buffered at this point are never emitted.
     */
    public void on_final(Transaction tx) throws OperatorException {
        Lock lock = lockState(tx);
        State state = (State) getLockedState(tx, lock);
        state.outData.putEOS(tx);
        unlockState(tx, lock);
    }
}
