package pridelia.api;

import java.io.FileNotFoundException;
import java.util.StringTokenizer;

/**
 * The running system. Building it creates, in order, the registry, the logger, the compiler and
 * the executor through their factories; the static getters return the parts of the system built
 * last, and shutdown stops them.
 * <p>
 * The registry is read from the file named by the system property pridelia.registry, by default
 * pridelia.properties in the working directory; without that file every setting has its default.
 */
public class PrideliaSystem {
    public static final String REGISTRY_PROPERTY = "pridelia.registry";
    public static final String REGISTRY_DEFAULT = "pridelia.properties";

    public static final String REGISTRY_FACTORY = "pridelia.registry.basic.BasicRegistryFactory";
    public static final String LOGGER_FACTORY = "pridelia.logger.basic.BasicLoggerFactory";
    public static final String COMPILER_FACTORY = "pridelia.compiler.basic.BasicCompilerFactory";
    public static final String EXECUTOR_FACTORY = "pridelia.executor.pool.PoolExecutorFactory";

    /** Log file name; TConst.stdoutStr writes to standard output. */
    public static final String rLogFile = "/system/logger/file";
    /** Milliseconds between writes of queued log lines; below 1 every line is written at once. */
    public static final String rLogPeriod = "/system/logger/period";
    /** Lines of a level above this one are not logged (0 errors ... 6 debug). */
    public static final String rLogLevel = "/system/logger/level";
    /** Whether an existing log file is appended to. */
    public static final String rLogAppend = "/system/logger/append";
    /** JDBC driver classes to load, separated by commas; the operators read the same key. */
    public static final String rDbDrivers = "/operators/jdbc/driver";
    public static final String rdDbDrivers = "org.h2.Driver";

    /**
     * These fields are static, so each new PrideliaSystem replaces the parts that the getters
     * return.
     */
    private static Registry s_registry;
    private static Logger s_logger;
    private static Compiler s_compiler;
    private static Executor s_executor;

    public PrideliaSystem() throws PrideliaException {
        RegistryFactory rf = (RegistryFactory) newFactory(REGISTRY_FACTORY);
        try {
            // Only a FileNotFoundException falls back to a registry where every setting has its
            // default.
            s_registry = rf.createRegistry(this,
                    System.getProperty(REGISTRY_PROPERTY, REGISTRY_DEFAULT));
        } catch (FileNotFoundException e) {
            s_registry = rf.createRegistry(this);
        }
        // The logger is built after the registry because its settings come from it. The defaults
        // are stdout, period 0 (every line written at once), level 1 and append.
        LoggerFactory lf = (LoggerFactory) newFactory(LOGGER_FACTORY);
        s_logger = lf.createLogger(this,
                s_registry.getValueAsString(rLogFile, TConst.stdoutStr),
                s_registry.getValueAsInt(rLogPeriod, 0),
                s_registry.getValueAsInt(rLogLevel, 1),
                s_registry.getValueAsBoolean(rLogAppend, true));
        // The compiler and executor come after the logger, so they can log while being built.
        s_compiler = ((CompilerFactory) newFactory(COMPILER_FACTORY)).createCompiler(this);
        s_executor = ((ExecutorFactory) newFactory(EXECUTOR_FACTORY)).createExecutor(this);
    }

    private static Object newFactory(String className) throws PrideliaException {
        try {
            // A factory needs a no-argument constructor. A class of the wrong type gets past this
            // wrapper and fails later, at the cast in the caller.
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new PrideliaException(e, "Cannot create factory [" + className + "]");
        }
    }

    public static Registry getRegistry() {
        return s_registry;
    }

    public static Logger getLogger() {
        return s_logger;
    }

    public static Compiler getCompiler() {
        return s_compiler;
    }

    public static Executor getExecutor() {
        return s_executor;
    }

    /**
     * Loads the JDBC driver classes named in the registry, so that DriverManager knows them. A
     * class that cannot be loaded is logged.
     */
    public static void resolveDbDrivers() {
        // Driver names are split on commas and trimmed, so "a.B, c.D" loads a.B and then c.D.
        StringTokenizer st = new StringTokenizer(getRegistry().getValueAsString(rDbDrivers, rdDbDrivers), ",");
        while (st.hasMoreTokens()) {
            String driver = st.nextToken().trim();
            try {
                Class.forName(driver);
            } catch (Throwable t) {
                PrideliaUtil.log(0, "Cannot load JDBC driver [" + driver + "]: " + t);
            }
        }
    }

    /**
     * Stops the executor, the compiler, the logger (writing its pending lines) and the registry.
     */
    public void shutdown() {
        // Parts stop in the reverse order of building. The logger stops late so that the executor
        // and compiler can still log while stopping.
        if (s_executor != null) {
            s_executor.shutdown();
        }
        if (s_compiler != null) {
            s_compiler.shutdown();
        }
        if (s_logger != null) {
            s_logger.shutdown();
        }
        if (s_registry != null) {
            s_registry.shutdown();
        }
    }
}
