/*
 * Signals a plan that could not be found, optionally recording its id and path in public fields.
 */
package pridelia.api;

public class PlanNotFoundException extends PrideliaException {
	public String id;
	public String planPath;

	/**
	 * This constructor leaves id and planPath null.
	 */
	public PlanNotFoundException(String msg)
	{
		super(msg);
	}
	
	public PlanNotFoundException(String planId, String planPath)
	{
		// The message names only the id; the path is kept in planPath alone.
		super("Could not find plan [" + planId + "]");
		id = planId;
		this.planPath = planPath;
	}

}
