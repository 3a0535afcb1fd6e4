/*
 * Bundles the per-transaction runtime objects of one operator: a mutex, a work counter, a
 * firing-rule status, an event buffer, a state manager and an end-of-stream counter. The
 * no-argument initContents does nothing; initContents(frule, params) allocates every member.
 * clearContents hands the pooled members back to Allocator and then nulls all fields, so the
 * object can be pooled again.
 */
package pridelia.executor.pool;

import pridelia.api.AllocationException;
import pridelia.api.Poolable;

public class ManagerState
        implements Poolable
{
  protected Mutex m_mtx;
  protected WorkCounter m_wc;
  protected FiringRuleStatus m_frs;
  protected StreamEventBuffer m_ebuf;
  protected SyncInt m_eosc;
  protected PoolOperatorStateManager m_posm;

  public ManagerState()
  {
    clearMembers();
  }

  public void initContents()
  {
    // NOP
  }

  public void clearContents()
  {
    // Objects are handed back before clearing, because clearMembers drops the references that
    // returnObjects needs.
    returnObjects();
    clearMembers();
  }

  /**
   * The null checks let this run on a state that was never initialized or was only partly
   * initialized.
   */
  protected void returnObjects()
  {
    // return them as necessary
    if (m_posm != null)
    {
      Allocator.returnPoolOperatorStateManager(m_posm);
    }
    if (m_ebuf != null)
    {
      Allocator.returnStreamEventBuffer(m_ebuf);
    }
    if (m_mtx != null)
    {
      Allocator.returnMutex(m_mtx);
    }
    if (m_wc != null)
    {
      Allocator.returnWorkCounter(m_wc);
    }
    if (m_frs != null)
    {
      Allocator.returnFiringRuleStatus(m_frs);
    }
  }

  protected void clearMembers()
  {
    m_mtx = null;
    m_wc = null;
    m_frs = null;
    m_ebuf = null;
    m_eosc = null;
    m_posm = null;
  }

  public void initContents(FiringRuleDesc frule, Param[] params)
          throws AllocationException
  {
    setMutex(Allocator.createMutex());
    setWorkCounter(Allocator.createWorkCounter(params));
    setFiringRuleStatus(Allocator.createFiringRuleStatus(frule));
    // The buffer is always requested with an argument of 100000, whatever the params are.
    setEventBuffer(Allocator.createStreamEventBuffer(100000));
    setPoolOperatorStateManager(Allocator.createPoolOperatorStateManager());
    initEosCounter(params);
  }

  /**
   * Counts one per plain param and one per element of each vararg param. For example, params [a,
   * vararg(b, c, d)] give a count of 4.
   */
  protected void initEosCounter(Param[] params)
  {
    int pCount = 0;
    for(int i = 0; i < params.length; i++)
    {
      if (params[i] instanceof VarargParam)
      {
        pCount += ((VarargParam)params[i]).getVarArgs().length;
      }
      else
      {
        pCount++;
      }
    }
    // The counter is created with new rather than taken from Allocator, and returnObjects does not
    // hand it back.
    setEosCounter(new SyncInt(pCount));
  }

  public Mutex getMutex()
  {
    return m_mtx;
  }

  protected void setMutex(Mutex mtx)
  {
    m_mtx = mtx;
  }

  public FiringRuleStatus getFiringRuleStatus()
  {
    return m_frs;
  }

  protected void setFiringRuleStatus(FiringRuleStatus frs)
  {
    m_frs = frs;
  }

  public WorkCounter getWorkCounter()
  {
    return m_wc;
  }

  protected void setWorkCounter(WorkCounter wc)
  {
    m_wc = wc;
  }

  public StreamEventBuffer getEventBuffer()
  {
    return m_ebuf;
  }

  protected void setEventBuffer(StreamEventBuffer ebuf)
  {
    m_ebuf = ebuf;
  }

  public PoolOperatorStateManager getPoolOperatorStateManager()
  {
    return m_posm;
  }

  protected void setPoolOperatorStateManager(PoolOperatorStateManager posm)
  {
    m_posm = posm;
  }

  public SyncInt getEosCounter()
  {
    return m_eosc;
  }

  public void setEosCounter(SyncInt eosc)
  {
    m_eosc = eosc;
  }

  /**
   * Delegates to SyncInt.decrBefore on the counter set by initContents(frule, params). Before that
   * call the counter is null, so this throws NullPointerException.
   */
  public int decrEosCounter()
  {
    return getEosCounter().decrBefore();
  }

}
