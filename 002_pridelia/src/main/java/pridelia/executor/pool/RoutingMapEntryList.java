package pridelia.executor.pool;

import java.util.ArrayList;

/**
 * Simple list of routing map entries
 */
public class RoutingMapEntryList {

  //
  // Attribs
  //

  /**
   * Set of entries in no particular order
   */
  RoutingMapEntry m_lst[] = null;
    
  
  //
  // Constructor
  //
  public RoutingMapEntryList(ArrayList entries) {

    // With a null list the entries array stays null; size still answers through prettyArrSz.
    if (entries != null) {

      int sz = entries.size();
      RoutingMapEntry[] lst = new RoutingMapEntry[sz];

      for (int i = 0; i < sz; i++) {
        // Every element must be a RoutingMapEntry or the cast throws ClassCastException.
        lst[i] = (RoutingMapEntry)entries.get(i);        
      }
      
      setEntries(lst);
      
    }   // End: if (entries)
    
  }   // End: ctr

  
  //
  // Utility methods
  //
  
  /**
   * Gets the array of RoutingMapEntry
   */
  public RoutingMapEntry[] getEntries() {
    return m_lst;
  }

 /**
   * Sets the entries array
   */
  protected void setEntries(RoutingMapEntry[] entries) {
    m_lst = entries;
  }


  /**
   * Returns number of elements in the list
   */
  public int size() {
    // Goes through prettyArrSz because the entries array can be null.
    return PSysUtil.prettyArrSz( getEntries() );
  }

  
  /**
   * Gets the entry at the given index
   */
  public RoutingMapEntry get(int index) {

    RoutingMapEntry entry = null;
    
    // An index at or past the size yields null; a negative index throws.
    if (index < size()) {
      entry = getEntries()[index];
    }
    
    return entry;
    
  }   // End: method
  
  
}   // End: RoutingMapEntryList
