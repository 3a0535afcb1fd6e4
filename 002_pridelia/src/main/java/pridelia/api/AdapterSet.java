package pridelia.api;

/**
 * Interface to a pair of Input and Output Adapter Sets
 *
 */
public interface AdapterSet {
    /**
     * Returns the input side of this pair of adapter sets.
     */
    public InputAdapterSet getInputAdapterSet();

    /**
     * Returns the output side of this pair of adapter sets.
     */
    public OutputAdapterSet getOutputAdapterSet();

    /**
     * Returns the loaded plan these adapters belong to.
     */
    public LoadedPlan getLoadedPlan();
}
