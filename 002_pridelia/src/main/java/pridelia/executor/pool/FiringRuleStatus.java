package pridelia.executor.pool;

import pridelia.api.Poolable;

/**
 * This class tracks the current state of a firing rule
 * for a workflow graph node, i.e. which of its wait and
 * any bits are still outstanding.
 */

public class FiringRuleStatus implements Poolable
{
  //
  // Instance Members
  protected FiringRuleDesc m_frDesc;
  protected int            m_curAny;
  protected int            m_curWait;
  protected boolean        m_ff;

  //
  // Constructor
  public FiringRuleStatus() 
  {
    clearContents();
  }

  //
  // Instance Methods
  public void clearContents()
  {
    // The first-fire flag is not reset here; initContents sets it again.
    m_frDesc  = null;
    m_curAny  = 0;
    m_curWait = 0;
  }

  public void initContents(FiringRuleDesc frDesc)
  {
    m_frDesc  = frDesc;
    m_curAny  = frDesc.getAnyBitfield();
    m_curWait = frDesc.getWaitBitfield();
    m_ff      = true;
  }

  public boolean isFirstFire()
  {
    return(m_ff);
  }

  public void setFirstFireCompleted()
  {
    m_ff=false;
  }

  public boolean canFire()
  {
    // The node may fire once every wait bit is cleared and either no any bits were required or at
    // least one of them has been cleared. Clearing a bit only lowers the value, so any value below
    // the full any field means at least one any bit arrived.
    return( (m_curWait == 0)                                           &&
            ((m_curAny == 0) || (m_curAny < m_frDesc.getAnyBitfield()))
          );
  }

  /**
   * Masks of zero or below are ignored, which includes the -1 that getMaskForVar returns for an
   * unmapped name.
   */
  public void updateWaitAnyField(int m)
  {
    if (m > 0)
    {
      // Subtracting only the bits that are still set cannot borrow, so a repeated arrival leaves
      // the fields unchanged.
      m_curAny -= (m_curAny & m);
      m_curWait -= (m_curWait & m);
    }
  }
}
