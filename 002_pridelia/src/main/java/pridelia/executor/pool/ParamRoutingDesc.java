package pridelia.executor.pool;

import java.io.Serializable;

/**
	A ParamRoutingDesc is a struct to map an input param
	to an output param
**/

public class ParamRoutingDesc implements Serializable
{
	// members
	protected int m_from;
	protected int m_to;

	// methods
	public ParamRoutingDesc(int t_from, int t_to)
	{
		m_from = t_from;
		m_to = t_to;
	}

	/**
	 * This overloads Object.equals and does not override it, and there is no matching hashCode.
	 */
	public boolean equals(ParamRoutingDesc t_pteo)
	{
		boolean ret = false;
		if (t_pteo != null &&
			getFrom() == t_pteo.getFrom() && getTo() == t_pteo.getTo())
			ret = true;
		return(ret);
	}

	public int getFrom() { return(m_from); }
	public int getTo() { return(m_to); }	
}
