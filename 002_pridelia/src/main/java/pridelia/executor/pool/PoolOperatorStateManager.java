package pridelia.executor.pool;

import pridelia.api.AllocationException;
import pridelia.api.Lock;
import pridelia.api.OperatorState;
import pridelia.api.OperatorStateManager;
import pridelia.api.Poolable;

/**
 * Maintains the state of an operator.
 */
public class PoolOperatorStateManager
   implements OperatorStateManager, Poolable
{
   /**
    * The state is read and replaced only by callers presenting a lock equal to m_lock, which
    * lockState() hands out after acquiring m_mtx.
    */
   protected OperatorState m_s;
   protected Lock m_lock;
   protected Mutex m_mtx;

   /**
    * Empty constructor is required for Poolable objects.
    */
   public PoolOperatorStateManager() {
      // Starts with every member null; initContents() must run before any lock method, since those
      // dereference the lock and mutex.
      this.clearContents();
   } 


   /**
    * Initializes the member attributes of this object.  Note that this 
    * method is also used to reset the member objects.
    * @throws AllocationException if there is a resource allocation problem.
    */
   public void initContents() throws AllocationException {
      // The state is cleared before new primitives are allocated, so a reused manager never
      // exposes a previous operator's state.
      this.setOperatorState(null);
      this.setMutex(Allocator.createMutex());
      this.setLock(Allocator.createLock());
   } 


   /**
    * Resets the member objects to null so they can be garbage collected or 
    * returned to appropriate pools.
    */
   public void clearContents() {
      // The mutex goes back to the allocator's pool; the lock is only dropped, so only the mutex
      // is pooled here.
      if (m_mtx != null) Allocator.returnMutex(m_mtx); 
      m_s = null;
      m_lock = null;
      m_mtx = null;
   } // clearContents


   /**
    * @return the mutex
    */
   protected Mutex getMutex() {
      return m_mtx;
   } 


   /**
    * @param m the mutex
    */
   protected void setMutex(Mutex m) {
      m_mtx = m;
   } 


   /**
    * @return the initial lock
    */
   protected Lock getLock() {
      return m_lock;
   } 


   /**
    * @param lock the lock
    */
   protected void setLock(Lock lock) {
      m_lock = lock;
   } 


   /**
    * @param s the OperatorState to set
    */
   protected void setOperatorState(OperatorState s) {
      m_s = s;
   } 


   /**
    * @return the OperatorState
    */
   protected OperatorState getOperatorState() {
      return m_s;
   } 


   /**
    * @return the state of the operator.
    */
   public OperatorState getState() {
      return getOperatorState();
   } 


   /**
    * @return the state of the operator, but only if the lock allows.
    */
   public OperatorState getLockedState(Lock lock) {
      OperatorState s = null;
      // this is where we check for owner's identity
      if (getLock().equals(lock)) {
         s = getOperatorState();
      } // if
      return s;
   } 


   /**
    * Locks and returns the state temporarily.
    * @return the lock protecting the operator state.
    */
   public Lock lockState() {
      // Blocks until the mutex is free, so only one holder at a time receives the lock;
      // interrupt() can break this wait.
      getMutex().acquire();
      return getLock();
   } 


   /**
    * Unlocks the state.
    */
   public void unlockState(Lock lock) {
      // A non-matching lock releases nothing, so a caller cannot free a mutex it was never handed.
      if (getLock().equals(lock)) getMutex().release(); 
   } 


   /**
    * Sets a new state.
    */
   public void setState(Lock lock, OperatorState s) {
      // A non-matching lock leaves the state unchanged without any error.
      if (getLock().equals(lock)) setOperatorState(s); 
   } 


   /**
    * Interrupts a <code>lockState()</code> call.
    */
   public void interrupt() {
      getMutex().interrupt();
   } 


} // class PoolOperatorStateManager
