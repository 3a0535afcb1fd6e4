package pridelia.api;

/**
 * Interface to the set of Input adapters for a query plan.
 *
 */
public interface InputAdapterSet {

    public InputAdapter getInputAdapter(String name);

    public InputAdapter[] getInputAdapters();

    /**
     * Spreads the relations in data across the input adapters for the transaction.
     */
    public void marshalInputData(Transaction txn, RelationList data)
	throws InvalidInputDataException, PrideliaException;

    public AdapterSet getAdapterSet();

}
