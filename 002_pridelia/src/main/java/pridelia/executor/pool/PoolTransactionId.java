package pridelia.executor.pool;

import pridelia.api.Poolable;
import pridelia.api.Transaction;
import pridelia.api.TransactionId;

/**
 * A {@link TransactionId} implementation suitable for
 * use in the {@link PoolPlanExecutor}
 */
final public class PoolTransactionId implements TransactionId, Poolable {

  /**
   * The tx that will be associated with this id
   */
  protected Transaction m_tx;

  /**
   * The tx identifier
   */
  protected int m_val;
  
  /**
   * Iteration number
   */
  protected int m_iter;

  /**
   * Initializes the TxId to default values
   */
  public void clearContents() {
    // Resets value and transaction so a pooled id carries no state from its last use; the
    // iteration number is left as it was, and is set again only by initContents.
    setValue(0);
    setTransaction(null);
  }
  /**
   * Sets the tx value and iteration number
   */
  public void initContents(int val, int iter) {
    // Does not touch the transaction, so callers bind it separately with setTransaction after
    // initializing.
    setValue(val);
    setIteration(iter);
  }

  
  public Transaction getTransaction() {
    return m_tx;
  }


  public void setTransaction(Transaction tx) {
    m_tx = tx;
  }
    
  /**
   * Gets the transaction value
   */
  public int getValue() {
    return m_val;
  }

  
  /**
   * Sets the tx value
   */
  protected void setValue(int val) {
    m_val = val;
  }

  /**
   * Gets the iteration number
   */
  public int getIteration() {
    return m_iter;
  }

  /**
   * Sets the transaction iteration number
   */
  protected void setIteration(int iter) {
    m_iter = iter;
  }


  //
  // Objects Protocol
  //
  public String toString() {
    // Formats as value:iteration, e.g. value 7 at iteration 2 prints "7:2".
    return ( new StringBuffer().append(getValue()).append(":").append(getIteration()).toString() );
  }


}     // End: class PoolTransactionId
