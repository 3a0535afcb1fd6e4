package pridelia.executor.pool;

import pridelia.api.OutputArg;
import pridelia.api.VarOutputArg;

/**
 * Implementation of the VarOutputArg interface for use within
 * the PoolExecutionEngine
 */
public class PoolVarOutputArg implements VarOutputArg {

  /**
   * One OutputArg per variable parameter
   */
  protected PoolOutputArg m_args[];

  /**
   * Constructor creates an array of OutputArgs, one per
   * variable, each bound to the variable's routing map entries
   */
  public PoolVarOutputArg(Param[] parLst, RoutingMap map) {

    // One output arg per parameter, in the same order as parLst, so position i in getArgAtPos
    // matches parameter i.
    PoolOutputArg[] lst = new PoolOutputArg[parLst.length];
    
    for (int i = 0; i < parLst.length; i++) {
      // Every element must be a VarParam or the cast throws ClassCastException.
      VarParam vparam = (VarParam) parLst[i];
      String varname = vparam.getName();
      // A variable with no consumers has no map entry, so the output arg is built from a null
      // entry list.
      RoutingMapEntryList mapLst = map.getEntryListForVar(varname);
      PoolOutputArg outarg = new PoolOutputArg(mapLst);
      lst[i] = outarg;
      
    }   // End: for (int i)

    setArgs(lst);

  }     // End: ctr

  
  //
  // Utility methods
  //    
  
  /**
   * Gets the array of OutputArgs
   */
  protected PoolOutputArg[] getArgs() {
    return m_args;
  }

  /**
   * Sets the OutputArg array
   */
  protected void setArgs(PoolOutputArg[] iargs) {
    m_args = iargs;
  }


  /**
   * Returns number of elements in the list of OutputArgs
   */
  public int getLength() {
    return getArgs().length;
  }


  /**
   * Gets the OutputArg at the given position
   */
  public OutputArg getArgAtPos(int pos) {

    PoolOutputArg arg = null;
    PoolOutputArg argLst[] = getArgs();
    
    // Positions at or past the end yield null rather than throwing; a negative position still
    // throws.
    if (pos < argLst.length) {
      arg = argLst[pos];
    }

    return arg;
    
  }


}   // End: class PoolVarOutputArg
