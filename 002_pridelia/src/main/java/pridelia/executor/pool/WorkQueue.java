package pridelia.executor.pool;

/**
 * stream event queue functionality for the executor
 *
 */
public class WorkQueue {
  
  /** the pool op manager **/
  protected PoolOpManager m_mgr;
  
  /** the stream event queue **/
  protected StreamEventQueue m_seq;
  
  /** the mutex **/
  protected Mutex m_mtx;
  
  /**
   * Constructor using pool op manager and wait list size.
   *
   * @param mgr the pool op manager
   * @param waitListSize wait list size
   */
  public WorkQueue( PoolOpManager mgr, int waitListSize ) {
    // The mutex is created here but none of the shown methods use it.
    m_mtx=new Mutex();
    setOpManager(mgr);
    // waitListSize sets the capacity of the event queue.
    setEventQueue(new StreamEventQueue(waitListSize));
  }
  
  /**
   * get the operation manager
   *
   * @return PoolOpManager
   *
   */
  protected PoolOpManager getOpManager() { return m_mgr; }
  
  /**
   * sets the operation manager
   *
   * @param newMgr operation manager
   *
   */
  protected void setOpManager( PoolOpManager newMgr ) { m_mgr=newMgr; }
  
  /**
   * gets the StreamEventQueue
   *
   * @return StreamEventQueue
   *
   */
  protected StreamEventQueue getEventQueue() {
    return m_seq;
  }
  
  /**
   * sets the StreamEventQueue
   *
   * @param newSeq StreamEventQueue to set
   *
   */
  protected void setEventQueue( StreamEventQueue newSeq ) {
    m_seq=newSeq;
  }

  /**
   * get the next event from the event queue
   *
   * @return Object the next event
   *
   */
  public Object getNextEvent() {
    // Delegates to the event queue; any blocking or empty-queue behaviour is that queue's.
    return getEventQueue().getNextEvent();
  }
  
  /**
   * get all events currently pending on the event queue
   *
   * @return Object[] all events in the event queue
   *
   */
  public Object[] getAllEvents() {
    // Returns whatever events are pending when called, as decided by the event queue.
    return getEventQueue().getAllEvents();
  }
  
}
