package pridelia.executor.pool;

import pridelia.api.Queue;
import pridelia.api.PrideliaUtil;

/**
 * The WorkerGroup models a fixed-cardinality pool of worker threads.
 * Threads wait in a ready state to process new work when it arrives
 * in the form of streaming events.
 *
 */
public class WorkerGroup {

  /** the name of this worker group **/
  protected String m_name;
  
  /** the priority of threads in this worker group **/
  protected int m_pri;
  
  /** the worker array **/
  protected Worker[] m_wkrs;
  
  /** the thread array **/
  protected Thread[] m_thrs;
  
  /** the ready queue **/
  protected Queue m_ready;
  
  /** the buffer **/
  protected Queue m_buf;

  /**
   * Constructor for a worker group.
   *
   * @param name String name of this worker group profile
   * @param numWorkers number of worker threads to use for this worker group
   * @param level the priority level, subtracted from the maximum thread priority
   * @param isSpec whether this is a speculative worker group
   *
   */
  public WorkerGroup( String name, int numWorkers, int level, boolean isSpec ) {
    setName(name);
    // Workers are created now, but threads exist only after startWorkers.
    setWorkers(createWorkers(numWorkers));
    setThreads(null);
    // MAX_PRIORITY is 10, so level 2 gives priority 8; levels outside 0 to 9 are held to the
    // range Thread.setPriority accepts.
    setPriority(Math.max(Thread.MIN_PRIORITY, Math.min(Thread.MAX_PRIORITY, Thread.MAX_PRIORITY-level)));
    // Sized by worker count, since each worker sits in the ready queue at most once between jobs.
    initReadyQueue(numWorkers);
    initBuffer();
  }
  
  /**
   * get the name of this worker group
   *
   * @return worker group name
   *
   */
  public String getName() {
    return m_name;
  }
  
  /**
   * sets the worker group name.
   *
   * @param name the name of the worker group
   *
   */
  protected void setName( String name ) {
    m_name=name;
  }
  
  /**
   * get the array of workers of this worker group
   *
   * @return Worker[] the worker array
   *
   */
  public Worker[] getWorkers() {
    return m_wkrs;
  }
  
  /**
   * set the worker array
   *
   * @param wa the worker array
   *
   */
  protected void setWorkers( Worker[] wa ) {
    m_wkrs=wa;
  }

  /**
   * get the thread array for this worker group
   *
   * @return Thread[] the thread array
   *
   */
  protected Thread[] getThreads() {
    return m_thrs;
  }
  
  /**
   * sets the array of threads into this profile
   *
   * @param threads the thread array to set
   *
   */
  protected void setThreads( Thread[] threads ) {
    m_thrs=threads;
  }
  
  /**
   * gets the current priority to use for this worker group.
   *
   * @return the priority of this worker group
   *
   */
  public int getPriority() {
    return m_pri;
  }
  
  /**
   * set the priority of this worker group
   *
   * @param pri the priority of this worker group
   *
   */
  protected void setPriority( int pri ) {
    m_pri=pri;
  }
  
  /**
   * assign work to a ready worker, or buffer it if no worker
   * is ready.
   *
   * @param work the work unit
   *
   */
  public synchronized void assignWork( Object work ) {
    // Synchronized with putReadyWorker so a unit is never buffered while a worker is queued as
    // ready.
    if (m_ready.getSize()>0) {
      getReadyWorker().assignWork(work);
    } else {
      m_buf.putObject(work);
    }
  }
  
  /**
   * initializes the wait list for this worker group
   */
  public synchronized void initBuffer() {
    // Buffer capacity comes from the registry, with PConst.rdWorkBufferSize (2000) when unset.
    int bufferSize=PSysUtil.getRegistry().getValueAsInt("/system/executor/pool/work_buffer_size",PConst.rdWorkBufferSize);
    m_buf=new Queue(bufferSize);
  }

  /**
   * initializes the ready queue for this worker profile, sized
   * based on the number of worker threads.
   *
   */
  public synchronized void initReadyQueue(int size) {
    m_ready=new Queue(size);
  }
  
  /**
   * get a worker that is ready
   *
   * @return Worker a worker ready to work
   *
   */
  public synchronized Worker getReadyWorker() {
    return (Worker)m_ready.getObject();
  }
  
  /**
   * come ready, pick up some work, but clear out the waiting list
   * first
   *
   * @param worker the ready worker
   *
   */
  public synchronized void putReadyWorker(Worker worker) {
    // pick up a waiting event
    if (m_buf.getSize()>0) {
      // Buffered work is handed over before the worker is queued, so buffered units are served
      // before new ready slots open.
      worker.assignWork(m_buf.getObject());
    } else {
      m_ready.putObject(worker);
    }
  }
  
  /**
   * get the number of workers here
   *
   * @return int the number of workers
   *
   */
  public int getNumWorkers() {
    return m_wkrs.length;
  }
  
  /**
   * create and return the array of workers.
   *
   * @param numWorkers is the number of workers to create
   *
   * @return Worker[] the array of workers
   *
   */
  protected Worker[] createWorkers( int numWorkers ) {
    Worker[] workers = new Worker[numWorkers];
    for (int i=0;i<numWorkers;i++) {
      workers[i]=new Worker(this);
    }
    return workers;
  }
  
  /**
   * Kick off the worker threads.  This method may return before
   * the threads are actually running and does not wait for them.
   *
   */
  public void startWorkers() {
    Worker[] workers = getWorkers();
    Thread[] threads = new Thread[workers.length];
    for (int i=0;i<workers.length;i++) {
      // Thread names are the group name followed by the index, such as default0.
      threads[i] = new Thread(workers[i],new StringBuffer().append(getName()).append(i).toString());
      threads[i].setPriority(getPriority());
      threads[i].start();
    }
    setThreads(threads);
    if (PrideliaUtil.logLevelEq(4)) {
      PrideliaUtil.log(4,new StringBuffer().append("Started [").append(m_thrs.length).append("] worker threads at priority [").append(getPriority()).append("] for worker profile [").append(getName()).append("]").toString());
    }
  }
  
  /**
   * shuts down this worker group by assigning each worker the special
   * shutdown work unit.
   */
  public void stopWorkers() {
    WorkerShutdownEvent shutdownEvent = new WorkerShutdownEvent();
    for (int i=0;i<m_wkrs.length;i++) {
      // One shared shutdown object is used; each worker stops when it receives it.
      m_wkrs[i].assignWork(shutdownEvent);
    }
  }
  
  /**
   * resolve the name of this worker group if there is a prefix
   * supplied as when defining the spec profile.  Otherwise,
   * just return the name.  This is intended to ensure uniqueness
   * in naming of worker groups.
   *
   * @param name the name
   * @param prefix the prefix, or null if none
   *
   */
  public static String resolveName(String name, String prefix) {
    String newName = name;
    if (prefix!=null) {
      // With prefix spec and name default this gives spec_default; a null name gives just the
      // prefix.
      newName=(newName==null? prefix: new StringBuffer().append(prefix).append("_").append(newName).toString());
    }
    return newName;
  }
  
  public String toString() {
    return new StringBuffer().append("workergroup name=").append(getName()).toString();
  }
  
}
