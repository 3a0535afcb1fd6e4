package pridelia.api;

/** 
  * This class is used to represent an outgoing variable used 
  * for passing information to the executor.
  */
public interface OutputArg
{
    /**
      * Called to pass in the data to the executor.
      * @param tx the transaction to use when putting the object
      * on the queue.
      * @param o the object to put on the queue
      */
    public void putObject(Transaction tx, StreamableDataObject o)
		throws OperatorException;

    /**
      * Called to tell the executor that there is no 
      * more data from this producer.
      */
    public void putEOS(Transaction tx)
		throws OperatorException;
}
