package pridelia.executor.pool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import pridelia.api.PrideliaException;

/**
 * Data structure that maps op manager/port pairs
 * to a list of receivers. Example:
 * <pre>
 *   poisson[1]
 *     + ---> ma[1]
 *     + ---> dx[1]                    
 * </pre>
 * 
 * Statically generated as a combination of the DataflowGraph
 * defining the flowplan, and the set of operator managers
 * that control the nodes.
 */
public class RoutingMap {

  protected HashMap m_map;


  /**
   * Constructor that builds a RoutingMap
   */
  public RoutingMap(PoolOpManagerSet opMgrSet, DataflowGraph dataflowGraph)
    throws PrideliaException {

    buildMap(opMgrSet, dataflowGraph);
    
  }   // End: ctr


  //
  // Build methods
  //
  protected void buildMap(PoolOpManagerSet opMgrSet, DataflowGraph dataflowGraph)
    throws PrideliaException {

    VarParam[] vparams = dataflowGraph.getAllVarParams();      

    // Only a null array is rejected here; an empty array passes and builds an empty map.
    if (vparams == null) {
      String msg = "Cannot create routing map; less than one plan var.";
      throw new PrideliaException(msg);
    }   // End: if (vparams)

    // The map is replaced on every build, so entries from an earlier build never survive.
    setMap( new HashMap() );
    
    for (int i = 0; i < vparams.length; i++) {

      ArrayList consumerList = dataflowGraph.getConsumersOf( vparams[i] );      
      // A null or empty consumer list becomes null, and such a variable gets no key in the map;
      // lookups for it then return null.
      GraphNode[] consumers = consumerList != null && consumerList.size() > 0
        ? PCastUtil.castGraphNodeArray( consumerList.toArray() )
        : null;
                  
      if (consumers != null) {
        
        // The result of this call is discarded.
        opMgrSet.getPoolLoadedPlan().getExecutor();

        ArrayList entryLst = new ArrayList();
        
        for (int cix = 0; cix < consumers.length; cix++) {

          // Consumer op manager
          PoolOpManager consumerOpMgr =
            opMgrSet.getOpManagerByNode( consumers[cix] );

          // Should we consider ops that no managers were
          // created for?
          if (consumerOpMgr == null) { continue; }

          
          // Create a map entry
          RoutingMapEntry entry = 
            new RoutingMapEntry(vparams[i].getName(), consumerOpMgr);

          entryLst.add(entry);
          
        }   // End: for (int cix)
        

        // Map variable name to lst of entries
        RoutingMapEntryList mlst = 
          new RoutingMapEntryList(entryLst);

        // Map var name to list entry
        getMap().put(vparams[i].getName(), mlst);
                  
      }   // End: if (consumers)
            
    }   // End: for (int i = 0; i < vparams.length)

    
  }   // End: method - buildMap



  //
  // Map entry methods
  //

  protected void setMap(HashMap map) {
    m_map = map;
  }

  protected HashMap getMap() {
    return m_map;
  }


  /**
   * Gets a list of all the Routing map entries for the
   * variable
   */
  public RoutingMapEntryList getEntryListForVar(String varName) {
    // Returns null for a variable that was never mapped.
    return (RoutingMapEntryList)getMap().get(varName);
  }

  //
  // Misc
  //

  /**
   * Prints out the contents of the map to Standard Output
   */
  public void prettyPrint() {

    POut.pl("ROUTING MAP");
    POut.pl("-------------------------------------------------");

    // HashMap key order is unspecified, so variables print in no fixed order.
    Iterator it = getMap().keySet().iterator();

    while (it.hasNext()) {

      String varname = it.next().toString();
      POut.pl("Variable: " + varname);

      RoutingMapEntryList list = getEntryListForVar(varname);
      POut.pl("  Routing map entries: " +
           list.size());
      
      for (int i = 0; i < list.size(); i++) {        
        
        RoutingMapEntry entry = list.get(i);
        POut.pl("    [" + i + "]: Consuming operator = " + 
            entry.getOpManager().getGraphNode().getInstanceName());
        POut.pl("         Consuming Manager = " + entry.getOpManager());

        // The descriptor array is null when the manager had no input methods for this variable,
        // which makes the length access below throw.
        InputMethodDesc[] imdl = entry.getInputMethodDescs();
        POut.pl("         Input Method Descs = " + imdl.length);
        
        for (int ii = 0; ii < imdl.length; ii++) {

          InputMethodDesc imd = imdl[ii];

          POut.pl("           [" + ii + "]: Data pos = " +
               imd.getDataArgPos() + ", Vararg pos = " +
               imd.getVarArgPos());

          POut.pl("                Wait/any mask = " +
               imd.getWaitAnyMask());
          
          // Data and EOS methods print as null when no invoke descriptor is bound.
          InvokeMethodDesc intfMthds = imd.getInvokeMethodDesc();
          POut.pl("                Data method = " +
               PSysUtil.prettyMethodPrint(intfMthds != null ?
                                          intfMthds.getDataMethod() : null));
          POut.pl("                EOS method = " +
               PSysUtil.prettyMethodPrint(intfMthds != null ?
                                          intfMthds.getEosMethod() : null));
          
        }   // End: for (int ii)
      
      }   // End: for (int i)

      POut.pl();
      
    }   // End: while (it)

    POut.pl("-------------------------------------------------");
    
  }   // End: method - prettyPrint

 
}   // End: class RoutingMap
