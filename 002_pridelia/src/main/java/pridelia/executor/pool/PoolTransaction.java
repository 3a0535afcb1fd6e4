package pridelia.executor.pool;

import pridelia.api.AllocationException;
import pridelia.api.Poolable;
import pridelia.api.PrideliaUtil;
import pridelia.api.Transaction;
import pridelia.api.TransactionId;

/**
 * Encapsulates the state of a Plan invocation.
 */
public final class PoolTransaction 
   extends Transaction
   implements Poolable
{
   protected PoolLoadedPlan m_lp;
   protected TransactionId m_txId;
   protected long m_cre;
   protected long m_exp;
   protected PoolTransaction m_parent;
   /**
    * Counts queued work for the transaction; waitUntilDone() blocks until it returns to zero.
    */
   protected SyncCounter m_txwc;


   /**
    * Resets the member objects to null so they can be garbage collected or 
    * returned to appropriate pools.
    */
   public void clearContents() {
      this.setExpirationDate(0L);
      this.setCreatedDate(0L);
      this.setLoadedPlan(null);
      this.setTransactionId(null);
      this.setParentTransaction(null);
      this.setTxWorkCounter(null);
   } // clearContents


   /**
    * Initializes the member objects.
    * @param lp the loadedPlan to use for this transaction
    * @param id the TransactionId
    * @param lifetime the milliseconds until the transaction expires.
    */
   public void initContents(PoolLoadedPlan lp, TransactionId id, long lifetime) {
      long now = PSysUtil.getCurMs();
      // Expiry is absolute milliseconds, for example created at 1000 with lifetime 500 expires at
      // 1500.
      this.setExpirationDate(now + lifetime);
      this.setCreatedDate(now);
      this.setLoadedPlan(lp);
      this.setTransactionId(id);
      this.setParentTransaction(null);
      // A fresh counter per use, so a pooled transaction never inherits pending work.
      this.setTxWorkCounter(new SyncCounter(0));
   } // initContents


   /**
    * Gets the transaction work counter.
    * @return the transaction work counter.
    */
   public SyncCounter getTxWorkCounter() {
      return m_txwc;
   } // getTxWorkCounter


   /**
    * Sets the transaction work counter.
    */
   protected void setTxWorkCounter(SyncCounter rc) {
      m_txwc = rc;
   } // setTxWorkCounter


   /**
    * Gets the loaded plan
    * @return the PoolLoadedPlan object for this transaction.
    */
   public PoolLoadedPlan getLoadedPlan() {
      return m_lp;
   } // getLoadedPlan


   /**
   * Set the loaded plan
   */
   protected void setLoadedPlan(PoolLoadedPlan lp) {
      m_lp = lp;
   } // setLoadedPlan


   /**
    * Gets the transaction id.
    * @return the TransactionId for this transaction.
    */
   public TransactionId getTransactionId() {
      return m_txId;
   } // getTransactionId


   /**
    * Set the transaction id
    */
   protected void setTransactionId(TransactionId txId) {
      m_txId = txId;
   } // setTransactionId


   /**
    * Gets the expiration date.
    * @return the expiration date for this transaction.
    */
   public long getExpirationDate() {
      return m_exp;
   } // getExpirationDate


   /**
    * Set the expiration date
    */
   protected void setExpirationDate(long ed) {
      m_exp = ed;
   } // setExpirationDate


    /**
    * Get the created date
    */
   public long getCreatedDate() {
      return m_cre;
   } // getCreatedDate


   /**
    * Set the created date
    */
   protected void setCreatedDate(long cd) {
      m_cre = cd;
   } // setCreatedDate


   /**
    * Get the parent transaction.
    */
   public PoolTransaction getParentTransaction() {
      return m_parent;
   } // getParentTransaction


   /**
    * Set the parent transaction
    */
   public void setParentTransaction(PoolTransaction parent) {
      m_parent = parent;
   } // setParentTransaction


   /**
    * Called upon commencement.  Takes care of incrementing and notifying,
    * as well as initial assignments.
    */
   public void begin() {
      // Announce beginning.
      if (PrideliaUtil.logLevelEq(4)) {
         PrideliaUtil.log(4, "Began transaction ["+
            this.getTransactionId() +"].");
      } // if
      // The transaction is registered with the plan before the initial waits are sent, so their
      // work is attributed to a known transaction.
      this.getLoadedPlan().txAdd(this);
      try {
         this.getLoadedPlan().sendInitialWaits(this);
      } catch (AllocationException ae) {
         // An allocation failure is recorded on the plan rather than thrown, so begin() always
         // returns normally.
         this.getLoadedPlan().addException(this, ae);
      } // try/catch
   } // begin


   /**
    * Called to erase remaining data and bookkeeping upon termination.
    */
   public void end() {
      // Announce ending.
      if (PrideliaUtil.logLevelEq(4)) {
         PrideliaUtil.log(4, "Ended transaction ["+
            this.getTransactionId() +"].");
      } // if
      this.getLoadedPlan().txRemove(this);
   } // end


   /**
    * Called to cancel computation.
    */
   public void cancel() {
      // Announce cancellation.
      if (PrideliaUtil.logLevelEq(4)) {
         PrideliaUtil.log(4, "Cancelled transaction ["+
            this.getTransactionId() +"].");
      } // if
      this.getLoadedPlan().txRemove(this);
   } // cancel


   /**
    * Returns the string version of the transaction id.
    * @return the string version of the transaction id.
    */
   public String toString() {
      return this.getTransactionId().toString();
   } // toString


   /**
    * Waits until all pending work for an operator is done.
    */
   public int waitUntilDone() {
      int status = 0;
      try {
         getTxWorkCounter().waitUntilZero();
      } catch (Exception e) {
         // Returns 1 when waiting is interrupted or aborted, 0 when all work finished.
         status = 1;
      } // try/catch
      return status;
   } // waitUntilDone


   /**
    * Increments the count of work for an operator.
    */
   public void incrWork() {
      getTxWorkCounter().incr();
   } // incrWork


   /**
    * Kills work counter.
    */
   public void abort() {
      getTxWorkCounter().abort();
   } // abort


   /**
    * Decrements the count of work for an operator.
    */
   public void decrWork() {
      getTxWorkCounter().decr();
   } // decrWork


} // class PoolTransaction
