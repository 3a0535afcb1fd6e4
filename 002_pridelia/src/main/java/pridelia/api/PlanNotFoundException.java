package pridelia.api;

public class PlanNotFoundException extends PrideliaException {
	public String id;
	public String planPath;

	public PlanNotFoundException(String msg)
	{
		super(msg);
	}
	
	public PlanNotFoundException(String planId, String planPath)
	{
		// planId goes only into the message; the public id and planPath fields stay null.
		super("Could not find plan [" + planId + "]");
	}

}
