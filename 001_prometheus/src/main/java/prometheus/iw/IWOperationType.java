package prometheus.iw;

/**
 * The kinds of IWGraphNode: the plan operation a node stands for, or an assumption (the
 * condition of a join, projection or selection).
 */
public class IWOperationType
{
	/**
	 * These are plain int codes, compared by value, so each kind must keep a distinct number.
	 */
	public static final int DATA_ACCESS = 1;
	public static final int JOIN = 2;
	public static final int ORDERED_JOIN = 3;
	public static final int PROJECT = 4;
	public static final int SELECT = 5;
	public static final int UNION = 6;
	public static final int ASSUMPTION = 7;
}
