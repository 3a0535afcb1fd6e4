package prometheus.graph;

/**
 * This class define all the operations that could appear in the query graph.
 */
public class OperationType {
	/**
	 * This is data access operation
	 */
	public static int DataAccess = 1;
	
	/**
	 * This is selection
	 */
	public static int Select = 2;
	/**
	 * This is projection
	 */
	public static int Project = 3;
	/**
	 * This is join
	 */
	public static int Join = 4;
	/**
	 * This is union
	 */
	public static int Union = 5;
	/**
	 * THis is a node that collapse a set of other nodes
	 */
	public static int CollapsedNode = 6;
	/**
	 * This is the composite node to capsulate a subquery
	 */
	public static int Composite = 7;
	/**
	 * This is the rule node
	 */
	public static int Rule = 8;
	/**
	 * This is the rules node
	 */
	public static int Rules = 9;
	/**
	 * This is the query node
	 */
	public static int Query = 10;
	/**
	 * This is the queries node
	 */
	public static int Queries = 11;
	/**
	 * This is the source schema
	 */
	public static int SourceSchema = 12;
	/**
	 * This is the source schemas
	 */
	public static int SourceSchemas = 13;
	/**
	 * This is the source type
	 */
	public static int SourceType = 14;
	/**
	 * This is the source types
	 */
	public static int SourceTypes = 15;
	/**
	 * This is the program
	 */
	public static int Program = 16;
	
	/**
	 * These fields are not final, so they are not compile-time constants and cannot serve as
	 * switch case labels; op codes are compared with ==. Each value must stay distinct. Node
	 * renaming keeps the first argument of a Head node.
	 */
	public static int Head = 17;
	
	public static int OrderedJoin = 18;
	
	public static int ConstantRel = 19;
	
	public static int RecursiveHead = 20;
	
	public static int RecursiveNode = 21;
	
	public static int SourceCapabilities =22;
	
	public static int SourceCapability =23;
	
	public static int SourceStatistics =24;
	
	public static int Facts =25;
}
