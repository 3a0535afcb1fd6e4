/*
 * Numeric log levels from ERR 0 to DEBUG 6; not final.
 */
package pridelia.executor.pool;

public class PLog
{
	public static int ERR = 0;
	public static int WARN = 1;
	public static int INFO = 2;
	public static int INSTR = 3;
	public static int DEBUG = 6;	
}
