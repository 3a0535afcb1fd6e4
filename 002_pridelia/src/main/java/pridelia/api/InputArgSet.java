package pridelia.api;

/**
 * Interface to a set of input arguments to an operator invocation.
 *
 */
public interface InputArgSet {

    /**
     * Looks up the variable-argument description by name.
     */
    public VarArgDesc getVarArgDesc(String name);

}
