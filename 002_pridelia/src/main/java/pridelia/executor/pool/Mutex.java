package pridelia.executor.pool;

import pridelia.api.Poolable;

/**
 Mutex is a locking control object for use within fireable operator execution. It is pretty simple: provides the semantics of "acquire()" and "release()" and blocks the host thread until it can acquire the Mutex.

 Note that an instance variable is used as the control flag, making it imperative to reset the object if it is to be reused on another control context.

 Also note that anyone can clear the flag, so care should be taken to ensure that the release occurs within the correct context.
 */
public final class Mutex
        implements pridelia.api.Poolable
{
  private boolean m_set;
  private boolean m_interrupt;

  /**
   Does nothing; the mutex is reset in initContents().
   */
  public void clearContents()
  {
    // NOP
  }

  /**
   Resets the lock and interrupt flags.
   */
  public void initContents()
  {
    m_set = false;
    m_interrupt = false;
  }

  /**
   Acquires the mutex, blocking the calling thread until the mutex is acquirable.
   */
  public synchronized void acquire()
  {
    // The condition is rechecked after every wake, since a woken thread may find the flag set
    // again. Once interrupted, acquire stops blocking and takes the flag even when it is set,
    // until initContents clears the interrupt.
    while (m_set && !m_interrupt)
    {
      try
      {
        wait();
      }
      catch (Exception e)
      {
        // An InterruptedException is only logged and the loop waits again, so a thread interrupt
        // alone does not end the wait.
        PErr.println("Error while trying to wait for mutex release.");
      }
    }
    m_set = true;
  }

  /**
   Releases the mutex, allowing one waiting task (if any) to do its work.
   */
  public synchronized void release()
  {
    // Clears the flag without checking which thread set it.
    m_set = false;
    notify();
  }

  /**
   Allows a polling task to check if the mutex is locked by another task.
   */
  public synchronized boolean isBusy()
  {
    return m_set;
  }

  /**
   Interrupts the waiting Mutex, forcing waiting tasks to exit the wait() loop and take the mutex.
   */
  public synchronized void interrupt()
  {
    m_interrupt = true;
    notifyAll();
  }

}
