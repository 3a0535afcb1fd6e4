/*
 * Bundles an invoke method description with two argument positions and a wait/any mask, each set
 * once by the constructor. castArray turns a generic Object array, such as the one
 * InputMethodDescList gets from its ArrayList, into a typed array.
 */
package pridelia.executor.pool;

/**
 * This class encapsulates an input method for an operator,
 * providing a reference to the method and its argument
 * positions and wait/any mask.
 */

public class InputMethodDesc
{
  //
  // Instance Members
  protected InvokeMethodDesc m_imd;
  protected int              m_dap;
  protected int              m_vap;
  protected int              m_wam;

  //
  // Constructor
  public InputMethodDesc( InvokeMethodDesc imd,
                          int              dap,
                          int              vap,
                          int              wam
                        )
  {
    setInvokeMethodDesc(imd);
    setDataArgPos(dap);
    setVarArgPos(vap);
    setWaitAnyMask(wam);
  }

  //
  // Instance Methods
  public InvokeMethodDesc getInvokeMethodDesc()
  {
    return(m_imd);
  }

  protected void setInvokeMethodDesc(InvokeMethodDesc imd)
  {
    m_imd=imd;
  }

  public int getDataArgPos()
  {
    return(m_dap);
  }

  protected void setDataArgPos(int dap)
  {
    m_dap=dap;
  }

  public int getVarArgPos()
  {
    return(m_vap);
  }

  protected void setVarArgPos(int vap)
  {
    m_vap=vap;
  }

  public int getWaitAnyMask()
  {
    return(m_wam);
  }

  protected void setWaitAnyMask(int wam)
  {
    m_wam = wam;
  }

  /**
   * Returns null for a null input; otherwise copies element by element into a new typed array, and
   * an element that is not an InputMethodDesc raises ClassCastException.
   */
  public static InputMethodDesc[] castArray(Object[] oList)
  {
    InputMethodDesc[] eList = null;

    if (oList != null)
    {
      eList = new InputMethodDesc[oList.length];

      for (int i=0; i<oList.length; i++)
      {
        eList[i] = (InputMethodDesc)oList[i];
      }
    }

    return(eList);
  }
}
