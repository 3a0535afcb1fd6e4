/*
 * Keeps loaded plans in a raw HashMap keyed by string. Adding refuses duplicate keys, and removal
 * finds a plan by object identity rather than by key.
 */
package pridelia.executor.pool;

import java.util.HashMap;
import java.util.Iterator;

import pridelia.api.LoadedPlan;

public class LoadedPlanMap
{
  protected java.util.HashMap m_map;

  public LoadedPlanMap()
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

  public void addPlan(String key, LoadedPlan lPlan)
  {
    // A duplicate key is only logged, so the plan registered first stays in place.
    if (containsPlan(key))
    {
      // plan already there - log this, and don't do the addition
      PErr.warn("Plan [" + key + "] already loaded. Plan must be "
                + "unloaded first before reloading.");
      return;
    }
    getMap().put(key, lPlan);
  }

  public LoadedPlan getPlan(String key)
  {
    return (LoadedPlan) getMap().get(key);
  }

  public boolean containsPlan(String key)
  {
    // Because this tests the value, a key that maps to null counts as absent.
    return (getPlan(key) != null);
  }

  /**
   * Scans the keys in order and removes the first entry holding this exact object (==). It returns
   * right after the remove, so the iterator is not used again. Logs a warning and returns null if
   * the plan is not found.
   */
  public LoadedPlan removePlan(LoadedPlan p)
  {
    Iterator it = getMap().keySet().iterator();
    String k;
    while (it.hasNext())
    {
      k = it.next().toString();
      if (((LoadedPlan) getMap().get(k)) == p)
      {
        return (LoadedPlan) getMap().remove(k);
      }
    }
    PErr.warn("Unable to remove plan [" + p + "]");
    return null;
  }

  public LoadedPlan[] getLoadedPlans()
  {
    LoadedPlan[] ret = null;
    Object[] items = getMap().values().toArray();
    // Returns null, not an empty array, when no plans are loaded. The order of the result follows
    // the HashMap and is unspecified.
    if (items != null && items.length > 0)
    {
      ret = new LoadedPlan[items.length];
      for (int i = 0; i < items.length; i++)
      {
        ret[i] = (LoadedPlan) items[i];
      }
    }
    return ret;
  }

}
