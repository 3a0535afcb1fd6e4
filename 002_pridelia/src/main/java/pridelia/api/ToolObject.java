package pridelia.api;

/**
 * Base of the command-line tools: checks the argument count, builds the running system and
 * stops it again.
 */
public abstract class ToolObject
{
	private PrideliaSystem m_sys;

	/** Returns the tool's name. */
	public abstract String getToolName();

	/** Returns a brief description of the tool. */
	public abstract String getToolDescription();

	/** Returns the tool's usage message. */
	public abstract String getToolUsage();

	/**
	 * Prints the usage and exits when the argument count is not between min and max;
	 * otherwise builds the system.
	 */
	public void toolInit(String[] args, int min, int max)
	{
		// A null args array counts as zero arguments.
		int n = (args == null) ? 0 : args.length;
		if ((n < min) || (n > max))
		{
			System.err.println(getToolName() + ": " + getToolDescription());
			System.err.println(getToolUsage());
			// exit does not return, so the system is never built when the argument count is wrong.
			System.exit(-1);
		}
		try
		{
			m_sys = new PrideliaSystem();
		}
		catch (Exception e)
		{
			System.err.println("FATAL ERROR: cannot start " + getToolName() + ": " + e.getMessage());
			System.exit(-1);
		}
	}

	/** Stops the system built by toolInit. */
	public void toolCleanup()
	{
		if (m_sys != null)
		{
			m_sys.shutdown();
			m_sys = null;
		}
	}

	/** Returns the system built by toolInit. */
	public PrideliaSystem getSystem()
	{
		return m_sys;
	}
}
