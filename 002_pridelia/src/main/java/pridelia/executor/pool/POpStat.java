/*
 * Accumulates invocation counts and elapsed times for an operator, split into D and M kinds. Each
 * kind-specific increment or time addition also feeds the totals. Time additions run under the
 * object's lock.
 */
package pridelia.executor.pool;

/**
	Stats on operators.
**/

public class POpStat 
{
	// member
	protected int m_tInvokes;
	protected int m_dInvokes;
	protected int m_mInvokes = 0;
	protected long m_tTime;
	protected long m_dTime;
	protected long m_mTime;

	// methods
	public POpStat()
	{ m_dInvokes = m_tInvokes = 0; m_mTime = m_dTime = m_tTime = 0; }

	public void incrInvokes() { m_tInvokes++; }
	public synchronized void addTime(long t_addTime) { m_tTime += t_addTime; }

	/**
	 * Total invokes therefore equal D plus M plus any direct incrInvokes calls.
	 */
	public void incrDInvokes() { m_dInvokes++; incrInvokes(); }
	public synchronized void addDTime(long t_addTime) { m_dTime += t_addTime; addTime(t_addTime); }

	public void incrMInvokes() { m_mInvokes++; incrInvokes(); }
	public synchronized void addMTime(long t_addTime) { m_mTime += t_addTime; addTime(t_addTime); }

	public int getTotalInvokes() { return(m_tInvokes); }
	public long getTotalTime() { return(m_tTime); }

	public int getDInvokes() { return(m_dInvokes); }
	public long getDTime() { return(m_dTime); }

	public int getMInvokes() { return(m_mInvokes); }
	public long getMTime() { return(m_mTime); }

	// average is 0 while nothing has been invoked yet
	public long getAvgTime() { return(getTotalInvokes() != 0 ? getTotalTime() / getTotalInvokes() : 0); }

	public String toString()
	{
		// The average uses integer division, so 7 invokes totalling 20 ms report atime = 2ms.
		return("inv="+getTotalInvokes()+", "+
		"ttime = "+getTotalTime()+"ms, "+
		"atime = "+getAvgTime()+"ms");
	}
}
