package pridelia.executor.pool;

/**
 * synchronized access to an integer value.
 */
public class SyncInt {

  /**
   * Every access goes through synchronized methods so read-modify-write steps are atomic.
   */
  protected int m_val;

  /**
   * Constructor to create a new SyncInt with initial value.
   *
   * @param initialValue the initially assigned value
   *
   */
  public SyncInt(int initialValue) {
    setValue(initialValue);
  }
  
  /**
   * get the int value
   *
   * @return int the integer value
   *
   */
  public synchronized int getValue() {
    return m_val;
  }
  
  /**
   * set the int value
   *
   * @param newValue the int to set this to
   *
   */
  public synchronized void setValue(int newValue) {
    m_val=newValue;
  }
  
  /**
   * post-increment the value for a return value
   *
   * @return int the value before increment
   *
   */
  public synchronized int incrAfter() {
    // Post-increment: with value 5 this returns 5 and leaves 6.
    return m_val++;
  }
  
  /**
   * preincrement the value for a return value
   *
   * @return int the value after the increment
   *
   */
  public synchronized int incrBefore() {
    // Pre-increment: with value 5 this returns 6 and leaves 6.
    return ++m_val;
  }
  
  /**
   * post-decrement the value for a return value
   *
   * @return int the value before the decrement
   *
   */
  public synchronized int decrAfter() {
    return m_val--;
  }
  
  /**
   * pre-decrement the value for a return value
   *
   * @return int the value after the decrement
   *
   */
  public synchronized int decrBefore() {
    // Pre-decrement: with value 5 this returns 4 and leaves 4.
    return --m_val;
  }
  
  /**
   * String representation, for printing
   *
   * @return String the string representation
   *
   */
  public String toString() {
    // Reads through the synchronized getter so the printed value is consistent.
    return String.valueOf(getValue());
  }

}
