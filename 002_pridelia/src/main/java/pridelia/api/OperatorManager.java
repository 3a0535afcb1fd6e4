package pridelia.api;

/**
  * Each operator gets an operator manager to coordinate the
  * constructs that pass data to and from this operator.  These
  * managers are used to ensure that the operator does not
  * need to be reentrant.
  */
public interface OperatorManager {
	/**
	  * Returns the name of this operator.
	  */
	public String getOperatorName();

	/**
	  * Returns the name of the current plan using this operator
	  * @return the name of the current plan using this operator
	  */
	public String getPlanName();
	
	/**
	  * Returns the name of the current instance for this operator.
	  */
	public String getInstanceName();

	/**
	  * Returns the descriptions for this objects inputs
	  * @return the descriptions for this objects inputs
	  */
	public QueueDesc [] getInputQueues();

	/** 
	  * Returns the names for this objects outputs
	  * @return the names for this objects outputs
	  */
	public QueueDesc [] getOutputQueues();

	/**
	  * Returns an object to be used by the operator
	  * to manage the current state.
	  * @return an object to be used by the operator
	  * to manage the current state.
	  */
	public OperatorStateManager getStateManager(Transaction tx);

	/**
	  * Aborts all outgoing streams.
	  */
	public void abortTransaction(Transaction tx);

	/**
	  * Returns the loaded plan this manager belongs to.
	  * @return the loaded plan this manager belongs to.
	  */
	public LoadedPlan getLoadedPlan();
}
