/*
 * The relational and control operators are tested through plan text loaded into one Pridelia
 * system held in a field, which later loads in the same test reuse. relations() writes data in the
 * RELATION text format to a file and loads it, run() wraps inputs, outputs and body into a plan
 * named t and executes it, and byName() turns each output into a list whose first entry is the
 * attribute list, followed by the tuple strings. stop() shuts the system down after each test and
 * clears the registry property set by some tests.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import pridelia.api.LoadedPlan;
import pridelia.api.Pridelia;
import pridelia.api.PrideliaException;
import pridelia.api.Relation;
import pridelia.api.RelationList;
import pridelia.api.Tuple;

/**
 * The relational and control operators, each group run through a compiled plan in the embedded
 * system, then the faults mended in them. Every test is bounded, so a hang fails it.
 */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class OperatorsTest {

    /**
     * The ages 31, 9 and 10 order differently as numbers and as text ("10" comes before "9" as
     * text), which the sort expectations depend on.
     */
    private static final String EMP = "RELATION emp (name char, age number, dept char)\n"
            + "ann|31|d1\nbob|9|d2\ncy|10|d1\n";

    @TempDir
    Path dir;

    private Pridelia pridelia;

    @AfterEach
    void stop() {
        // The system is shut down only if one was created; a test that shuts its own system down
        // sets the field to null first.
        if (pridelia != null) {
            pridelia.shutdown();
        }
        System.clearProperty("pridelia.registry");
    }

    private LoadedPlan load(String plan) throws Exception {
        // The system is created on first use and shared by every plan loaded afterwards until the
        // field is reset.
        if (pridelia == null) {
            pridelia = new Pridelia();
        }
        return pridelia.loadPlan(new StringReader(plan));
    }

    private RelationList relations(String data) throws Exception {
        // Each call overwrites the same file, so only the relations passed in the latest call are
        // loaded.
        Path file = dir.resolve("in.data");
        Files.writeString(file, data);
        RelationList rl = new RelationList();
        for (Relation r : Relation.loadFromFile(file.toString())) {
            rl.addRelation(r);
        }
        return rl;
    }

    /** Each output by its own name: its attributes first, then its rows (sorted unless kept). */
    private static Map<String, List<String>> byName(RelationList out, boolean keepOrder) {
        Map<String, List<String>> ret = new HashMap<>();
        for (int i = 0; i < out.size(); i++) {
            Relation r = out.getRelation(i);
            List<String> rows = new ArrayList<>();
            for (Object t : r.getTupleSet().toArray()) {
                rows.add(t.toString());
            }
            if (!keepOrder) {
                Collections.sort(rows);
            }
            // An output whose attribute list is null is recorded as an empty string, so an output
            // with no schema and no rows gives the list [""].
            rows.add(0, r.getAttrList() == null ? "" : r.getAttrList().toString());
            // Names carry a prefix ending in "_i" followed by digits and "_"; the regex removes
            // everything up to the last such part, so a name ending in "_i3_old" becomes "old".
            ret.put(r.getName().replaceFirst("^.*_i[0-9]+_", ""), rows);
        }
        return ret;
    }

    private Map<String, List<String>> run(String inputs, String outputs, String body, String data,
            boolean keepOrder) throws Exception {
        LoadedPlan plan = load("PLAN t { INPUT: " + inputs + " OUTPUT: " + outputs + " BODY { " + body
                + " } }");
        return byName(pridelia.executePlan(plan, relations(data)), keepOrder);
    }

    @Test
    void selectJoinAndMinusUseTheExpressionLanguage() throws Exception {
        // "old" keeps ann (31) and dee (100) but not bob, whose name is like 'b%'; "mix" keeps ann
        // and cy, since bob is over 31 and dee's dept is d3; "pairs" joins every emp tuple with
        // every dept tuple.
        Map<String, List<String>> out = run("stream emp, stream dept",
                "stream old, stream mix, stream staff, stream rest, stream pairs",
                "select(emp, \"age > '30' and not name like 'b%'\" : old)"
                        + " select(emp, \"(dept = 'd1' or dept <> 'd3') AND age <= 31\" : mix)"
                        + " join(old, dept, \"l.dept=r.dept\" : staff)"
                        + " minus(emp, old : rest)"
                        + " join(emp, dept, \"1=1\" : pairs)",
                "RELATION emp (name char, age number, dept char)\n"
                        + "ann|31|d1\nbob|45|d2\ncy|9|d1\ndee|100|d3\n"
                        + "RELATION dept (dept char, title char)\nd1|Sales\nd3|Lab\n",
                false);
        // 100 > 30 as numbers; 'bob' is like 'b%'.
        assertEquals(List.of("name char, age number, dept char", "ann|31|d1", "dee|100|d3"), out.get("old"));
        assertEquals(List.of("name char, age number, dept char", "ann|31|d1", "cy|9|d1"), out.get("mix"));
        assertEquals(List.of("name char, age number, dept char, title char", "ann|31|d1|Sales",
                "dee|100|d3|Lab"), out.get("staff"));
        assertEquals(List.of("name char, age number, dept char", "bob|45|d2", "cy|9|d1"), out.get("rest"));
        // The size counts the attribute line plus 4 × 2 joined rows.
        assertEquals(9, out.get("pairs").size());
    }

    @Test
    void sortOrderbyGroupbyAndAggregates() throws Exception {
        // Order is kept here because sort and orderby are checked on the order of their rows.
        Map<String, List<String>> out = run("stream emp", "stream s, stream o, stream g, stream a, stream a2",
                "sort(emp, \"+age\", \"rank\" : s) orderby(emp, \"-age\" : o)"
                        + " groupby(emp, \"dept, count(name) n, avg(age) m\" : g)"
                        + " aggregate(emp, \"count(name)\", \"all\", \"n\" : a)"
                        + " aggregate2(emp, \"my_max(age) top, avg(age) m\" : a2)",
                EMP, true);
        // sort ascending on age numbers rows 0, 1, 2 in a new rank attribute, whereas orderby with
        // "-age" gives descending order and adds nothing.
        assertEquals(List.of("name char, age number, dept char, rank number", "bob|9|d2|0", "cy|10|d1|1",
                "ann|31|d1|2"), out.get("s"));
        assertEquals(List.of("name char, age number, dept char", "ann|31|d1", "cy|10|d1", "bob|9|d2"),
                out.get("o"));
        List<String> g = out.get("g");
        // Only the rows after the attribute line are sorted, because groupby's group order is not
        // fixed.
        Collections.sort(g.subList(1, g.size()));
        // d1 holds ann 31 and cy 10, so the average is 20.5; d2 holds bob alone, giving 9.0.
        assertEquals(List.of("dept char, n number, m number", "d1|2|20.5", "d2|1|9.0"), g);
        assertEquals("all rel, n number", out.get("a").get(0));
        // aggregate's row starts with a relation value, so everything up to the last "|" is
        // stripped, leaving the count 3.
        assertEquals("3", out.get("a").get(1).replaceFirst("^.*\\|", ""));
        // my_max gives 31.0, and the average is (31 + 9 + 10) / 3 = 16.666666666666668.
        assertEquals(List.of("top number, m number", "31.0|16.666666666666668"), out.get("a2"));
    }

    @Test
    void applyCallsAFunctionOfFunctionsPerTuple() throws Exception {
        Map<String, List<String>> out = run("stream emp", "stream big, stream least",
                "apply(emp, \"upper(name)\", \"big\" : big)"
                        + " apply(emp, \"Functions.my_greater_than(age, '20')\", \"least\" : least)",
                EMP, false);
        assertEquals(List.of("name char, age number, dept char, big char", "ann|31|d1|ANN", "bob|9|d2|BOB",
                "cy|10|d1|CY"), out.get("big"));
        // my_greater_than returns the larger of age and 20 as a double: 31.0 for ann, 20.0 for bob
        // and cy.
        assertEquals(List.of("name char, age number, dept char, least number", "ann|31|d1|31.0",
                "bob|9|d2|20.0", "cy|10|d1|20.0"), out.get("least"));
    }

    @Test
    void packThenUnpackGivesTheTuplesBack() throws Exception {
        // pack gathers all tuples into one tuple whose grp attribute is a relation, and unpack
        // expands it back into the original tuples.
        Map<String, List<String>> out = run("stream emp", "stream p, stream u",
                "pack(emp, \"grp\" : p) unpack(p, \"grp\" : u)", EMP, false);
        // The two entries are the attribute line and the single packed tuple.
        assertEquals(2, out.get("p").size());
        assertEquals("grp rel", out.get("p").get(0));
        assertEquals(List.of("name char, age number, dept char", "ann|31|d1", "bob|9|d2", "cy|10|d1"),
                out.get("u"));
    }

    @Test
    void nullPassesOneOfTwoRelations() throws Exception {
        // Judging by the expectations, null passes its second input to its first output when its
        // first input is empty, and passes its third input to its second output when it is not.
        Map<String, List<String>> out = run("stream emp, stream dept", "stream whenEmpty, stream whenFull",
                "select(emp, \"age > 100\" : none)"
                        + " null(none, emp, dept : whenEmpty, unused1)"
                        + " null(emp, emp, dept : unused2, whenFull)",
                EMP + "RELATION dept (dept char)\nd1\n", false);
        assertEquals(List.of("name char, age number, dept char", "ann|31|d1", "bob|9|d2", "cy|10|d1"),
                out.get("whenEmpty"));
        assertEquals(List.of("dept char", "d1"), out.get("whenFull"));
    }

    /**
     * Each round joins the frontier with the edges, renames the destinations to node and computes
     * the nodes not yet known; if there are none, all goes to outdata, otherwise the plan calls
     * itself with the new nodes as frontier and the union as known.
     */
    private static final String REACH = "PLAN reach { INPUT: stream frontier, stream known, stream edge"
            + " OUTPUT: stream outdata BODY {"
            + " join(frontier, edge, \"l.node=r.src\" : step) project(step, \"dst\" : dst)"
            + " rename(dst, \"dst node\" : next) union(known, next : all) minus(all, known : newin)"
            + " null(newin, all, all : outdata, allnext) null(newin, edge, edge : edgedone, edgenext)"
            + " reach(newin, allnext, edgenext : outdata) } }";

    /**
     * A plan calling itself: each round runs in the next iteration of the transaction. Two rounds,
     * each in a new system whose transaction ids start again, as 001_prometheus runs its queries.
     */
    @Test
    void aRecursivePlanReachesEveryNodeInEachNewSystem() throws Exception {
        // The second edge set has a cycle back to a and an edge between x and y that cannot be
        // reached from a, so the expected nodes stop at e.
        String[] edges = { "a|b\nb|c\n", "a|b\nb|c\nc|a\nc|d\nd|e\nx|y\n" };
        List<List<String>> expected = List.of(List.of("node char", "a", "b", "c"),
                List.of("node char", "a", "b", "c", "d", "e"));
        for (int round = 0; round < 2; round++) {
            LoadedPlan plan = load(REACH);
            RelationList out = pridelia.executePlan(plan, relations("RELATION frontier (node char)\na\n"
                    + "RELATION known (node char)\na\nRELATION edge (src char, dst char)\n" + edges[round]));
            assertEquals(expected.get(round), byName(out, false).get("outdata"));
            // The system is shut down and the field cleared, so the next round's load creates a
            // new system.
            pridelia.shutdown();
            pridelia = null;
        }
    }

    /**
     * A hint seen in an earlier run brings that run's answers at once as guesses; confirm holds
     * each guess until the matching answer (3 s late here) confirms it.
     */
    @Test
    void specGuessesAndConfirmReleasesConfirmedGuesses() throws Exception {
        Path reg = dir.resolve("spec.properties");
        // This registry setting turns on speculative execution for the system.
        Files.writeString(reg, "/system/executor/spec_exec/active=true\n");
        System.setProperty("pridelia.registry", "file:" + reg);
        LoadedPlan plan = load("PLAN sp { INPUT: stream req, stream ans OUTPUT: stream out BODY {"
                + " slow(ans : late) spec(req, late : guess, conf) confirm(guess, (conf) : out) } }");
        RelationList in = relations("RELATION req (city char)\nYork\n"
                + "RELATION ans (name char, city char)\nbob|York\n");
        // The same plan runs twice on the same input, so the second run meets the req hint already
        // seen in the first run.
        for (int run = 0; run < 2; run++) {
            Object[] out = pridelia.executePlan(plan, in).getRelation(0).getTupleSet().toArray();
            assertEquals(1, out.length);
            assertEquals("bob|York", out[0].toString());
            // The first run forwards the answer itself, the second the confirmed guess.
            assertEquals(run == 1, ((Tuple) out[0]).isSpeculative());
        }
    }

    // ---- faults

    @Test
    void aggregateOverAnEmptyRelationEndsWithNoTuple() throws Exception {
        Map<String, List<String>> out = run("stream emp", "stream a",
                "select(emp, \"age > 100\" : none) aggregate(none, \"count(name)\", \"all\", \"n\" : a)",
                EMP, false);
        // With no input tuples, aggregate emits no row and its output has no attribute list,
        // giving the single empty entry.
        assertEquals(List.of(""), out.get("a"));
    }

    @Test
    void renameGivesOneValueToEachOfSeveralNewNames() throws Exception {
        Map<String, List<String>> out = run("stream emp", "stream r",
                "rename(emp, \"name first, name second\" : r)", EMP, false);
        // Each "old new" pair copies name into a new attribute, so name appears twice as first and
        // second.
        assertEquals(List.of("first char, second char, age number, dept char", "ann|ann|31|d1", "bob|bob|9|d2",
                "cy|cy|10|d1"), out.get("r"));
    }

    @Test
    void indexYreLeavesTheSharedInputAlone() throws Exception {
        Map<String, List<String>> out = run("stream emp", "stream ix, stream same",
                "index_yre(emp : ix) union(emp, emp : same)", EMP, false);
        // index_yre adds an income attribute, while the union reading the same emp input shows its
        // tuples still without that attribute.
        assertEquals(List.of("name char, age number, dept char, income char", "ann|31|d1|10000",
                "bob|9|d2|10000", "cy|10|d1|10000"), out.get("ix"));
        assertEquals(List.of("name char, age number, dept char", "ann|31|d1", "bob|9|d2", "cy|10|d1"),
                out.get("same"));
    }

    /** A new attribute name sort cannot use ends the output empty; the plan waited forever. */
    @Test
    void sortWithAnUnusableNewAttributeEndsItsOutput() throws Exception {
        // "my rank" is not a usable attribute name, and the output must still end, with no
        // attribute list and no rows.
        Map<String, List<String>> out = run("stream emp", "stream s",
                "sort(emp, \"+age\", \"my rank\" : s)", EMP, true);
        assertEquals(List.of(""), out.get("s"));
    }

    /** Numbers, blanks and words in one column sort the same from every input order. */
    @Test
    void sortOrdersMixedNumbersAndTextTheSameFromEveryOrder() throws Exception {
        // Every permutation of the four values is built by inserting each value at every position
        // of each shorter order: 1, 2, 6, then 24 orders.
        List<List<String>> orders = new ArrayList<>();
        orders.add(new ArrayList<>());
        for (String v : List.of("10", "2a", "9", " ")) {
            List<List<String>> longer = new ArrayList<>();
            for (List<String> o : orders) {
                for (int i = 0; i <= o.size(); i++) {
                    List<String> n = new ArrayList<>(o);
                    n.add(i, v);
                    longer.add(n);
                }
            }
            orders = longer;
        }
        for (List<String> order : orders) {
            List<Tuple> tuples = new ArrayList<>();
            for (String v : order) {
                tuples.add(new Tuple("v char", v));
            }
            tuples.sort(new TupleSortComparator("+v"));
            List<String> sorted = new ArrayList<>();
            for (Tuple t : tuples) {
                sorted.add(t.getValue("v").toString());
            }
            // The blank comes first, then the numbers in numeric order (9 before 10), then the
            // text "2a", whatever the starting order.
            assertEquals(List.of(" ", "9", "10", "2a"), sorted, "from " + order);
        }
    }

    @Test
    void groupbyKeepsGroupsWhoseJoinedValuesAreEqual() throws Exception {
        Map<String, List<String>> out = run("stream emp", "stream g",
                "groupby(emp, \"first, last, count(age) n\" : g)",
                "RELATION emp (first char, last char, age number)\na|bc|1\nab|c|2\n", false);
        // Both rows join to "abc", yet they must stay separate groups, each with a count of 1.
        assertEquals(List.of("first char, last char, n number", "ab|c|1", "a|bc|1"), out.get("g"));
    }

    @Test
    void groupbyWithAFailingFunctionFailsThePlan() throws Exception {
        PrideliaException e = assertThrows(PrideliaException.class, () -> run("stream emp", "stream g",
                "groupby(emp, \"dept, nosuch(age) n\" : g)", EMP, false));
        // An unknown function inside groupby fails the whole plan, and the message must name it.
        assertTrue(e.getMessage().contains("nosuch"), e.getMessage());
    }

    @Test
    void packWithoutANameEndsItsOutputEmpty() throws Exception {
        Map<String, List<String>> out = run("stream emp, stream nm", "stream p", "pack(emp, nm : p)",
                EMP + "RELATION nm (value char)\n", false);
        // nm has no tuple, so pack has no name, and its output holds only the attribute line and
        // no rows.
        assertEquals(1, out.get("p").size());
    }

    @Test
    void avgDividesAsADoubleAndTakesAnEmptyList() {
        // 3 and 4 average to 3.5, so the division is not an integer one; an empty list gives 0.0
        // instead of failing.
        assertEquals(3.5, Functions.avg(new ArrayList<>(List.of("3", "4"))));
        assertEquals(0.0, Functions.avg(new ArrayList<>()));
    }

    @Test
    void sortComparatorsWithOtherKeysDiffer() {
        // Comparators are equal when they sort by the same key and differ when the keys differ.
        assertEquals(new TupleSortComparator("+a"), new TupleSortComparator("+a"));
        assertEquals(false, new TupleSortComparator("+a").equals(new TupleSortComparator("+b")));
    }
}
