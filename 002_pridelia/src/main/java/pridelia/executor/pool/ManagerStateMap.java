/*
 * Maps each Transaction to its ManagerState in a HashMap, so lookups depend on Transaction's
 * equals and hashCode. setState replaces any earlier state, and getState and removeState return
 * null for an unknown transaction.
 */
package pridelia.executor.pool;

import java.util.HashMap;

import pridelia.api.Transaction;

public class ManagerStateMap
{
  protected java.util.HashMap m_map;

  public ManagerStateMap()
  {
    setMap(new HashMap());
  }

  protected HashMap getMap()
  {
    return m_map;
  }

  protected void setMap(HashMap map)
  {
    m_map = map;
  }

  public ManagerState getState(Transaction trans)
  {
    return (ManagerState) getMap().get(trans);
  }

  public void setState(Transaction trans, ManagerState mstate)
  {
    getMap().put(trans, mstate);
  }

  public ManagerState removeState(Transaction trans)
  {
    return (ManagerState) getMap().remove(trans);
  }

}
