package pridelia.api;

/** 
  * Manages the state of a query plan.
  * Unlike an OperatorState, each PlanStateManager object
  * is associated with a single query plan, NOT with 
  * each transaction.  Plan state can be shared amongst
  * associated operators.
  */
public class PlanStateManager{

	// the single current state for this object's associated plan.
	private PlanState m_state = new PlanState();

	// the current state of the lock.  If NULL, it is free.
	private Lock m_lock = null;

	/**
	  * Returns this object's state.  This object's underlying
	  * state reference will not be updated.
	  * @return this object's state.
	  */
	public PlanState getState(){
		return m_state;
	}

	/**
	  * Returns the locked plan state.
	  * @return the locked plan state.
	  * @throws A PrideliaRuntimeException occurs when the incorrect lock was given.
	  */
	public synchronized PlanState getLockedState(Lock lock){
		// A lock presented while the state is unlocked never matches.
		if(m_lock==null || !lock.equals(m_lock))
			throw new PrideliaRuntimeException
			("Locks did not match when attempting to get locked plan state.");
		return m_state;			
	}

	/**
	  * Returns a granted lock.
	  * @return a granted lock.
	  * @throws A PrideliaRuntimeException occurs the thread waiting for the lock is interrupted.
	  */
	public synchronized Lock lockState(){
		// The loop rechecks after each wake-up because another waiter may have taken the lock
		// first. An interrupt surfaces as a runtime exception.
		while(m_lock!=null)
			try{
				wait();
			}catch(Exception e){
				throw new PrideliaRuntimeException
					("Failed while waiting to obtain lock for plan state.",e);
			}
		// Each holder receives a new lock, so a former holder's lock no longer passes the checks.
		m_lock = new Lock();
		return m_lock;
	}

	/**
	  * Unlocks the lock
	  * @throws A PrideliaRuntimeException occurs when the lock provided is not this object's current lock.
	  */
	public synchronized void unlockState(Lock lock){
		if(m_lock==null || !lock.equals(m_lock))
			throw new PrideliaRuntimeException
			("Locks did not match when attempting to get locked plan state.");
		m_lock = null;
		// notify() wakes a single waiter, which is enough because only one thread can take the
		// lock.
		notify();
	}
}
