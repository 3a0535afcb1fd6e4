package pridelia.api;

/**
 * Interface to a single input argument to an operator invocation.
 *
 */
public interface InputArg {

    /**
     * Returns the data object passed for this argument.
     */
    public StreamableDataObject getObject();

}
