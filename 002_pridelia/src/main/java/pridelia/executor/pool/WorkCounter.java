package pridelia.executor.pool;

import pridelia.api.Poolable;
import pridelia.api.PrideliaException;

/**
 * This class maintains additive data such that the data is in the
 * form of a matrix of points in n-dimensional space.
 *
 */
public class WorkCounter implements Poolable {

  /** array of slotParam * slotVargPos arity **/
  protected int[][] m_wc;
  
  /** aggregate total at all points for all dimensions **/
  protected int m_total;
  
  /**
   * constructor for WorkCounter
   *
   */
  public WorkCounter() {
    // m_total is not reset here; initContents sets it to zero.
    clearContents();
  }
  
  /**
   * clear the work counter contents
   *
   * @see Poolable
   *
   */
  public void clearContents() {
    m_wc=null;
  }
  
  /**
   * initialize the work counter according to the parameters
   * provided.  The vararg is indicated in the matrix
   * according to the dimension's length.
   *
   * @param params the params from which to initialize the matrix
   *
   *
   */
  public void initContents(Param[] params) {
    // A null params leaves m_wc null, and any later get, set, incr or decr throws.
    if (params!=null) {
      int pSize=params.length;
      m_wc=new int[pSize][];
      for (int i=0;i<pSize;i++) {
        // if it's a vararg param, then get the actual vary dimension,
        // else 0
        int vLen=0;
        if (params[i] instanceof VarargParam) {
          // Row length equals the vararg count: 3 arguments give length 2 plus 1, that is 3 slots.
          // A vararg with a null array throws here.
          vLen=((VarargParam)params[i]).getVarArgs().length-1;
        }
        m_wc[i]=new int[vLen+1];
      }
    }
    m_total=0;
  }
  
  /**
   * adjust the vary position in the matrix if it is invalid.  Negative
   * positions are mapped to 0.
   *
   * @return the adjusted vary position
   *
   */
  private synchronized int adjustedVaPos(int varyPos) {
    // Maps a negative position such as -1 to slot 0, the single slot of non-vararg rows.
    return (varyPos>=0? varyPos: 0);
  }
  
  /**
   * get the value at the given position.
   *
   * @return int the value at the given position
   *
   */
  protected synchronized int get(int posParam, int varyPos) {
    return m_wc[posParam][adjustedVaPos(varyPos)];
  }

  /**
   * get the total work overall
   *
   * @return int the total work counter value overall
   *
   */
  protected synchronized int get() {
    return m_total;
  }

  /**
   * set the value at the given position.
   *
   * @param val the value to store at the given position
   *
   */
  protected synchronized void set(int posParam, int varyPos, int val) {
    m_wc[posParam][adjustedVaPos(varyPos)] = val;
  }
  
  /**
   * increment the value at a given position.
   *
   * @return int the value at the position after the increment
   *
   */
  public synchronized int incr(int posParam, int varyPos) {
    // add one to the total counter
    m_total++;
    // and add one to the particular slot counter
    m_wc[posParam][adjustedVaPos(varyPos)]++;
    // then wake any blocked threads to check new state
    notifyAll();
    // Read after notifyAll, still under the lock, so the returned value is this call's result.
    return m_wc[posParam][adjustedVaPos(varyPos)];
  }
  
  /**
   * decrement the value at a given position
   *
   * @param posParam is the non-vary position
   * @param varyPos is the position in the vararg param array
   *
   * @return int the value at the position after the decrement
   *
   */
  public synchronized int decr(int posParam, int varyPos) {
    // decr the total counter
    m_total--;
    // decr the particular slot counter
    m_wc[posParam][adjustedVaPos(varyPos)]--;
    // then wake any blocked threads to check the state
    notifyAll();
    // Total and slot are both decremented, so the total stays the sum of all slots unless
    // zeroOutWork resets it.
    return m_wc[posParam][adjustedVaPos(varyPos)];
  }
  
  /**
   * block calling thread until total work is equal to the
   * specified value.
   *
   * @param remainingWork number of work units to wait for
   *
   * @exception PrideliaException throws if any exception occurs
   */
  public synchronized void waitForRemainingWorkEq(int remainingWork) throws PrideliaException {
    // Waits for exact equality, so a total that skips past the target never releases the caller.
    while (m_total!=remainingWork) {
      try {
        wait();
      } catch (Exception e) {
        // Interrupts end the wait by throwing, unlike SyncCounter which keeps waiting.
        throw new PrideliaException(e,"Waiting for total work failed.");
      }
    }
  }

  /**
   * block calling thread until work is equal to t for a given position
   *
   * @param posParam is the non-vary position
   * @param varyPos is the position in the vararg param array
   * @param t the work value to wait for
   *
   * @exception PrideliaException
   */
  public synchronized void waitForRemainingWorkOnSlotEq(int posParam, int varyPos, int t) throws PrideliaException {
    while (m_wc[posParam][adjustedVaPos(varyPos)]!=t) {
      try {
        wait();
      } catch (Exception e) {
        throw new PrideliaException("Waiting for work-on-slot failed.");
      }
    }
  }
  
  /**
   * zero out the total work counter and wake waiting threads.
   *
   */
  public synchronized void zeroOutWork() {
    // Only the total is zeroed; slot counts keep their values.
    m_total=0;
    notifyAll();
  }
  
}
