/*
 * Holds StreamableDataObject items in one list so a batch can be passed around as a single
 * StreamableDataObject; items are added and read by position, and the group never reports itself
 * as speculative.
 */
package pridelia.executor.pool;

import java.util.ArrayList;

import pridelia.api.StreamableDataObject;

/// An ArrayList of StreamableDataObject instances.
public class StreamableGroup implements StreamableDataObject {

  protected ArrayList m_lst;

  public StreamableGroup(int size) {
    m_lst=new ArrayList(size);
  }
  
  protected StreamableGroup(ArrayList clone) {
    m_lst=(ArrayList)clone.clone();
  }

  public void addStreamable(StreamableDataObject sdo) {
    m_lst.add(sdo);
  }
  
  public StreamableDataObject get(int pos) {
    return (StreamableDataObject)m_lst.get(pos);
  }
  
  public int size() {
    return m_lst.size();
  }
  
  public void clear() {
    m_lst.clear();
  }

  /**
   * Clones each item into a fresh list, so the copy shares no items with this group.
   */
  public Object clone() {
    ArrayList clone=new ArrayList(m_lst.size());
    for (int i=0;i<m_lst.size();i++) {
      clone.add(((StreamableDataObject)m_lst.get(i)).clone());
    }
    return new StreamableGroup(clone);
  }
  
  public boolean isSpeculative() {
    return false;
  }
  
}
