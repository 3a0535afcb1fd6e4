package pridelia.executor.pool;

import pridelia.api.AllocationException;
import pridelia.api.Poolable;
import pridelia.api.StreamableDataObject;
import pridelia.api.Transaction;

/**
 * This class holds the transaction and pool input
 * argument passed when invoking data arrival.
 */

public class InvokeDataArgs implements Poolable
{
  //
  // Instance Members
  protected Object[]      m_args;

  //
  // Constructor
  public InvokeDataArgs() 
  {
    // The array is fixed at two slots because getArgs hands it out directly as the invocation
    // argument list.
    m_args = new Object[2];
    clearMembers();
  }

  //
  // Instance Methods
  public void clearMembers()
  {
    m_args[0]=null;  // Transaction
    m_args[1]=null;  // PoolInputArg
  }

  public void clearContents()
  {
    // The pooled input argument goes back to the Allocator before the slots are nulled. Reversing
    // this order would lose the reference without returning it.
    if (m_args[1] != null)
    {
      Allocator.returnPoolInputArg((PoolInputArg)m_args[1]);
    }

    clearMembers();
  }

  public void initContents()
  {
  }

  /**
   * The Transaction is stored as given, while the input argument is freshly allocated and released
   * later by clearContents.
   */
  public void initContents(Transaction txn, StreamableDataObject data)
    throws AllocationException
  {
    m_args[0]=txn;
    m_args[1]=Allocator.createPoolInputArg(data);
  }

  /**
   * Returns the live internal array, so callers see later clears.
   */
  public Object[] getArgs()
  {
    return(m_args);
  }
}
