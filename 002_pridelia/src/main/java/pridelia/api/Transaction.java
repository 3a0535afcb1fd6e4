package pridelia.api;

/**
 *This is the generic base class of a Transaction
 *It should be used as base of a TransactionManager implementation
 *It does not do anything related with implementation of a Transaction just offer
 *conectivity points to transaction manager and also a utility method to cast an
 *Object Array to a Transaction Array
 *
 */
public abstract class Transaction {
	
		public abstract TransactionId getTransactionId();	
		public abstract void begin();	
		public abstract void end();
		
		/**
		 * Returns null for a null array. Each element is cast individually, so a non-Transaction
		 * element throws ClassCastException.
		 */
		public static Transaction[] castTransactionArray(Object[] objArray){
			Transaction[]result = null;
			if (objArray != null){
				result = 	new Transaction[objArray.length];
				for ( int i = 0; i < objArray.length ; i ++){
					result[i] = (Transaction)objArray[i];
				}			
			}
			return result;
		}
}
