package pridelia.executor.pool;

/** syncCounter is an integer counter that allows synchronized
  * access.
  *
 **/
public class SyncCounter {

  /** the integer **/
  protected int m_val;

  /**
   * Constructor to create a new counter with initial value.  A
   * stop notification is generated whenever decr() reaches zero.
   *
   * @param val the initialized integer value
   *
   */
  public SyncCounter(int val) {
    m_val=val;
  }
  
  /**
   * increment the counter.
   *
   * @return int the incremented value
   *
   */
  public synchronized int incr() {
    m_val++;
    return m_val;
  }
  
  /**
  * decrement the counter with a finished notification if counter
  * reaches zero.
  *
  * @return int the int value of the counter after the decrement
  */
  public synchronized int decr() {
    m_val--;
    if (m_val==0) {
      notifyAll();
    }
    return m_val;
  }
  
  /**
   * decrement and return whether or not the value is 0.
   *
   * @return boolean true if counter is 0 after the decrement
   *
   */
  public synchronized boolean decrAndZero() {
    // Unlike decr, sends no notification, so waiters are not woken when this reaches zero.
    m_val--;
    return (m_val==0);
  }
  
  /** sets the counter to -1 to signal it is finished **/
  public synchronized void abort() {
    // Negative value makes waitUntilZero throw rather than return normally.
    m_val=-1;
    notifyAll();
  }
  
  /**
   * Waits until the value is no longer positive.  Throws an exception if the counter's abort
   * has been called.
   *
   * @exception Exception
   */
  public synchronized void waitUntilZero() throws Exception {
    // Interrupts are printed and swallowed, so this loop keeps waiting.
    while (m_val>0) {
      try {
        wait();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    // Reaching here means the value is zero or below; only a negative value, as set by abort,
    // throws.
    if (m_val<0) {
      // then abort was called
      throw new Exception();
    }
  }
  
}
