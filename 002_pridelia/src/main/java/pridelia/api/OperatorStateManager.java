package pridelia.api;

/**
  * Each transaction manages the state of a given
  * operator.
  */
public interface OperatorStateManager{

	/**
	  * Returns an object to be used by the operator
	  * to store state on behalf of the operator.
	  * @return an object to be used by the operator
	  * to manage the current state.
	  */
	public OperatorState getState();

	/**
	  * Returns the operator state for this tx operator.
	  * @return the operator state for this tx operator.
	  */
	public OperatorState getLockedState(Lock lock);

	/**
	  * Returns a granted lock.
	  * @return a granted lock.
	  */
	public Lock lockState();

	/**
	  * Unlocks the lock
	  */
	public void unlockState(Lock lock);

	/**
	  * Sets the operator state for this tx operator.
	  */
	public void setState(Lock index, OperatorState s);
}
