package iw.model.dbutil;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.Statement;

/**
 * The test database, beside the one that .ci/run sets up (conf/iw.xml names it). Where IW_DB_TESTS
 * is set it must be there; elsewhere the tests that need it are skipped when it is not.
 */
public class RegistryDB {

    static final String[] TABLES = {"rule", "ontology", "axiom", "language", "inference_engine", "person",
        "organization", "team", "publication", "inference_engine_rule", "rule_axiom", "rule_node_set",
        "ontology_axiom", "provenance_element", "provenance_element_source", "source"};

    /**
     * Per JVM. The database is made once; later clear() calls only empty the tables.
     */
    private static boolean ready = false;

    /**
     * Empties every table of this test run's own database (iw_test_<pid>, made from schema.sql, so
     * that builds running at the same time do not meet); skips or fails the test when there is no
     * database.
     */
    public static void clear() throws Exception {
        if (!ready) {
            Connection c = DBUtils.Config.connect();
            // Named by process id, so builds running at the same time on one server use separate
            // databases.
            String db = "iw_test_" + ProcessHandle.current().pid();
            boolean made = false;
            if (c != null) {
                try (Statement st = c.createStatement()) {
                    // A database left by an earlier run with the same pid is dropped before it is
                    // made again.
                    st.executeUpdate("DROP DATABASE IF EXISTS " + db);
                    st.executeUpdate("CREATE DATABASE " + db);
                    made = true;
                } catch (Exception e) {
                    System.out.println("RegistryDB: cannot make " + db + ": " + e.getMessage());
                } finally {
                    c.close();
                }
            }
            // With IW_DB_TESTS set, a missing database fails the test. Otherwise assumeTrue skips
            // it.
            if (System.getenv("IW_DB_TESTS") != null)
                assertTrue(made, "the registry database of conf/iw.xml is not reachable");
            else
                assumeTrue(made, "no registry database");
            String cs = DBUtils.Config.getConnectionString();
            // Everything before '?' is replaced by the test database name, and the parameters are
            // kept. The connection string must contain '?'.
            DBUtils.Config.setConnectionString(db + cs.substring(cs.indexOf('?')));
            // Runs after the swap, so the schema tables go into the new database.
            run("schema.sql");
            // Drops the test database when the JVM exits.
            Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                try (Connection d = DBUtils.Config.connect(); Statement st = d.createStatement()) {
                    st.executeUpdate("DROP DATABASE " + db);
                } catch (Exception e) {
                    // left behind; the next run of this pid drops it
                }
            }));
            ready = true;
        }
        Connection c = DBUtils.Config.connect();
        try (Statement st = c.createStatement()) {
            // TABLES must name every table the tests fill; a table left out keeps its rows from
            // one test to the next.
            for (String t : TABLES)
                st.executeUpdate("DELETE FROM " + t);
        } finally {
            c.close();
        }
    }

    /** Runs the statements of an SQL file (one per ';' at a line end) */
    public static void run(String file) throws Exception {
        String sql = new String(Files.readAllBytes(Paths.get(file)), "UTF-8");
        Connection c = DBUtils.Config.connect();
        try (Statement st = c.createStatement()) {
            // Splits only at ';' followed by optional whitespace and a newline, so ';' inside a
            // line stays. E.g. "a;\nb;\n" gives "a" and "b". Lines starting with "--" are dropped,
            // and chunks left blank are not run.
            for (String s : sql.split(";\\s*\\n")) {
                StringBuilder body = new StringBuilder();
                for (String line : s.split("\n"))
                    if (!line.trim().startsWith("--"))
                        body.append(line).append('\n');
                if (body.toString().trim().length() > 0)
                    st.executeUpdate(body.toString());
            }
        } finally {
            c.close();
        }
    }

    /**
     * Returns the first column of the first row. The query must return at least one row.
     */
    public static int count(String sql) throws Exception {
        Connection c = DBUtils.Config.connect();
        try (Statement st = c.createStatement()) {
            java.sql.ResultSet rs = st.executeQuery(sql);
            rs.next();
            return rs.getInt(1);
        } finally {
            c.close();
        }
    }
}
