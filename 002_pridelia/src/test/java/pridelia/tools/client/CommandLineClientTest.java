/*
 * Starts the client in a separate JVM with the test's own class path, inside a per-test temporary
 * directory. That directory holds copied example files or plans written on the spot, and the test
 * checks the relation blocks the client prints. run builds the command, optionally writes a
 * registry properties file and names it in a system property, then waits at most 30 seconds. It
 * fails on a hang or a nonzero exit. tuples then picks one relation block out of the captured text
 * and returns its rows sorted.
 */
package pridelia.tools.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the command-line client as its own program on the shipped examples and on small plans,
 * and reads what it prints. Every run is bounded, so a hang fails the test.
 */
@Timeout(value = 120, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class CommandLineClientTest {

    @TempDir
    Path dir;

    /** Copies example files into the working directory of the run. */
    private void copyExamples(String... names) throws Exception {
        for (String n : names) {
            // The source path is relative to the test JVM's working directory, so the tests expect
            // an examples folder there.
            Files.copy(Path.of("examples", n), dir.resolve(n));
        }
    }

    private String run(String registry, String... args) throws Exception {
        List<String> cmd = new ArrayList<>();
        // Uses the launcher of the running JVM and its class path, so the child sees the same
        // classes and libraries.
        cmd.add(Path.of(System.getProperty("java.home"), "bin", "java").toString());
        cmd.add("-cp");
        cmd.add(System.getProperty("java.class.path"));
        if (registry != null) {
            Path reg = dir.resolve("test.properties");
            Files.writeString(reg, registry);
            // The registry is only written and passed when a test supplies one; otherwise the
            // client runs with no registry property.
            cmd.add("-Dpridelia.registry=file:" + reg);
        }
        cmd.add("pridelia.tools.client.CommandLineClient");
        Collections.addAll(cmd, args);
        File out = dir.resolve("out.txt").toFile();
        // Standard error goes into the same file so failure messages show everything printed;
        // writing to a file instead of a pipe also keeps the child from blocking on a full pipe.
        Process p = new ProcessBuilder(cmd).directory(dir.toFile())
                .redirectErrorStream(true).redirectOutput(out).start();
        if (!p.waitFor(30, TimeUnit.SECONDS)) {
            // The child is killed first so it does not outlive the failed test.
            p.destroyForcibly();
            fail("client hangs; it printed:\n" + Files.readString(out.toPath()));
        }
        String text = Files.readString(out.toPath());
        // The captured output is the assertion message, so a nonzero exit shows what the client
        // printed.
        assertEquals(0, p.exitValue(), text);
        return text;
    }

    /** The sorted tuple lines of the n-th block printed for the relation. */
    private static List<String> tuples(String out, String relation, int n) {
        // Splitting on an optional carriage return handles both line-ending styles.
        String[] lines = out.split("\r?\n");
        int seen = 0;
        for (int i = 0; i < lines.length; i++) {
            // seen++ compares before it increments, so n = 0 selects the first block for the
            // relation and n = 1 the second; only exact header lines count.
            if (lines[i].equals("RELATION: " + relation) && seen++ == n) {
                List<String> ret = new ArrayList<>();
                // Rows start three lines below the header, after the attrs line and one more line,
                // and stop at a dashed line or the end of the text.
                for (int j = i + 3; j < lines.length && !lines[j].startsWith("-----"); j++) {
                    ret.add(lines[j]);
                }
                // Rows are sorted so the comparison does not depend on the order the client prints
                // them; expected lists are written sorted.
                Collections.sort(ret);
                return ret;
            }
        }
        fail("no block " + n + " for relation " + relation + " in:\n" + out);
        // fail always throws, so this return is never reached; it exists only because every path
        // must return a value.
        return null;
    }

    @Test
    void runsExamplePlanOnItsDataFile() throws Exception {
        copyExamples("staff.plan", "staff.data");
        // No data file argument is given, yet the three staff rows must appear.
        String out = run(null, "staff");
        assertTrue(out.contains("RELATION: staff_i1_people\n   attrs: person char, city char"), out);
        assertEquals(List.of("Ada|Leeds", "Bob|York", "Cy|Bath"), tuples(out, "staff_i1_people", 0));
    }

    @Test
    void runsSubplanNamedLikeAnOperator() throws Exception {
        copyExamples("crew.plan", "onlynames.plan", "staff.data");
        String out = run(null, "crew", "staff.data");
        assertEquals(List.of("Ada", "Bob"), tuples(out, "crew_i1_northNames", 0));
        assertEquals(List.of("Bob", "Cy"), tuples(out, "crew_i1_southNames", 0));
    }

    @Test
    void waitAnyFiresOnAnEnableSignal() throws Exception {
        copyExamples("gate.plan", "staff.data");
        String out = run(null, "gate", "staff.data");
        assertEquals(List.of("Ada", "Bob", "Cy"), tuples(out, "gate_i1_names", 0));
    }

    @Test
    void savedImageIsWrittenAndThenRunWithoutThePlanFile() throws Exception {
        copyExamples("staff.plan", "staff.data");
        // With use-image set, the first run must leave staff.pobj behind; the second run succeeds
        // after the plan is deleted, so it has to run from that image.
        String reg = "/system/tools/client/use-image=true\n";
        run(reg, "staff");
        assertTrue(Files.exists(dir.resolve("staff.pobj")));
        Files.delete(dir.resolve("staff.plan"));
        String out = run(reg, "staff");
        assertEquals(List.of("Ada|Leeds", "Bob|York", "Cy|Bath"), tuples(out, "staff_i1_people", 0));
    }

    @Test
    void repeatCountRunsThePlanThatOften() throws Exception {
        copyExamples("staff.plan", "staff.data");
        // The trailing "2" runs the plan twice, so there must be two blocks; two headers split the
        // text into three pieces.
        String out = run(null, "staff", "staff.data", "2");
        List<String> expected = List.of("Ada|Leeds", "Bob|York", "Cy|Bath");
        assertEquals(expected, tuples(out, "staff_i1_people", 0));
        assertEquals(expected, tuples(out, "staff_i1_people", 1));
        assertEquals(3, out.split("RELATION: staff_i1_people").length, out);
    }

    @Test
    void bufferedOutputStillPrintsTheStatsOfEachRun() throws Exception {
        copyExamples("staff.plan", "staff.data");
        // Output is buffered (asap=false) but stats are on, so each of the two runs must still
        // print both stats sections: three pieces per split.
        String out = run("/system/tools/client/output/asap=false\n/system/tools/client/output/stats=true\n",
                "staff", "staff.data", "2");
        assertEquals(3, out.split("RUNTIME STATS: ").length, out);
        assertEquals(3, out.split("INDIVIDUAL OPERATOR STATS: ").length, out);
    }

    @Test
    void smallObjectPoolsGrowWhileThePlanRuns() throws Exception {
        copyExamples("staff.plan", "staff.data");
        // num_ops=1 makes that pool tiny, so it has to grow for the plan to finish with all three
        // rows.
        String out = run("/system/executor/pool/memory/pool_sizes/num_ops=1\n", "staff");
        assertEquals(List.of("Ada|Leeds", "Bob|York", "Cy|Bath"), tuples(out, "staff_i1_people", 0));
    }

    @Test
    void inputWithNoRelationInTheDataFileEnds() throws Exception {
        copyExamples("staff.plan");
        // The data file holds only relation north; an input of the plan that has no relation in
        // the file must not stop the run from ending.
        Files.writeString(dir.resolve("north.data"), "RELATION north (name char, city char)\nAda|Leeds\n");
        String out = run(null, "staff", "north.data");
        assertEquals(List.of("Ada|Leeds"), tuples(out, "staff_i1_people", 0));
    }

    @Test
    void operatorConsumingOneVariableTwiceEnds() throws Exception {
        Files.writeString(dir.resolve("twice.plan"),
                "PLAN twice { INPUT: stream a OUTPUT: stream b BODY { union(a, a : b) } }\n");
        Files.writeString(dir.resolve("twice.data"), "RELATION a (x char)\n1\n2\n");
        String out = run(null, "twice");
        assertEquals(List.of("1", "2"), tuples(out, "twice_i1_b", 0));
    }

    @Test
    void planWhoseOperatorHasOnlyConstantInputsEnds() throws Exception {
        Files.writeString(dir.resolve("consts.plan"),
                "PLAN consts { OUTPUT: stream out BODY { project(\"a|b|c\", \"value\" : out) } }\n");
        Files.writeString(dir.resolve("consts.data"), "");
        String out = run(null, "consts");
        assertEquals(List.of("a", "b", "c"), tuples(out, "consts_i1_out", 0));
    }
}
