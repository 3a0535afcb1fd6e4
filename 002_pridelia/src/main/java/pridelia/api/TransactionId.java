package pridelia.api;

/**
 * Transaction Id is an abstract identifier of a transaction.
 * Transaction Manager will implement a class of this type  
 *
 */
public interface TransactionId {
	/**
	 * Returns the transaction that this id identifies.
	 */
	public Transaction getTransaction();	
}
