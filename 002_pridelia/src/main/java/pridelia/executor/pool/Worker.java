package pridelia.executor.pool;

import pridelia.api.PrideliaException;
import pridelia.api.PrideliaUtil;

/**
 * A worker that repeatedly signals readiness to its worker group
 * and processes the work units assigned to it.
 *
 */
public final class Worker implements Runnable {
  
  /** the work group to feed to or get work from **/
  protected WorkerGroup m_wg;
  
  /** the work unit **/
  protected Object m_work;
  
  /** workFlag **/
  protected boolean m_hasWork;

  /**
   * Constructor for a worker.
   *
   * @param wg the worker group with which to instantiating this worker
   *
   */
  public Worker( WorkerGroup wg ) {
    setWorkerGroup(wg);
    // A new worker has no work, so the first getWork blocks until assignWork.
    m_hasWork=false;
  }
  
  /**
   * get the worker group associated with this worker
   *
   * @return WorkerGroup this worker's workergroup
   *
   */
  public WorkerGroup getWorkerGroup() {
    return m_wg;
  }
  
  /**
   * set the worker group associated with this worker
   *
   * @param wg this worker's workergroup
   *
   */
  protected void setWorkerGroup( WorkerGroup wg ) {
    m_wg=wg;
  }
  
  /**
   * assign a work unit to this worker and wake it up.
   */
  public synchronized void assignWork( Object work ) {
    // Only one pending unit is held; a second assign before getWork overwrites the first.
    m_work=work;
    m_hasWork=true;
    notify();
  }
  
  /**
   * synchronized get of the work unit.  This method waits
   * until work has been assigned.
   *
   */
  public synchronized Object getWork() {
    // Interrupts are printed and ignored so the worker keeps waiting for an assignment.
    while (!m_hasWork) { try { wait(); } catch (Exception e) { e.printStackTrace(); } }
    // Clears the flag before returning so the next call blocks until new work arrives.
    m_hasWork=false;
    return m_work;
  }
  
  /**
   * performs the work in the event.  This is done without requiring knowledge
   * of specific task models, but cooperates using the PoolOpManager associated
   * with the event.
   *
   * @param workObj the work object to handle
   *
   * @return boolean continue to run this worker
   *
   * @exception PrideliaException
   */
  public boolean doWork( Object workObj ) throws PrideliaException {
    boolean ret=true;
    // where the "work" is actually performed
    if (workObj instanceof StreamEvent) {
      // handle the event tree for this unit of work
      StreamEvent se = (StreamEvent)workObj;
      PoolOpManager mgr = se.getPoolOpManager();
      PoolTransaction trans = (PoolTransaction)se.getTransaction();
      try {
        mgr.processEvent(se);
      } finally {
        trans.decrWork();
      }
      if (se instanceof StreamElementEvent) {
      }
    } else if (workObj instanceof WorkerShutdownEvent) {
      // Returning false stops the run loop; objects of other types are ignored and the loop
      // continues.
      ret=false;
    }
    return ret;
  }
  
  /**
   * keep alternating between performing the work and signalling ready
   */
  public void run() {
    // perform the work
    // Signals readiness before taking work; putReadyWorker may hand over a buffered unit at
    // once.
    for(;;) {
      try {
        // signal that I am ready
        getWorkerGroup().putReadyWorker(this);
        // perform task
        if (!doWork(getWork())) {
          break;
        }
      } catch (PrideliaException te) {
        te.printStackTrace();
      }
    }
    // Reached on shutdown.
    if (PrideliaUtil.logLevelEq(4)) { PrideliaUtil.log(4,"Thread exiting."); }
  }

}
