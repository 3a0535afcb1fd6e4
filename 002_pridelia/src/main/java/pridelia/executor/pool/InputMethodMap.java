package pridelia.executor.pool;

import java.util.HashMap;

/**
 * This class maps variables to lists of potential
 * input methods that can consume data in that variable.
 */

public class InputMethodMap
{
  //
  // Instance Members
  protected HashMap m_map;

  //
  // Constructor
  public InputMethodMap()
  {
    m_map = new HashMap();
  }

  //
  // Instance Methods
  public InputMethodDescList get(String vname)
  {
    return((InputMethodDescList)m_map.get(vname));
  }

  public void put(String vname, InputMethodDescList idList)
  {
    // Replaces any list already stored under this name.
    m_map.put(vname,idList);
  }
}
