package pridelia.executor.pool;

import java.util.HashMap;

import pridelia.api.Queue;
import pridelia.api.Transaction;

/**
 * The TransactionQueueMap associates transactions with queues
 * during streaming execution.
 *
 */
@SuppressWarnings("unchecked")
public class TransactionQueueMap {

  /** the map object **/
  protected HashMap m_map;  // transaction --> queue

  /**
   * Constructor
   *
   */
  public TransactionQueueMap() {
    // The map is not synchronized; concurrent callers must coordinate externally.
    setMap(new HashMap());
  }
  
  /**
   * set the internal transaction to queue map
   *
   * @param map the map to use
   *
   */
  protected void setMap(HashMap map) {
    m_map=map;
  }
  
  /**
   * get the internal transaction to queue map
   *
   * @return HashMap the transaction->queue map
   *
   */
  protected HashMap getMap() {
    return m_map;
  }
  
  /**
   * add a transaction to the transaction->queue map.
   *
   * @param t the transaction to add
   * @param q the queue associated with the transaction
   *
   */
  public void add( Transaction t, Queue q ) {
    // Replaces any queue already mapped to this transaction; keys follow Transaction equals and
    // hashCode.
    getMap().put(t,q);
  }
  
  /**
   * get the Queue associated with the transaction
   *
   * @param t the transaction for which to get the associated queue
   *
   * @return Queue the queue associated with the transaction
   *
   */
  public Queue get( Transaction t ) {
    // Returns null when the transaction has no queue, which is the same result as mapping it to
    // null.
    return (Queue)getMap().get(t);
  }
  
  /**
   * remove the transaction->queue association
   *
   * @param t the transaction to remove
   *
   * @return Queue the Queue associated with this transaction
   *
   */
  public Queue remove( Transaction t ) {
    // Returns the removed queue, or null if the transaction was not present.
    return (Queue)getMap().remove(t);
  }
  
}
