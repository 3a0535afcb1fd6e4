/*
 * Two operator label strings, confirm and spec; mutable statics.
 */
package pridelia.executor.pool;

public class PSpec
{
	public static String confirmOpLbl = "confirm";
	public static String specOpLbl = "spec";
}
