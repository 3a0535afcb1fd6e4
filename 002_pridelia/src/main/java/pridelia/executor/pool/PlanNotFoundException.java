/*
 * Signals that no operator or subplan loaded under a name; loadSubplanIfItExists catches it and
 * returns null.
 */
package pridelia.executor.pool;

import pridelia.api.PrideliaException;

/**
	Plan not found exception
**/

public class PlanNotFoundException extends PrideliaException
{
	public PlanNotFoundException() { super(); }
	public PlanNotFoundException(String t_name)
	{
		super("Error loading operator or subplan ["+t_name+"]. "+
			"See logfile for more detail (may need to adjust logging level "+
			"in Pridelia.properties to 9).");
	}	
}
