/*
 * Accumulates timing samples for one operator. It keeps the latest total and invoke count,
 * lifetime sums of both and the number of samples, and derives its averages from these with
 * integer division.
 */
package pridelia.executor.pool;

import java.io.Serializable;

public class OpTimingInfo
        implements Serializable
{
  protected long m_currTotal;
  protected long m_lifeTotal;
  protected int m_currInvokes;
  protected int m_lifeInvokes;
  /**
   * Not set by the constructor, so it starts at Java's default of 0.
   */
  protected int m_lifeCount;

  public OpTimingInfo()
  {
    m_lifeTotal = 0L;
    m_currTotal = 0L;
    m_lifeInvokes = 0;
    m_currInvokes = 0;
  }

  /**
   * Lifetime total and invoke count accumulate, and the current total and invokes are replaced by
   * the latest values. The lifetime count counts calls to add.
   */
  public void add(long cTotal, int cInv)
  {
    m_currTotal = cTotal;
    m_currInvokes = cInv;

    m_lifeTotal += cTotal;
    m_lifeInvokes += cInv;
    m_lifeCount++;
  }

  public long getCurrentTotal()
  {
    return m_currTotal;
  }

  public int getCurrentInvokes()
  {
    return m_currInvokes;
  }

  public long getCurrentAvg()
  {
    // Zero invokes give 0 instead of a division by zero; a total of 10 over 3 invokes gives 3.
    return (getCurrentInvokes() > 0 ? getCurrentTotal() / getCurrentInvokes() : 0);
  }

  public long getLifetimeTotal()
  {
    return m_lifeTotal;
  }

  public int getLifetimeInvokes()
  {
    return m_lifeInvokes;
  }

  public int getLifetimeCount()
  {
    return m_lifeCount;
  }

  public long getAverageTime()
  {
    return (m_lifeInvokes > 0 ? m_lifeTotal / m_lifeInvokes : 0);
  }

  public long getAverageTuples()
  {
    // Average invokes per call to add: samples of 4 and 6 invokes give 10 / 2 = 5.
    return (m_lifeCount > 0 ? m_lifeInvokes / m_lifeCount : 0);
  }
}
