package iw.model.dbutil;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.Statement;

/**
 * The test database that .ci/run sets up (conf/iw.xml names it). Where IW_DB_TESTS is set it must
 * be there; elsewhere the tests that need it are skipped when it is not.
 */
public class RegistryDB {

    static final String[] TABLES = {"rule", "ontology", "axiom", "language", "inference_engine", "person",
        "organization", "team", "publication", "inference_engine_rule", "rule_axiom", "rule_node_set",
        "ontology_axiom", "provenance_element", "provenance_element_source", "source"};

    /** Empties every table; skips or fails the test when there is no database */
    public static void clear() throws Exception {
        Connection c = DBUtils.Config.connect();
        if (System.getenv("IW_DB_TESTS") != null)
            assertNotNull(c, "the registry database of conf/iw.xml is not reachable");
        else
            assumeTrue(c != null, "no registry database");
        try (Statement st = c.createStatement()) {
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
