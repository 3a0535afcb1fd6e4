/*
 * Holds a set of input-to-output parameter index routes and creates its HashSet lazily on the
 * first addRoute. Duplicates are kept out by a linear routeExists scan. The scan uses
 * ParamRoutingDesc's field-wise equals(ParamRoutingDesc), because HashSet alone would not treat
 * two equal routes as the same.
 */
package pridelia.executor.pool;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Iterator;

/**
	A ParamRoutingDescSet is a collection of mappings between input and
	output parameters.
**/

public class ParamRoutingDescSet implements Serializable
{
	// members
	protected HashSet m_routes = null;

	// methods
	public void addRoute(int t_from, int t_to)
	{
		if (!routeExists(t_from,t_to))
		{
			if (m_routes == null)
				m_routes = new HashSet();
			m_routes.add(new ParamRoutingDesc(t_from,t_to));
		}
	}

	public boolean routeExists(int t_from, int t_to)
	{
		boolean ret = false;
		if (m_routes != null)
		{
			ParamRoutingDesc srcRoute = new ParamRoutingDesc(t_from,t_to);
			Iterator it = m_routes.iterator();
			while (!ret && it.hasNext())
				if (((ParamRoutingDesc) it.next()).equals(srcRoute))
					ret = true;
		}
		return(ret);
	}
}
