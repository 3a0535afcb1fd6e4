/** Basic constants for this application */
public class OConst
{
    /* configuration values */
    public static String rTaskTableName = "tasks/table_name";

    public static String rdTaskTableName = "TASK";

    public static String rJdbcDriver = "jdbc/driver";

    /**
     * Same driver class as Functions.DRIVER_CLASSNAME.
     */
    public static String rdJdbcDriver = "org.h2.Driver";

    /**
     * An SQL column list in parentheses, with two columns: task_id and schedule.
     */
    public static String taskTableDesc = "(task_id NUMBER, schedule VARCHAR(255))";

    public static int BULK_LOG_EVERY = 250;

    public static String JDBC_DELIM = "!";
}
