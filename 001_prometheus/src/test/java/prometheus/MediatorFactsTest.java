/*
 * Runs Mediator end to end over domains whose data are facts, and checks the printed XML rows, the
 * dot graph and the size estimates. The runs start through main with command-line flags, through
 * doQuery, or through parseQuery. Mediator's option flags are static fields shared by every run in
 * the JVM, so each test begins with resetFlags clearing them. run swaps System.out for a buffer
 * for the length of one main call and returns the captured text. Domain and query files are
 * written to a per-test temporary directory by file, except the examples folder, which is read
 * relative to the working directory.
 */
package prometheus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import prometheus.cost_estimation.StatisticsInfo;
import prometheus.graph.Graph;
import prometheus.graph.JoinNode;
import prometheus.graph.ProjectNode;

/**
 * Mediator's runs over facts, as its main starts them.
 */
@Timeout(60)
class MediatorFactsTest {

    /**
     * Expected XML of query q holding one string row n=ann; tests look for it as a substring
     * because the output holds other text around it.
     */
    static final String ROWS_OF_ANN = "<q>\n\t<row>\n\t\t<n type=\"string\">ann</n>\n\t</row>\n</q>\n";

    @TempDir
    Path dir;

    @BeforeEach
    void resetFlags() {
        // Without this reset, a test that passes -o, -b or -g would leave those static flags set
        // for whichever test runs next.
        Mediator.OPTIMIZE = false;
        Mediator.GENERATEDOMS = false;
        Mediator.SHOWDOTTYGRAPH = false;
        Mediator.EXPLANATION = false;
        Mediator.TIMELINE_LOGGING = false;
        Mediator.NO_PLAN_DELETE = false;
    }

    /** Runs Mediator.main and returns what it prints. */
    static String run(String... args) {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The restore in the finally block keeps System.out redirected only for this call, even
        // when main throws.
        System.setOut(new PrintStream(out, true));
        try {
            Mediator.main(args);
        } finally {
            System.setOut(old);
        }
        // Decodes the captured bytes with the platform default charset, the same one the
        // PrintStream used to encode them.
        return out.toString();
    }

    Path file(String name, String text) throws Exception {
        // Files.writeString creates or truncates, so reusing a name within one test overwrites the
        // earlier file.
        return Files.writeString(dir.resolve(name), text);
    }

    @Test
    void factsOnlyQueryPrintsTheRowsOfAnn() {
        String out = run("-d", "examples/domain.txt", "-q", "examples/query.txt");
        // The rows of q must appear wrapped directly in the result element.
        assertTrue(out.contains("<result>\n" + ROWS_OF_ANN + "</result>"), out);
    }

    @Test
    void optimizedWithDomsAndGraphGivesTheSameRowsAndADotGraph() {
        // The optimized plan must still give ann's row, and the dot text must start with the root
        // project node for q and include a fact node for emp.
        String out = run("-d", "examples/domain.txt", "-q", "examples/query.txt", "-o", "-b", "-g");
        assertTrue(out.contains(ROWS_OF_ANN), out);
        assertTrue(out.contains("digraph g {\nnode1 [ label=\"ProjectNode q__"), out);
        assertTrue(out.contains("[ label=\"FactNode emp__"), out);
    }

    /**
     * A recursive rule runs to its fixpoint (minus, and the plan calling itself); a rule whose
     * name starts with the recursive one's (ancestor, anc) is not taken into the recursion.
     */
    @Test
    void recursiveRuleOverFactsGivesTheClosure() throws Exception {
        // anc is the transitive closure of par, and ancestor keeps only pairs ending in "c". With
        // par a→b and b→c, anc holds (a,b), (b,c) and (a,c).
        Path d = file("anc.txt", "Rules:\nanc(x,y):-par(x,y)\nanc(x,y):-par(x,z)^anc(z,y)\n"
                + "ancestor(x,y):-anc(x,y)^(y=\"c\")\nFacts:\npar(\"a\",\"b\")\npar(\"b\",\"c\")\n");
        String out = run("-d", d.toString(), "-q", file("q.txt", "q(x,y):-anc(x,y)\n").toString());
        // The three closure pairs, each matched as the x and y elements of one row.
        for (String row : new String[] { "a</x>\n\t\t<y type=\"string\">b", "b</x>\n\t\t<y type=\"string\">c",
                "a</x>\n\t\t<y type=\"string\">c" })
            assertTrue(out.contains("<x type=\"string\">" + row + "</y>"), out);

        // Through ancestor only (a,c) and (b,c) remain, so no row may have y = b.
        out = run("-d", d.toString(), "-q", file("q2.txt", "q(x,y):-ancestor(x,y)\n").toString());
        assertTrue(out.contains("<x type=\"string\">a</x>\n\t\t<y type=\"string\">c</y>"), out);
        assertTrue(out.contains("<x type=\"string\">b</x>\n\t\t<y type=\"string\">c</y>"), out);
        assertFalse(out.contains("<y type=\"string\">b</y>"), out);

        // two recursive predicates whose names share the part before "_" keep their own plans
        Path d2 = file("up.txt", "Rules:\nup_a(x,y):-par(x,y)\nup_a(x,y):-par(x,z)^up_a(z,y)\n"
                + "up_b(x,y):-par(y,x)\nup_b(x,y):-par(z,x)^up_b(z,y)\nFacts:\npar(\"a\",\"b\")\npar(\"b\",\"c\")\n");
        // up_b(x,y) holds when y reaches x, so up_b(y,x) holds exactly where up_a(x,y) does. The
        // join must return the whole closure, including (a,c), which needs both recursions to
        // reach their own fixpoints.
        out = run("-d", d2.toString(), "-q", file("q3.txt", "q(x,y):-up_a(x,y)^up_b(y,x)\n").toString());
        assertTrue(out.contains("<x type=\"string\">a</x>\n\t\t<y type=\"string\">c</y>"), out);
    }

    /** doQuery turns -o on, which leaves a join over a recursive call unpruned; a constant may be its argument. */
    @Test
    void doQueryOnARecursiveRuleGivesTheClosure() throws Exception {
        // Chain a→b→c→d: the closure from a is b, c and d.
        String d = file("anc.txt", "Rules:\nanc(x,y):-par(x,y)\nanc(x,y):-par(x,z)^anc(z,y)\n"
                + "Facts:\npar(\"a\",\"b\")\npar(\"b\",\"c\")\npar(\"c\",\"d\")\n").toString();
        // The same question asked once with a selection on x and once with the constant as anc's
        // first argument.
        for (String q : new String[] { "q(y):-anc(x,y)^(x=\"a\")", "q(y):-anc(\"a\",y)" }) {
            String out = Mediator.doQuery(d, q);
            assertTrue(out.contains(">b<") && out.contains(">c<") && out.contains(">d<"), out);
        }
    }

    /** A > selection compares numbers (apply of calo_functions.MyFunctions.toNumber), not text. */
    @Test
    void greaterThanSelectionComparesNumbers() throws Exception {
        // Ages are quoted strings. As text, "120" sorts below "30" and "9" above it, so only a
        // numeric comparison gives ann and cem.
        Path d = file("age.txt", "Facts:\nage(\"ann\",\"31\")\nage(\"bob\",\"9\")\nage(\"cem\",\"120\")\n");
        String out = run("-d", d.toString(), "-q", file("q.txt", "q(n):-age(n,a)^(a>\"30\")\n").toString());
        assertTrue(out.contains(">ann<") && out.contains(">cem<"), out);
        assertFalse(out.contains(">bob<"), out);
    }

    /** The statistics file is parsed, and a source's size estimate comes from its entry. */
    @Test
    void statisticsAreParsedAndUsedBySourceEstimates() throws Exception {
        String domain = "SourceSchemas:\nemp(name string f, dept string f)\nRules:\nemployee(n,d):-emp(n,d)\n";
        // emp's statistics: a distinct-value entry per attribute, then a list whose last number,
        // 40, the test expects as the tuple count.
        String stats = "SourceStatistics:\nemp(name string distinct \"2|1|1\", dept string distinct \"2\") (1, 2, 3, 40)\n";
        // The third argument is empty and the fourth is the statistics text. The call also fills
        // the static Mediator.sizeEstimation map, keyed by source name.
        Graph g = Mediator.parseQuery(domain, "q(n,d):-employee(n,d)", "", stats);

        StatisticsInfo emp = (StatisticsInfo) Mediator.sizeEstimation.get("emp");
        assertEquals(40, emp.nrTuples);
        assertEquals(4, emp.getStats("name").distinct);
        // Parsing the statistics must create no entry named features.
        assertFalse(Mediator.sizeEstimation.containsKey("features"));
        // The estimate for the whole plan is expected to be 4 tuples, not emp's 40.
        assertEquals(4, g.evaluateSizeCost().nrTuples);
    }

    static final String EMP_DEPT = "SourceSchemas:\nemp(name string f, dept string f)\ndept(dname string f, city string f)\n";
    /**
     * Each source is given 3 tuples.
     */
    static final String EMP_DEPT_STATS = "SourceStatistics:\nemp(name string distinct \"3\", dept string distinct \"2|1\") (1, 2, 3, 3)\n"
            + "dept(dname string distinct \"2|2\", city string distinct \"2\") (1, 2, 3, 3)\n";

    /** An equality join whose attribute has more distinct values than its input has tuples. */
    @Test
    void joinSizeEstimateWithMoreDistinctValuesThanTuples() throws Exception {
        Graph g = Mediator.parseQuery(EMP_DEPT, "q(n,c):-emp(n,d)^dept(d,c)", "", EMP_DEPT_STATS);
        int tuples = g.evaluateSizeCost().nrTuples;
        // 9 is the 3 × 3 cross product of the two inputs; the estimate must fall between 1 and
        // that.
        assertTrue(tuples >= 1 && tuples <= 9, "" + tuples);
    }

    /** A join without shared attributes (1=1) is estimated as the cross product of its inputs. */
    @Test
    void crossProductSizeEstimateIsTheProductOfItsInputs() throws Exception {
        // emp's d and dept's e are different variables, so the join shares no attribute.
        Graph g = Mediator.parseQuery(EMP_DEPT, "q(n,c):-emp(n,d)^dept(e,c)", "", EMP_DEPT_STATS);
        // The plan's root is a project whose child is the join.
        JoinNode join = (JoinNode) ((ProjectNode) g.getFirstNode()).child;
        assertEquals("1=1", join.joinCondition);
        g.evaluateSizeCost();
        // The join's tuple estimate must equal the product of its two children's estimates.
        assertEquals(join.child1.getStats().nrTuples * join.child2.getStats().nrTuples, join.getStats().nrTuples);
    }
}
