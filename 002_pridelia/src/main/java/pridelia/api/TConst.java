package pridelia.api;

/**
 * System-wide constants: registry keys (prefix r) with their defaults (prefix rd), and delimiters.
 */
public class TConst {
    /** Separates the path segments of a registry key. */
    public static String registryDelim = "/";
    /** A log file of this name writes to standard output. */
    public static String stdoutStr = "stdout";
    /** Separates url, user and password in a JDBC connection string: url!user!pass. */
    public static String jdbcConnStrDelim = "!";

    /**
     * The default "." is the working directory.
     */
    public static String rSubplanPath = "/system/executor/subplan_path";
    public static String rdSubplanPath = ".";
    /**
     * Speculative execution is off unless the registry sets this key.
     */
    public static String rActive = "/system/executor/spec_exec/active";
    public static boolean rdActive = false;
}
