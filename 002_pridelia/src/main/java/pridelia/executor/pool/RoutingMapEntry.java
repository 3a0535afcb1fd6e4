package pridelia.executor.pool;

/**
 * Entry used in the PoolExecutionEngine's
 * RoutingMap
 */
public class RoutingMapEntry {

  /**
   * Variable that denotes the flow from
   */
  protected String m_varName;
  
  /**
   * Op manager that the entry refers to
   */
  protected PoolOpManager m_dstMgr;

  /**
   * Array of methods that are bound
   * when the entry is accessed
   */
  protected InputMethodDesc[] m_imdl;

  /**
   * Shared work queue, unset by default
   */
  protected static WorkQueue specQueue = null;

  //
  // Ctrs
  //
  public RoutingMapEntry(String varName, PoolOpManager opMgr) {

    setVarName(varName);    
    setOpManager(opMgr);
    // Input method descriptors are resolved once, when the entry is built, from the manager's list
    // for this variable name.
    InputMethodDescList imdList =
      opMgr.getInputMethodDescList(varName);
    // A missing descriptor list leaves the array null, which callers must handle.
    setInputMethodDescs(imdList != null ?
                              imdList.toArray() : null);
    
  }
  
  //
  // Entry methods
  //

  /**
   * Gets variable name
   */
  public String getVarName() {
    return m_varName;
  }
  
  /**
   * Sets variable name
   */
  protected void setVarName(String varName) {
    m_varName = varName;
  }

  /**
   * Gets op manager 
   */
  public PoolOpManager getOpManager() {
    return m_dstMgr;
  }
  
  /**
   * Sets op manager 
   */
  protected void setOpManager(PoolOpManager dstMgr) {
    m_dstMgr = dstMgr;
  }

  /**
   * Gets bound data/eos method descriptors
   */
  public InputMethodDesc[] getInputMethodDescs() {
    return m_imdl;
  }
  
  /**
   * Sets bound data/eos method descriptors
   */
  protected void setInputMethodDescs(InputMethodDesc[] imdl) {
    m_imdl = imdl;
  }

  
}   // End: class RoutingMapEntry
