package pridelia.api;

import java.io.Serializable;

/**
  * This class is used to represent a lock for any given resource.
  */
public class Lock implements Serializable, Cloneable {
	/**
	  * Used internally to represent an object who has
	  * obtained this lock.  This object uniquely represents
	  * the lock.
	  */
	protected Object m_lockId;

	/**
	  * Initializes this object.
	  */
	public Lock() {
		// A fresh Object gives each new lock an id no other lock holds.
		setLockId(new Object());
	}

	/**
	  * Makes a copy of the given lock object.
	  * @param lockId the lock id of the lock to copy.
	  */
	public Lock(Object lockId) {
		setLockId(lockId);
	}

	/**
	  * Compares this lock to the given object.
	  * @return TRUE if the two locks are equal, FALSE
	  * otherwise.
	  */
	public boolean equals(Lock lock) {
		// Identity comparison: two Lock objects are equal only when they share the very same id
		// object, as clone() arranges. This overloads rather than overrides Object.equals, so
		// collections still use identity of the Lock itself. A null argument throws
		// NullPointerException.
		return getLockId() == lock.getLockId();
	}

	/**
	  * Returns this object's lock id.
	  * @return this object's lock id.
	  */
	public Object getLockId() {
		return m_lockId;
	}

	/**
	  * Used to set this object's lock id.  A particular
	  * implementation of the OperatorStateManager must invoke
	  * this method so that clone() works properly.
	  * @param lockId this object's lock id.
	  */
	protected void setLockId(Object lockId) {
		m_lockId = lockId;
	}

	/**
	  * Returns a cloned copy of this Lock object that shares
	  * this object's lock id.
	  * @return a cloned copy of this object.
	  */
	public Object clone() {
		// The copy keeps the same id, so it compares equal to this lock under equals(Lock).
		return new Lock(getLockId());
	}
}
