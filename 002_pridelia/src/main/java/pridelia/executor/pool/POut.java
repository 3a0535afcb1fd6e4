package pridelia.executor.pool;

/**
 * Print helper for the executor's diagnostic dumps, the standard-output twin of PErr.
 */
public class POut
{
	public static void pl(String msg)
	{
		// This writes straight to standard output, bypassing the system's Logger and its level.
		System.out.println(msg);
	}

	public static void pl()
	{
		System.out.println();
	}
}
