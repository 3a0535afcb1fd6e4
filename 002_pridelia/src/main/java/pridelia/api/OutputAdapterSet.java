package pridelia.api;

/**
  * This interface allows an adapter set to provide adapters
  * for operators to use.
  */
public interface OutputAdapterSet {
	/**
	  * Returns the particular output adapter with the given
	  * name. 
	  * @param name the name of the output adapter.
	  * @return the particular output adapter with the given
	  * name.
	  */
	public OutputAdapter getOutputAdapter(String name);

	/**
	  * Returns all of the adapters associated with this adapter
	  * set.
	  * @return an array of output adapters.
	  */
	public OutputAdapter[] getOutputAdapters();

	/**
	  * This method ensures that the data arriving from the adapter
	  * roughly matches that associated with the execution.  Along
	  * these lines, it's necessary to have metadata associated with
	  * each opaque object, or the API must also be augmented with
	  * marshal() and unmarshal() methods for the underlying domain
	  * objects.<br/>
	  * If it can be verified that the adapter set accurately 
	  * represents the execution results, <b>null</b> will be 
	  * returned.
	  * @return a RelationList describing the differences between the plan and
	  * the actual data.
	  * @param tx the transaction to verify.
	  */
	public RelationList marshalOutputData(Transaction tx)
		throws InvalidOutputDataException;

	/**
	  * Returns the adapter set associated with this adapter.
	  * @return the adapter set associated with this adapter.
	  */
	public AdapterSet getAdapterSet();
}
