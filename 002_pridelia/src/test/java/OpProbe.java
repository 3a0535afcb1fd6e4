/*
 * Test operator that reports registry lookups: it declares one input, keys, and one output, out,
 * each given the count 1. on_init keeps the output argument, on_keys reads the first value of each
 * incoming tuple, looks it up with getRegistryValueAsString using "none" as the default, and emits
 * a tuple of the key and that value. on_keys_EOS does nothing, and the output ends only in
 * on_final, so its EOS follows every emitted tuple.
 */
import pridelia.api.InputArg;
import pridelia.api.InputArgSet;
import pridelia.api.Operator;
import pridelia.api.OperatorException;
import pridelia.api.OutputArg;
import pridelia.api.OutputArgSet;
import pridelia.api.QueueDesc;
import pridelia.api.Transaction;
import pridelia.api.Tuple;

/**
 * Test operator: for each key it reads, emits the key and the registry value the operator finds
 * for it ("none" when there is none).
 */
public class OpProbe extends Operator {
    private OutputArg out;

    public QueueDesc[] getInputs() {
        return new QueueDesc[] { new QueueDesc("keys", 1) };
    }

    public QueueDesc[] getOutputs() {
        return new QueueDesc[] { new QueueDesc("out", 1) };
    }

    public void on_init(Transaction tx, InputArgSet in, OutputArgSet outs) {
        out = outs.getArg("out");
    }

    public void on_keys(Transaction tx, InputArg arg) throws OperatorException {
        String key = ((Tuple) arg.getObject()).getValueAtPosition(0).toString();
        try {
            out.putObject(tx, new Tuple("key char, value char",
                    key + "|" + getRegistryValueAsString(key, "none")));
        } catch (Exception e) {
            // Any failure while building or sending the tuple is rethrown as an OperatorException
            // labelled "probe".
            throw new OperatorException(e, "probe");
        }
    }

    public void on_keys_EOS(Transaction tx) {
    }

    public void on_final(Transaction tx) throws OperatorException {
        out.putEOS(tx);
    }
}
