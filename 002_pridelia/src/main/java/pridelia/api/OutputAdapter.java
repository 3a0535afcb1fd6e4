package pridelia.api;

/**
 * An operator's named output stream is exposed per transaction; atEOS reports whether the operator
 * ended the stream for that transaction.
 */
public interface OutputAdapter 
{
	/** 
	  * Returns the name of the outgoing variable.
	  * @return the name of the outgoing variable.
	  */
	public String getName();

	/** 
	  * Returns true if this output stream was EOS-ed by the operator;
	  * false otherwise.
	  * @param tx the transaction to check.
	  * @return true if this output stream was EOS-ed by the operator;
	  * false otherwise.
	  */
	public boolean atEOS(Transaction tx);

	/** 
	  * Returns the next object for this stream. 
	  * @return the next object for this stream.
	  */
	public StreamableDataObject getObject(Transaction tx);

	/** 
	  * Process the end of stream for this transaction
	  */
	public void getEOS(Transaction tx);
}
