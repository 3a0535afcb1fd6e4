/*
 * Drives the Pridelia facade: load plan text, execute it on relations from examples/staff.data,
 * and shut it down. Each test makes its own Pridelia. stop shuts it down and clears the
 * pridelia.registry property that one test sets, so no test inherits another's system or registry.
 * The tests cover a plan run twice in one JVM, an operator error surfacing with its message,
 * registry lookup by plan name and by operator name, a subplan supplied with the plan, and
 * exceptions kept on a plan under no transaction.
 */
package pridelia.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import pridelia.executor.pool.PoolLoadedPlan;

/** The embedding facade, as 001_prometheus uses it, and the executor faults it runs into. */
@Timeout(value = 30, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class PrideliaTest {

    /**
     * Unions the two inputs, projects to name and city, then keeps distinct rows on both columns.
     */
    private static final String STAFF =
            "PLAN staff { INPUT: stream north, stream south OUTPUT: stream people BODY {"
            + " union(north, south : both) project(both, \"name,city\" : named)"
            + " distinct(named, \"name,city\" : people) } }";

    private Pridelia pridelia;

    @AfterEach
    void stop() {
        if (pridelia != null) {
            pridelia.shutdown();
        }
        // Only the registry test sets this property; clearing it stops a later Pridelia from
        // reading that file.
        System.clearProperty("pridelia.registry");
    }

    /** The relations of the example data file, or those of them that are named. */
    private static RelationList input(String... names) throws Exception {
        RelationList rl = new RelationList();
        // The path is relative to the working directory the tests run in.
        for (Relation r : Relation.loadFromFile("examples/staff.data")) {
            if (names.length == 0 || List.of(names).contains(r.getName())) {
                rl.addRelation(r);
            }
        }
        return rl;
    }

    /**
     * Rows as Tuple.toString gives them, sorted so that tuple set order does not matter.
     */
    private static List<String> rows(Relation r) {
        List<String> ret = new ArrayList<>();
        for (Object t : r.getTupleSet().toArray()) {
            ret.add(t.toString());
        }
        Collections.sort(ret);
        return ret;
    }

    @Test
    void runsAPlanTwiceInOneJvm() throws Exception {
        // The second round checks that a fresh Pridelia works after the first one has fully shut
        // down.
        for (int round = 0; round < 2; round++) {
            pridelia = new Pridelia();
            LoadedPlan plan = pridelia.loadPlan(new StringReader(STAFF));
            RelationList out = pridelia.executePlan(plan, input());
            plan.shutdown();
            pridelia.shutdown();
            // Set to null so that stop does not shut it down a second time.
            pridelia = null;
            assertEquals(1, out.size());
            // Only the _people ending of the output relation's name is checked.
            assertTrue(out.getRelation(0).getName().endsWith("_people"), out.getRelation(0).getName());
            assertEquals(List.of("Ada|Leeds", "Bob|York", "Cy|Bath"), rows(out.getRelation(0)));
        }
    }

    @Test
    void operatorFailureIsReportedWithItsCause() throws Exception {
        pridelia = new Pridelia();
        LoadedPlan plan = pridelia.loadPlan(new StringReader(
                "PLAN bad { INPUT: stream north OUTPUT: stream out BODY {"
                + " rename(north, \"name,person\" : out) } }"));
        // rename expects old_name new_name pairs. A comma-separated pair fails at run time, and
        // executePlan throws with the operator's message.
        PrideliaException e = assertThrows(PrideliaException.class,
                () -> pridelia.executePlan(plan, input("north")));
        assertTrue(e.getMessage().contains("attributes have to be old_name new_name"), e.getMessage());
        plan.shutdown();
    }

    @Test
    void operatorsFindRegistryKeysByPlanAndOperatorName(@TempDir Path dir) throws Exception {
        Path reg = dir.resolve("reg.properties");
        // One key has the form //plan/operators/key and the other //operators/operator/key, so one
        // is found by plan name and one by operator name.
        Files.writeString(reg, "//probeplan/operators/greeting=hello\n"
                + "//operators/probe/farewell=bye\n");
        // A file: URL pointing at this registry, set before the Pridelia is made.
        System.setProperty("pridelia.registry", "file:" + reg);
        pridelia = new Pridelia();
        LoadedPlan plan = pridelia.loadPlan(new StringReader(
                "PLAN probeplan { OUTPUT: stream out BODY { probe(\"greeting|farewell|other\" : out) } }"));
        RelationList out = pridelia.executePlan(plan, new RelationList());
        plan.shutdown();
        // probe puts out key|value for each name. greeting comes from the plan key, farewell from
        // the operator key, and other, found in neither, gives none.
        assertEquals(List.of("farewell|bye", "greeting|hello", "other|none"), rows(out.getRelation(0)));
    }

    @Test
    void subplanSuppliedWithThePlanIsInlined() throws Exception {
        pridelia = new Pridelia();
        // The two plans are compiled separately; main calls suppliednames as if it were an
        // operator.
        PlanDesc main = PrideliaSystem.getCompiler().compileText(
                "PLAN supplied { INPUT: stream north OUTPUT: stream names BODY {"
                + " suppliednames(north : names) } }");
        PlanDesc sub = PrideliaSystem.getCompiler().compileText(
                "PLAN suppliednames { INPUT: stream rel OUTPUT: stream out BODY {"
                + " project(rel, \"name\" : out) } }");
        Executor exe = PrideliaSystem.getExecutor();
        // Passing the subplan to makeImage lets that call resolve to it, so the output is the
        // projection of north to name.
        LoadedPlan plan = exe.loadPlan(exe.makeImage(main, new PlanDesc[] { sub }));
        RelationList out = pridelia.executePlan(plan, input("north"));
        plan.shutdown();
        assertEquals(List.of("Ada", "Bob"), rows(out.getRelation(0)));
    }

    @Test
    void planShutsDownWithoutASessionAndKeepsErrorsOfNoTransaction() throws Exception {
        pridelia = new Pridelia();
        LoadedPlan plan = pridelia.loadPlan(new StringReader(STAFF));
        // null stands for no transaction, and the exception added under it is read back as the
        // same object.
        PrideliaException e = new PrideliaException("cleanup failed");
        ((PoolLoadedPlan) plan).addException(null, e);
        assertSame(e, plan.getRuntimeExceptions(null).get(0));
        // shutdown has to work even though no session ran the plan.
        plan.shutdown();
    }
}
