/*
 * Collects every tuple arriving on in_rel, waits for one value each on the to, prologue, template
 * and epilogue inputs, then renders the buffered tuples into a single text and mails it; it
 * declares no output queues. Each handler takes the shared state lock, records its input, and
 * calls processBuffer only when its input completes the set. The in_rel end-of-stream handler
 * checks all four parameters, and each parameter handler checks the other three plus the done flag
 * set at end of stream, so whichever input arrives last triggers the send. A second value on any
 * parameter input raises an OperatorException.
 */
import java.util.ArrayList;
import java.util.Vector;

import pridelia.api.AttrList;
import pridelia.api.InputArg;
import pridelia.api.InputArgSet;
import pridelia.api.Lock;
import pridelia.api.Operator;
import pridelia.api.OperatorException;
import pridelia.api.OperatorState;
import pridelia.api.OutputArgSet;
import pridelia.api.QueueDesc;
import pridelia.api.Transaction;
import pridelia.api.Tuple;

/*
 *  Formats the buffered tuples with a template and sends them as a fax by mail.
 */
public class OpFax extends Operator {

    /**
     * Held through setState. buffer keeps the in_rel tuples in arrival order, each of the four
     * strings stays null until its input delivers a value, and done turns true only at in_rel's
     * end of stream.
     */
    private class State implements OperatorState {
        public ArrayList buffer;
        public String to;
        public String prologue;
        public String template;
        public String epilogue;
        public boolean done;
    }

    /**
     * The input names line up with the handler names, such as on_in_rel and on_to, that receive
     * their data.
     */
    public QueueDesc[] getInputs() {
        QueueDesc[] inputs = new QueueDesc[5];

        inputs[0] = new QueueDesc("in_rel",1);
        inputs[1] = new QueueDesc("to",1);
        inputs[2] = new QueueDesc("prologue",1);
        inputs[3] = new QueueDesc("template",1);
        inputs[4] = new QueueDesc("epilogue",1);

        return inputs;
    }

    /**
     * Returns null because the result leaves by mail, not through an output queue.
     */
    public QueueDesc[] getOutputs() {
        return null;
    }

    /**
     * Starts with an empty buffer and done false, and stores the state under the lock so later
     * handlers can fetch it with getLockedState.
     */
    public void on_init(Transaction tx, InputArgSet inArgs,
                        OutputArgSet outArgs) throws OperatorException {
        State state = new State();
        state.buffer = new ArrayList();
        state.done = false;
        Lock lock = lockState(tx);
        setState(tx, lock, state);
        unlockState(tx, lock);
    }

    public void on_in_rel(Transaction tx, InputArg inArg) {
        Lock lock = lockState(tx);
        State state = (State)getLockedState(tx, lock);
        // Tuples are only buffered here; formatting waits because the template and the other
        // parameters may still be missing.
        Tuple t = (Tuple)inArg.getObject();
        state.buffer.add(t);
        unlockState(tx, lock);
    }
    public void on_in_rel_EOS(Transaction tx) throws OperatorException {
        Lock lock = lockState(tx);
        State state = (State)getLockedState(tx, lock);

        // If any parameter is still missing, the send is left to that parameter's handler, which
        // will then see done set below.
        if ((state.to != null) && (state.prologue != null)
                 && (state.template != null) && (state.epilogue != null)) {
            processBuffer(state, tx);
        }

        state.done = true;
        unlockState(tx, lock);
    }

    public void on_to(Transaction tx, InputArg inArg) throws OperatorException {
        Lock lock = lockState(tx);
        State state = (State)getLockedState(tx, lock);

        if (state.to == null) {
            // Only the first column of the parameter tuple is used, converted to text.
            state.to = ((Tuple)inArg.getObject()).getValueAtPosition(0).toString();
        }
        else {
            throw new OperatorException("ERROR: OpFax; multiple input for "
                                            + "on_to " + state.to);
        }

        // This value may be the last one needed; the send happens only after in_rel has ended, so
        // the buffer is complete.
        if ((state.prologue != null) && (state.template != null)
             && (state.epilogue != null) && (state.done)) {
            processBuffer(state, tx);
        }

        unlockState(tx, lock);
    }

    public void on_to_EOS(Transaction tx) {
    }

    public void on_prologue(Transaction tx, InputArg inArg)
        throws OperatorException {
        Lock lock = lockState(tx);
        State state = (State)getLockedState(tx, lock);

        if (state.prologue == null) {
            state.prologue =
                ((Tuple)inArg.getObject()).getValueAtPosition(0).toString();
        }
        else {
            throw new OperatorException("ERROR: OpFax; multiple input for "
                                       + "prologue " + state.prologue);
        }

        if ((state.to != null) && (state.template != null)
             && (state.epilogue != null) && (state.done)) {
            processBuffer(state, tx);
        }

        unlockState(tx, lock);
    }
    public void on_prologue_EOS(Transaction tx) {
    }

    public void on_template(Transaction tx, InputArg inArg)
        throws OperatorException {
        Lock lock = lockState(tx);
        State state = (State)getLockedState(tx, lock);
        if (state.template == null) {
            state.template =
                ((Tuple)inArg.getObject()).getValueAtPosition(0).toString();
        }
        else {
        throw new OperatorException("ERROR: OpFax; multiple input for "
                                       + "template " + state.template);
        }
        if ((state.to != null) && (state.prologue != null)
             && (state.epilogue != null) && (state.done)) {

                processBuffer(state, tx);
        }
        unlockState(tx, lock);
    }
    public void on_template_EOS(Transaction tx) {
    }

    public void on_epilogue(Transaction tx, InputArg inArg)
        throws OperatorException {
        Lock lock = lockState(tx);
        State state = (State)getLockedState(tx, lock);
        if (state.epilogue == null) {
            state.epilogue =
                ((Tuple)inArg.getObject()).getValueAtPosition(0).toString();
        }
        else {
            throw new OperatorException("ERROR: OpFax; multiple input for "
                                       + "epilogue " + state.epilogue);
        }
        if ((state.to != null) && (state.prologue != null)
             && (state.template != null) && (state.done)) {
                processBuffer(state, tx);
        }
        unlockState(tx, lock);
    }
    public void on_epilogue_EOS(Transaction tx) {
    }

    public void processBuffer(State state, Transaction tx)
        throws OperatorException {
            // Snapshot of the buffered tuples, used both to find the attribute layout and to
            // render each line.
            Object[] tmpBuffer = state.buffer.toArray();
            Vector formatter = new Vector();
            AttrList attrList;

            // With an empty buffer the template is never parsed, so the text holds only the
            // prologue, blank lines and the epilogue, and no attribute name is checked.
            if (tmpBuffer.length != 0) {
                // Attribute positions are resolved once from the first tuple's attribute list and
                // reused for every tuple, so all buffered tuples are expected to share that
                // layout.
                attrList = ((Tuple)tmpBuffer[0]).getAttrList();

                int start_ch;
                String temp = state.template;
                // Splits the template into literal Strings and Integer positions. For example, "Hi
                // $name$!" becomes "Hi ", the position of name, and finally "!".
                while ((start_ch = temp.indexOf('$')) != -1) {
                    // A backslash before '$' makes it literal. For example, "Cost \$5" adds "Cost
                    // $" and continues scanning with "5"; the backslash itself is dropped.
                    if ((start_ch != 0) &&(temp.charAt(start_ch - 1) == '\\')){
                        formatter.add(
                            temp.substring(0, start_ch-1)+"$");
                        temp = temp.substring(start_ch +1);
                    }
                    else {
                        int end_ch;
                        formatter.add(temp.substring(0, start_ch));
                        // end_ch is either -1 or greater than start_ch, so > 0 means a closing '$'
                        // was found; a lone '$' leads to the exception below.
                        if ((end_ch = temp.indexOf('$', start_ch+1)) > 0) {
                            String attr = temp.substring(start_ch+1,
                                                         end_ch);
                            temp = temp.substring(end_ch+1);
                            int pos = attrList.findPosition(attr);
                            if (pos != -1) {
                                formatter.add((new Integer(pos)));
                            }
                            else {
                            throw new OperatorException(
                                "ERROR:OpFax;The attribute " + attr
                                + " does not exist!!!");
                            }
                        }
                        else {
                            throw new OperatorException(
                                "ERROR:OpFax; Every attribute name must start"
                                + " and end wit '$': " + state.template);
                       }
                    }
                }
                // Text after the last placeholder, possibly empty, is kept as the final literal
                // piece.
                formatter.add(temp);
            }
            // Layout: prologue, a blank line, one line per tuple, a blank line, then the epilogue.
            String result = state.prologue + "\n\n";

            for (int i=0;i < tmpBuffer.length; i++) {
                Tuple t = ((Tuple)tmpBuffer[i]);
                for (int j=0;j < formatter.size(); j++) {
                    Object tf = formatter.elementAt(j);
                    // Integer pieces are column positions read from each tuple; String pieces are
                    // copied as they are.
                    if (tf instanceof Integer) {
                        result=result+
                            t.getValueAtPosition(((Integer)tf).intValue()).
                            toString();
                    }
                    else {
                        result += ((String)tf);
                    }
                }
                result += "\n";
            }

            result += ("\n" + state.epilogue);

            try {
                // the mail-to-fax gateway comes from the registry
                System.out.println("Send fax to: " + state.to);
                // Any exception from the registry lookups or from the send is caught below and
                // rethrown as an OperatorException carrying its text.
                Mailer.sendMail(
                    getRegistryValueAsString("fax/mailhost", "mail.example"),
                    getRegistryValueAsString("fax/from", "fax-sender@mail.example"),
                    getRegistryValueAsString("fax/to", "fax-desk@mail.example"),
                    state.to, result);
            }
            catch (Exception e) {
                    throw new OperatorException("ERROR:OpFax; "
                                                + e.toString());
            }
    }

    /**
     * Nothing is left to do here, since the send already happened inside one of the handlers.
     */
    public void on_final(Transaction tx) throws OperatorException {
     }
}
