/*
 * Each test runs plan text through a new Pridelia system and checks both the output relations and
 * the rows left in an H2 file database. A fresh database lives under a temporary directory for
 * each test: database() builds the connection URL and seeds a staff table with two rows, sql()
 * runs single statements, and select() reads rows back as sorted pipe-joined strings. run() loads
 * a plan, executes it on the given relations and shuts the system down even when execution throws,
 * and rows() picks an output relation by the end of its name. relation(), run() and rows() are
 * static, so MailOperatorsTest reuses relation() and run().
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import pridelia.api.LoadedPlan;
import pridelia.api.OperatorException;
import pridelia.api.Pridelia;
import pridelia.api.PrideliaException;
import pridelia.api.Relation;
import pridelia.api.RelationList;
import pridelia.api.Tuple;

/** The database operators run through compiled plans on an H2 file database. */
@Timeout(value = 30, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class DbOperatorsTest {

    /**
     * A new directory for each test gives each test an empty database file, so tables created by
     * one test, such as task or airport, never meet another test's tables.
     */
    @TempDir
    Path dir;
    String url;

    @BeforeEach
    void database() throws Exception {
        // MODE=Oracle makes H2 accept Oracle-style SQL, and NON_KEYWORDS=WHEN lets the isi_tasks
        // table have a column named when, which H2 otherwise treats as a keyword.
        url = "jdbc:h2:" + dir.resolve("db") + ";MODE=Oracle;NON_KEYWORDS=WHEN";
        sql("create table staff (name varchar(20), city varchar(20))");
        sql("insert into staff values ('Ada', 'Leeds')");
        sql("insert into staff values ('Bob', 'York')");
    }

    /**
     * Each statement opens and closes its own connection, so every write is finished before a plan
     * opens its own connections to the same file.
     */
    private void sql(String statement) throws SQLException {
        try (Connection c = DriverManager.getConnection(url, "sa", "sa")) {
            c.createStatement().execute(statement);
        }
    }

    /** The rows of a query, each as its values joined by '|', sorted. */
    private List<String> select(String query) throws SQLException {
        List<String> rows = new ArrayList<>();
        try (Connection c = DriverManager.getConnection(url, "sa", "sa");
                ResultSet rs = c.createStatement().executeQuery(query)) {
            while (rs.next()) {
                StringBuilder row = new StringBuilder();
                // Values are joined with "|" in column order; a SQL NULL comes back from getString
                // as null and is appended as the text "null", as in "Dan|null".
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    row.append(i > 1 ? "|" : "").append(rs.getString(i));
                }
                rows.add(row.toString());
            }
        }
        // Sorting makes the comparison independent of the order in which the database returns
        // rows.
        Collections.sort(rows);
        return rows;
    }

    /**
     * Each tuple string holds the values in attribute order separated by "|", for example "Ada|31"
     * for "name char, age number".
     */
    static Relation relation(String name, String attrs, String... tuples) throws Exception {
        Relation r = new Relation(name, attrs);
        for (String t : tuples) {
            r.addTuple(new Tuple(r.getAttrList(), t));
        }
        return r;
    }

    /** Runs the plan text once on the relations; returns its output relations. */
    static RelationList run(String plan, Relation... in) throws Exception {
        // A new system for each call means no plan or transaction state carries from one run into
        // the next.
        Pridelia p = new Pridelia();
        try {
            LoadedPlan lp = p.loadPlan(new StringReader(plan));
            RelationList rl = new RelationList();
            for (Relation r : in) {
                rl.addRelation(r);
            }
            RelationList out = p.executePlan(lp, rl);
            // The plan is shut down only after a successful run; if executePlan throws, the
            // finally block still shuts the whole system down and the exception reaches the test.
            lp.shutdown();
            return out;
        } finally {
            p.shutdown();
        }
    }

    /** The sorted tuples of the output relation named after the plan variable. */
    static List<String> rows(RelationList out, String name) {
        // Output relation names end in "_" followed by the plan's output variable, so "one"
        // matches a name ending in "_one"; the first match wins.
        for (Object o : out) {
            if (((Relation) o).getName().endsWith("_" + name)) {
                return rows((Relation) o);
            }
        }
        throw new AssertionError("no output " + name);
    }

    static List<String> rows(Relation r) {
        List<String> ret = new ArrayList<>();
        for (Object t : r.getTupleSet().toArray()) {
            ret.add(t.toString());
        }
        Collections.sort(ret);
        return ret;
    }

    private Relation conn() throws Exception {
        return relation("conn", "value char", url + "!sa!sa");
    }

    @Test
    void queryAndQuerymultiReturnTheRows() throws Exception {
        RelationList out = run("PLAN q { INPUT: stream conn, stream queries OUTPUT: stream one, stream many BODY {"
                + " dbquery(\"select name from staff where city = 'York'\", conn : one)"
                + " dbquerymulti(queries, conn : many) } }",
                conn(), relation("queries", "q char", "select city from staff where name = 'Ada'",
                        "select count(*) from staff"));
        assertEquals(List.of("Bob"), rows(out, "one"));
        assertEquals(List.of("2|select count(*) from staff", "Leeds|select city from staff where name = 'Ada'"),
                rows(out, "many"));
    }

    /** Export drops and recreates its table, append creates it only once; update adds one row. */
    @Test
    void exportAppendAndUpdateWriteTheTables() throws Exception {
        // The update WAITs on the exported name that the export ENABLEs, so its insert runs only
        // after the export has recreated emp; without that order the new row could be lost when
        // the table is dropped.
        String plan = "PLAN w { INPUT: stream conn, stream emp, stream late BODY {"
                + " dbexport(emp, conn, \"emp\" : ) { ENABLE: exported }"
                + " dbappend(late, conn, \"log\" : )"
                + " dbupdate(\"insert into emp (name) values ('Dan')\", conn : ) { WAIT: exported } } }";
        // Running twice shows the difference: after the second round emp holds Ada, Bob and a
        // single Dan, because the export dropped the first round's Dan, while log holds Cy twice
        // because append only creates it once.
        for (int round = 0; round < 2; round++) {
            run(plan, conn(), relation("emp", "name char, age number", "Ada|31", "Bob|44"),
                    relation("late", "name char", "Cy"));
        }
        // Ages come back as "31.0", so the number attribute is written to a column that keeps a
        // fractional form; name-only inserts leave age as null.
        assertEquals(List.of("Ada|31.0", "Bob|44.0", "Dan|null"), select("select name, age from emp"));
        assertEquals(List.of("Cy", "Cy"), select("select name from log"));
    }

    @Test
    void scheduleUnscheduleAndCancelTaskChangeTheTaskTables() throws Exception {
        sql("create table task (task_id NUMBER, schedule VARCHAR(255))");
        sql("insert into task values (3, 'daily')");
        sql("insert into task values (7, 'weekly')");
        sql("create table isi_tasks (elfid varchar(20), stop int, when int)");
        try (Connection c = DriverManager.getConnection(url, "sa", "sa");
                PreparedStatement ps = c.prepareStatement("insert into isi_tasks values (?, 0, 0)")) {
            ps.setString(1, "elf1");
            ps.executeUpdate();
        }
        // unschedule and cancel_task take the URL, user and password as separate arguments instead
        // of the "!"-joined connection relation.
        RelationList out = run("PLAN s { INPUT: stream conn, stream url OUTPUT: stream ids, stream gone BODY {"
                + " schedule(\"nightly\", \"every night\", conn : ids)"
                + " unschedule(\"3\", url, \"sa\", \"sa\" : gone)"
                + " cancel_task(\"elf1\", url, \"sa\", \"sa\" : ) } }",
                conn(), relation("url", "value char", url));
        assertEquals(List.of("8"), rows(out, "ids"));
        assertEquals(List.of("3"), rows(out, "gone"));
        assertEquals(List.of("7|weekly", "8|every night"), select("select task_id, schedule from task"));
        assertEquals(List.of("elf1|1|1"), select("select elfid, stop, when from isi_tasks"));
    }

    /** A connect string schedule cannot use fails the plan; the schedule was dropped silently. */
    @Test
    void scheduleWithAnUnusableConnectStringFails() throws Exception {
        // The connection relation holds only the URL without "!user!password", and the failure
        // inside schedule must surface as a PrideliaException from executePlan.
        assertThrows(PrideliaException.class, () -> run("PLAN s { INPUT: stream conn OUTPUT: stream ids BODY {"
                + " schedule(\"nightly\", \"every night\", conn : ids) } }", relation("conn", "value char", url)));
    }

    @Test
    void applyConvertsATimeWithTheAirportTable() throws Exception {
        sql("create table airport (code varchar(3), gmt_offset varchar(5), country varchar(20))");
        sql("insert into airport values ('LAX', '-8', 'United States')");
        sql("insert into airport values ('JFK', '-5', 'United States')");
        // The registry file gives the operators the JDBC URL, user and password; pridelia.registry
        // points the system at it as a file URL and is cleared in finally so later tests do not
        // read it.
        Path reg = dir.resolve("reg.properties");
        Files.writeString(reg, "/operators/jdbc/url=" + url + "\n/operators/jdbc/username=sa\n"
                + "/operators/jdbc/password=sa\n");
        System.setProperty("pridelia.registry", "file:" + reg);
        try {
            // convertAirportDate moves dep from orig's offset to LAX's using the airport table:
            // JFK is -5 and LAX is -8, so 10:00 AM becomes 07:00 AM, added as a third value.
            RelationList out = run("PLAN a { INPUT: stream flights OUTPUT: stream local BODY {"
                    + " apply(flights, \"convertAirportDate('MM/dd/yyyy hh:mm a', dep, 'LAX', orig)\", \"lax\""
                    + " : local) } }", relation("flights", "orig char, dep char", "JFK|03/05/2004 10:00 AM"));
            assertEquals(List.of("JFK|03/05/2004 10:00 AM|03/05/2004 07:00 AM"), rows(out, "local"));
        } finally {
            System.clearProperty("pridelia.registry");
        }
    }

    /** A failing query ends the output empty (once: a second EOS left the plan waiting forever). */
    @Test
    void failingQueryEndsTheOutputOnce() throws Exception {
        // The query names a table that does not exist; the expected result is an empty rows
        // relation, which means dbquery still ends found so that project can end rows.
        RelationList out = run("PLAN f { INPUT: stream conn OUTPUT: stream rows BODY {"
                + " dbquery(\"select nope from nothing\", conn : found) project(found, \"nope\" : rows) } }", conn());
        assertEquals(List.of(), rows(out, "rows"));
    }

    /** Without a connection string querymulti runs nothing and still ends its output. */
    @Test
    void querymultiWithoutAConnectionEndsTheOutputEmpty() throws Exception {
        // The conn relation has no tuple at all, so there is no connection string.
        RelationList out = run("PLAN n { INPUT: stream conn, stream queries OUTPUT: stream many BODY {"
                + " dbquerymulti(queries, conn : many) } }",
                relation("conn", "value char"), relation("queries", "q char", "select name from staff"));
        assertEquals(List.of(), rows(out, "many"));
    }

    /** A driver that gives no SQL state is reported as a database error, not a NullPointerException. */
    @Test
    void connectionErrorWithoutSqlState() throws Exception {
        // The proxy driver claims only URLs starting with "jdbc:nostate:", and its connect throws
        // a SQLException that has a message but no SQL state; any other Driver method returns
        // null.
        Driver noState = (Driver) Proxy.newProxyInstance(Driver.class.getClassLoader(), new Class<?>[] {Driver.class},
                (proxy, m, args) -> {
                    switch (m.getName()) {
                    case "acceptsURL": return ((String) args[0]).startsWith("jdbc:nostate:");
                    case "connect": throw new SQLException("refused");
                    default: return null;
                    }
                });
        // Registering makes DriverManager hand the "jdbc:nostate:" URL to the proxy; deregistering
        // in finally keeps it away from later connections.
        DriverManager.registerDriver(noState);
        try {
            // The expected OperatorException must carry the driver's message "refused".
            OperatorException e = assertThrows(OperatorException.class,
                    () -> OUtil.getConnection("jdbc:nostate:x", "sa", "sa", ""));
            assertTrue(e.getMessage().contains("refused"), e.getMessage());
        } finally {
            DriverManager.deregisterDriver(noState);
        }
    }
}
