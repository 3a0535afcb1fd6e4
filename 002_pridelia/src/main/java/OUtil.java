/*
 * JDBC helpers for operators: loading a driver class, checking whether a table exists, creating a
 * table and opening a connection. Each failure is rethrown as OperatorException. getConnection
 * retries once when the first attempt fails with SQL state S1000, using a URL into which addPath
 * has inserted the given path.
 */
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;

import pridelia.api.InputArg;
import pridelia.api.OperatorException;
import pridelia.api.PrideliaUtil;
import pridelia.api.Tuple;

/** Utility functions for java technology based operators */
public class OUtil
{
    public static void resolveJdbcDriverClass(String classPath)
            throws OperatorException
    {
        try
        {
            Class.forName(classPath);
        }
        catch (Exception e)
        {
            // The original exception is not attached, so only the class name reaches the message.
            throw new OperatorException(
                    "Could not resolve JDBC driver [" + classPath + "].");
        }
    }

    /**
     * The name is uppercased before the metadata lookup, so a match depends on the database
     * storing unquoted names in upper case. Underscores and percent signs in the name act as
     * wildcards in getTables. Any matching row gives true.
     */
    public static boolean tableExists(Connection connection, String tableName)
            throws OperatorException
    {
        boolean retval = false;
        try
        {
            DatabaseMetaData dbmd = connection.getMetaData();
            ResultSet rs = dbmd.getTables(null, null, tableName.toUpperCase(),
                    null);
            retval = rs.next();
        }
        catch (Exception e)
        {
            throw new OperatorException(
                    "Could not complete verification of the existence of table ["
                            + tableName + "]");
        }
        return retval;
    }

    /**
     * The statement is "create table " followed by tableName exactly as given, so tableName must
     * also carry the column list, for example a name followed by OConst.taskTableDesc.
     */
    public static void createTable(Connection connection, String tableName)
            throws OperatorException
    {
        try
        {
            StringBuffer sbDef = new StringBuffer("create table ");
            sbDef.append(tableName);
            String sql = sbDef.toString();
            (connection.createStatement()).executeUpdate(sql);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw new OperatorException("Could not create table [" + tableName
                    + "]");
        }
    }

    /** convenience method to cast an object into a tuple */
    public static Tuple getTuple(InputArg inputArg)
    {
        return (Tuple) inputArg.getObject();
    }

    public static Connection getConnection(String dbUrl, String uName,
            String pass, String path) throws OperatorException
    {
        Connection connect = null;

        // first try to resolve properly
        try
        {
            connect = DriverManager.getConnection(dbUrl, uName, pass);
        }
        catch (SQLException e)
        {
            // S1000 is bad path
            if ("S1000".equals(e.getSQLState()))
            {
                // now attempt to reconstruct the path
                String realPath = addPath(dbUrl, path);
                try
                {
                    // The retry uses the rewritten URL with the same credentials. If it also
                    // fails, the OperatorException carries the retry's exception and its trace.
                    connect = DriverManager.getConnection(realPath, uName,
                            pass);
                }
                catch (SQLException e1)
                {
                    throw new OperatorException(e1, "Database processing error "
                            + e.getMessage() + " "
                            + PrideliaUtil.throwableTraceToString(e1));
                }
            }
            else
            {
                // Any other SQL state is rethrown without a retry.
                throw new OperatorException(e, "Database processing error "
                        + e.getMessage() + " "
                        + PrideliaUtil.throwableTraceToString(e));
            }
        }

        return connect;
    }

    /**
     * Inserts path and a slash right after the last '=' in dbUrl, so "a=b" with path "p" becomes
     * "a=p/b". A URL with no '=', or whose only '=' is its first character, is returned unchanged.
     */
    static String addPath(String dbUrl, String path)
    {
        String newPath = "";
        int at = dbUrl.lastIndexOf("=");
        if (at > 0)
            newPath = dbUrl.substring(0, at + 1) + path + "/"
                    + dbUrl.substring(at + 1);
        else
            newPath = dbUrl;

        return newPath;
    }
}
