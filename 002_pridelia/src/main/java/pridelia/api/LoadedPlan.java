package pridelia.api;

/**
  * This interface declares methods that are designed to be
  * invoked on a loaded query plan.  These methods can be invoked
  * during the life of any transaction.
  */
public interface LoadedPlan {
	/**
	  * Returns the adapter set for this loaded plan.  Note that
	  * each plan has a single adapter set instance that is used
	  * to support only one transaction at a time.
	  * @return the adapter set for this loaded plan.
	  */
	public AdapterSet getAdapterSet();

	/**
	  * Creates an {@link ExecutionEventQueue} for this loaded plan.
	  * The caller is then responsible for reclaiming it after it's done.<br/>
	  * This method should be invoked by transactions wishing to
	  * process events asynchronously.
	  * @return an ExecutionEventQueue for this plan.
	  */
	public ExecutionEventQueue createEventQueue();

	/**
	  * Returns a Transaction object for this loaded plan.  This object
	  * is unique to the transaction and should be used in all subsequent
	  * calls.<br/>
	  * In addition, its initDemarcate() method should be invoked
	  * immediately after this call.
	  * @return a Transaction object for this loaded plan.
	  * @see Transaction
	  * @exception PrideliaException thrown if the system is not in a state
	  * that accepts new transactions (e.g., shutting down).
	  */
	public Transaction createTransaction()
		throws PrideliaException;

	/**
	  * Removes this transaction from the system state, making it
	  * garbage collectable.  This method should be called after
	  * finalDemarcate().<br/>
	  * After this method returns, it is no longer valid to
	  * invoke most methods on the argument object.
	  * @param tx the transaction object to remove.
	  */
	public void endTransaction(Transaction tx);

	/**
	  * Waits until all transactions on this plan have been
	  * processed by the underlying system.  This method is
	  * useful for batch clients.<br/>
	  * Note that if additional transactions are added while
	  * waiting, this method will also wait for those transactions.
	  * As a result, it's the responsibility of the caller to ensure
	  * that this use of this method is appropriate.
	  */
	public void waitUntilDone();

	/**
	  * Used to retrieve all of the operator manager objects for
	  * the plan.
	  * @return all of the operator managers for a plan, in the
	  * order they were registered.
	  */
	public OperatorManager[] getManagers();

	/**
	  * Returns this object's plan image.
	  * @return this object's plan image.
	  */
	public PlanImage getPlanImage();

	/**
	  * Used to instantiate FIRST operators in this loaded
	  * plan instance.
	  */
	public void instantiate();

	/**
	  * Used to determine whether or not sessionStart() has been
	  * called on this loaded plan instance.
	  */
	public boolean sessionStarted();

	/**
	  * Calls each operator's sessionStart() method for the
	  * purpose of allocating resources to be held for the
	  * duration of the session.
	  */
	public void startSession();

	/**
	  * Calls each operator's sessionEnd() method for the
	  * purpose of deallocating the resources held for the
	  * duration of the session.
	  */
	public void endSession();

	/**
	  * Used to kill all associated threads and gracefully
	  * shut down the loaded plan.
	  */
	public void shutdown()
		throws PrideliaException;

	/**
	  * Returns this plan instance's name.
	  * @return this plan instance's name.
	  */
	public String getPlanName();

	/**
	  * Waits until the given transaction has completed.
	  * @param t the transaction to wait on.
	  */
	public void waitUntilDone(Transaction t);

	/**
	  * Returns a PrideliaExceptionList object containing any runtime
	  * exceptions that occurred for the single-threaded operators
	  * in the given transaction.
	  * @param t the transaction whose runtime exceptions should be returned.
	  * @return a PrideliaExceptionList object containing any runtime
	  * exceptions that occurred for the given transaction.
	  */
	public PrideliaExceptionList getRuntimeExceptions(Transaction t);

	/**
	  * Returns an object for managing this plan instance's state.
	  * @return an object for managing this plan instance's state.
	  */
	public PlanStateManager getPlanStateManager();
}
