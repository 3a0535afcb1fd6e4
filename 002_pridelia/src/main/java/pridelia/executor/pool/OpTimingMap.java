/*
 * Maps operator names to OpTimingInfo objects, creating each entry on first use.
 */
package pridelia.executor.pool;

import java.io.Serializable;
import java.util.HashMap;

public class OpTimingMap
        extends HashMap
        implements Serializable
{
  public OpTimingMap()
  {
    super();
  }

  /**
   * Replaces any existing entry for that name, discarding its accumulated totals.
   */
  public void addTiming(String name, OpTimingInfo oInfo)
  {
    put(name, oInfo);
  }

  /**
   * Two calls of addTimingInfo("x", 50, 2) leave a lifetime total of 100, 4 lifetime invokes, a
   * count of 2 and a current total of 50.
   */
  public void addTimingInfo(String name, long timing, int count)
  {
    OpTimingInfo oInfo = getTimingInfo(name);
    if (oInfo == null)
    {
      // first one! create the OpTimingInfo object
      oInfo = new OpTimingInfo();
      addTiming(name, oInfo);
    }
    oInfo.add(timing, count);
  }

  public OpTimingInfo getTimingInfo(String name)
  {
    return (OpTimingInfo) get(name);
  }

}
