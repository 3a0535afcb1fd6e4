/*
 * Checks the oaacall operator of Pridelia plans and a Mediator query over an OAA source. Answers
 * come from a facts file named by the oaa.facts system property. The first test compiles a
 * two-step plan by hand, feeds it one input tuple and compares sorted rows. The second runs
 * Mediator from properties over the examples/oaa files. stop shuts down any Pridelia instance and
 * clears the property after each test, so neither carries into the next.
 */
package prometheus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import pridelia.api.LoadedPlan;
import pridelia.api.Pridelia;
import pridelia.api.Relation;
import pridelia.api.RelationList;
import pridelia.api.Tuple;

/** OAA sources: oaacall answered from the stand-in's facts file. */
@Timeout(value = 30, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class OaaSourceTest {

    @TempDir
    Path dir;

    /**
     * Set only by tests that create an engine, so stop knows what to shut down.
     */
    private Pridelia pridelia;

    @AfterEach
    void stop() {
        // Null when the test never built an engine, as in the Mediator test.
        if (pridelia != null) {
            pridelia.shutdown();
        }
        System.clearProperty("oaa.facts");
    }

    private void facts(String... lines) throws Exception {
        Path f = dir.resolve("facts.txt");
        Files.write(f, List.of(lines));
        // Writes one fact per line and points the property at the file.
        System.setProperty("oaa.facts", f.toString());
    }

    private static List<String> rows(Relation r) {
        List<String> ret = new ArrayList<>();
        for (Object t : r.getTupleSet().toArray()) {
            ret.add(t.toString());
        }
        // Sorting the tuples' string forms makes the comparison independent of the tuple set's
        // iteration order.
        Collections.sort(ret);
        return ret;
    }

    @Test
    void oaacallInACompiledPlanTurnsEachTupleIntoAGoalAndTheAnswersIntoTuples() throws Exception {
        // Three flight facts, one with a single-quoted origin atom; only the two leaving LAX match
        // the input below.
        facts("flight(\"LAX\",\"JFK\",320)", "flight(\"SFO\",\"JFK\",330)", "flight('LAX',\"SFO\",75)");
        pridelia = new Pridelia();
        // project copies indata into result with three attributes, and oaacall asks the goal
        // flight for each tuple of result, writing answers to outdata.
        LoadedPlan plan = pridelia.loadPlan(new StringReader(
                "PLAN flights { INPUT: stream indata OUTPUT: stream outdata BODY {"
                + " project(indata, \"origin, dest, minutes\" : result)"
                + " oaacall(\"flight\", result : outdata) } }"));
        Relation in = new Relation("indata", "origin char, dest char, minutes number");
        // Only origin is given; the null dest and minutes become free variables in the goal.
        in.addTuple(new Tuple(in.getAttrList(), "LAX|null|null"));
        RelationList rl = new RelationList();
        rl.addRelation(in);
        RelationList out = pridelia.executePlan(plan, rl);
        // The loaded plan is shut down once its output is in hand.
        plan.shutdown();
        // the bound origin is a constant, the free attributes are variables; quoted atoms lose
        // their quotes and integers stay numbers
        assertEquals(List.of("LAX|JFK|320", "LAX|SFO|75"), rows(out.getRelation(0)));
        Tuple first = (Tuple) out.getRelation(0).getTupleSet().iterator().next();
        // The minutes value of an answer must be an Integer, not a String.
        assertEquals(Integer.class, first.getValueAtPosition(2).getClass());
    }

    @Test
    void mediatorAnswersAQueryOverAnOaaSourceJoinedWithFacts() throws Exception {
        System.setProperty("oaa.facts", "examples/oaa/facts.txt");
        Properties props = new Properties();
        props.setProperty("domainFile", "examples/oaa/domain.txt");
        props.setProperty("queryFile", "examples/oaa/query.txt");
        // Stripping all whitespace also joins "c type" into "ctype", which is why the expected
        // text reads that way.
        String xml = Mediator.doQueryFromProperties(props).replaceAll("\\s", "");
        assertTrue(xml.contains("<row><ctype=\"string\">NewYork</c><mtype=\"number\">320</m></row>"), xml);
        assertTrue(xml.contains("<row><ctype=\"string\">SanFrancisco</c><mtype=\"number\">75</m></row>"), xml);
        // Splitting on "<row>" gives one more part than there are rows, so exactly two rows are
        // expected.
        assertEquals(2, xml.split("<row>").length - 1, xml);
    }
}
