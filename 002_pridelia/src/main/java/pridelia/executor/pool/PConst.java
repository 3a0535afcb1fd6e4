/*
 * Holds the executor's shared constants. These are labels, prefixes and suffixes used to form
 * operator, method and plan-file names, delimiters for worker profile strings, and bounds on
 * thread priority. It also holds registry keys paired with their defaults. Each r-prefixed key is
 * a registry path built by concatenating its parent path. Each rd-prefixed constant is the
 * fallback value for the r-prefixed key declared just above it.
 */
package pridelia.executor.pool;

public class PConst
{
	// general
	public static final String executorDescription = "thread pool model";
	public static final String assignOpLbl = "_assign";
	public static final String initOpLbl = "_init";
	public static final String inrecurOpLbl = "_inrecur";
	public static final String outrecurOpLbl = "_outrecur";
	public static final String newVarLbl = "_var";
	public static final String opPrefix = "Op";
	public static final String planSuffix = ".plan";
	public static final String creationMethodName = "on_creation";
	public static final String destructionMethodName = "on_destruction";
	public static final String initMethodName = "on_init";
	public static final String finalMethodName = "on_final";
	public static final String dataMethodPrefix = "on_";
	public static final String eosMethodSuffix = "_EOS";
	public static final String planInstanceDelim = "_";
	public static final String workerProfileDelim = ",";
	public static final String workerProfileAttrDelim = ":";	
	/**
	 * These bounds equal Java's Thread.MAX_PRIORITY (10) and Thread.MIN_PRIORITY (1).
	 */
	public static final int maxThreadPriority = 10;
	public static final int minThreadPriority = 1;
	public static final String specWorkerGroupLabel = "spec";
	public static final int specWorkerThreadPriority = 1;
	public static final String literalRelationSchema = "value char";
	public static final int maxWorkerPriority = 10;
	public static final int minWorkerThreads = 1;
	
	public static final int maxIntBits = 32;			// Number of bits to represent largest positive integer
	public static final int initStreamEventBufferSize = 100000;
        public static final int initIterationLevel = 0;
    	public static final String pComputationType = "computation_type";

	//registry properties
	
        public static final String rSystem = "/system/";
        /**
         * Paths nest by string concatenation, so rMemory resolves to
         * /system/executor/pool/memory/.
         */
        public static final String rDebug = rSystem+"debug/";
        public static final String rExecutor = rSystem+"executor/";
        public static final String rPoolExecutor = rExecutor+"pool/";
        public static final String rSpec = rExecutor+"spec_exec/";
        public static final String rMemory = rPoolExecutor+"memory/";
    
	/**
	 * The full key is /system/executor/pool/memory/pool_sizes/num_ops.
	 */
	public static final String rMemNumOps = rMemory+"pool_sizes/num_ops";
	public static final int rdMemNumOps = 20;
    
	public static final String rMemNumTuples = rMemory+"pool_sizes/num_tuples";
	public static final int rdMemNumTuples = 100;
    
	public static final String rMemGrowthFactor = rMemory+"growth_factor";
	public static final double rdMemGrowthFactor = 0.5d;
    
	public static final String rAdminPeriod = rPoolExecutor+"admin_period";
	public static final int rdAdminPeriod = 0;
    
	public static final String rWorkerProfileStr = rPoolExecutor+"worker_profiles";
	/**
	 * The string contains no workerProfileDelim comma, so it holds a single profile entry.
	 */
	public static final String rdWorkerProfileStr = "default=10:0";

	public static final String rSpecWorkerProfileStr = rPoolExecutor+"spec_worker_profiles";
	public static final String rdSpecWorkerProfileStr = null;
    
	public static final String rStreamingRate = rExecutor+"streaming_rate";	
	public static final int rdStreamingRate = 1;
    
	public static final String rTxTtl = rExecutor+"tx_ttl";
	/**
	 * 60*60*1000 is 3,600,000 ms. It is computed in int, which fits easily, and is then widened to
	 * long.
	 */
	public static final long rdTxTtl = 60*60*1000;	// one hour
    
	public static final String rDataflowGraph = rDebug+"show_dfg";
	public static final boolean rdDataflowGraph = false;
        
        public static final String rSpecWorkerCount = rSpec+"workers";
        public static final int rdSpecWorkerCount = 1;
        
	public static final String rWorkBufferSize = rPoolExecutor+"work_buffer_size";
	public static final int rdWorkBufferSize = 2000;
}
