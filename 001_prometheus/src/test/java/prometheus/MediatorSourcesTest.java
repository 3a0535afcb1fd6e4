/*
 * Runs Mediator's main over example domains whose sources are H2 database tables loaded from
 * examples/company.sql. It also covers LAV source descriptions, explanation output published as
 * PML, timeline logging and the files written to the plan folder. example copies an examples file
 * into the temporary directory and replaces the quoted script name with its absolute path, so the
 * script is found whatever directory the run starts from. Output is captured through
 * MediatorFactsTest.run, and each test first clears the same static flags.
 */
package prometheus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import iw.model.IWContext;
import iw.model.IWNodeSet;
import iw.model.impl.IWNodeSetImpl;
import iw.model.owl.impl.OWLNodeSetImpl;

/**
 * Mediator's runs over the example's H2 database sources, as its main starts them.
 */
@Timeout(60)
class MediatorSourcesTest {

    /**
     * Expected rows for the two employees in Paris.
     */
    static final String ANN_PARIS = "<n type=\"string\">ann</n>\n\t\t<c type=\"string\">Paris</c>";
    static final String CEM_PARIS = "<n type=\"string\">cem</n>\n\t\t<c type=\"string\">Paris</c>";

    @TempDir
    Path dir;

    @BeforeEach
    void resetFlags() {
        Mediator.OPTIMIZE = false;
        Mediator.GENERATEDOMS = false;
        Mediator.SHOWDOTTYGRAPH = false;
        Mediator.EXPLANATION = false;
        Mediator.TIMELINE_LOGGING = false;
        Mediator.NO_PLAN_DELETE = false;
    }

    /** An example file, with the database script named by its absolute path. */
    String example(String name) throws Exception {
        String sql = Paths.get("examples/company.sql").toAbsolutePath().toString();
        // Only the exact text 'company.sql', quotes included, is replaced.
        String text = Files.readString(Paths.get("examples", name)).replace("'company.sql'", "'" + sql + "'");
        return Files.writeString(dir.resolve(name), text).toString();
    }

    String file(String name, String text) throws Exception {
        return Files.writeString(dir.resolve(name), text).toString();
    }

    @Test
    void databaseSourcesJoinedWithADependentJoin() throws Exception {
        // The domain comes from the temporary copy, while the query is read from the examples
        // folder.
        String out = MediatorFactsTest.run("-d", example("company.txt"), "-q", "examples/company_q.txt");
        assertTrue(out.contains(ANN_PARIS) && out.contains(CEM_PARIS), out);
        // No row may mention bob.
        assertFalse(out.contains("bob"), out);

        // dept's dname must be bound: the selection's constant feeds it
        out = MediatorFactsTest.run("-d", example("company.txt"), "-q", file("q.txt", "city(c):-dept(d,c)^(d=\"sales\")"));
        // The selection's constant is the only value that can bind dname, and sales yields Paris
        // alone.
        assertTrue(out.contains("<city>\n\t<row>\n\t\t<c type=\"string\">Paris</c>\n\t</row>\n</city>"), out);
    }

    /** A constant among a call's arguments, of a source or of a rule, selects as (d="sales") does. */
    @Test
    void constantInABodyAtomGivesTheRowsOfItsSelection() throws Exception {
        // The first constant sits in a source atom (emp) and the second in a rule atom (works).
        // Each must give ann and cem but not bob.
        for (String q : new String[] { "q(n):-emp(n,\"sales\")", "q(n):-works(n,\"Paris\")" }) {
            String out = MediatorFactsTest.run("-d", example("company.txt"), "-q", file("q.txt", q));
            assertTrue(out.contains(">ann<") && out.contains(">cem<") && !out.contains("bob"), out);
        }
    }

    /** With -o the second access to emp reuses the first; dept, fed by it, still gets its input. */
    @Test
    @Timeout(value = 30, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    void optimizationReusesASourceThatFeedsADependentJoin() throws Exception {
        // A SEPARATE_THREAD timeout makes JUnit fail this test after 30 seconds if the run blocks,
        // for instance on a stream that never gets input.
        String out = MediatorFactsTest.run("-d", example("company.txt"), "-q", file("q.txt", "q(n):-emp(n,d)^works(n,c)"), "-o");
        assertTrue(out.contains(">ann<") && out.contains(">bob<") && out.contains(">cem<"), out);
    }

    @Test
    void lavSourceDescriptionsAnswerAndDropFunctionSymbols() throws Exception {
        // -s names the file of LAV source descriptions.
        String out = MediatorFactsTest.run("-d", example("lav.txt"), "-q", "examples/lav_q.txt", "-s", "examples/lav_sources.txt");
        assertTrue(out.contains("<n type=\"string\">ann</n>") && out.contains("<n type=\"string\">cem</n>"), out);
        assertFalse(out.contains("bob"), out);

        // s is known only as a function symbol of the reversed rule, so no row is an answer
        out = MediatorFactsTest.run("-d", example("lav.txt"), "-q", file("q.txt", "q(n,s):-employee(n,d,s)"), "-s", "examples/lav_sources.txt");
        // The q element is present but holds no row.
        assertTrue(out.contains("<result>\n<q>\n</q>\n</result>"), out);

        // with the domain's own Rules section, dom predicates are made from the reversed rules only
        String domain = file("lav2.txt", "Rules:\nsales(n):-employee(n,d,s)^(d=\"sales\")\n" + Files.readString(Paths.get(example("lav.txt"))));
        out = MediatorFactsTest.run("-d", domain, "-q", file("q.txt", "q(n):-sales(n)"), "-s", "examples/lav_sources.txt", "-b");
        assertTrue(out.contains("<n type=\"string\">ann</n>") && out.contains("<n type=\"string\">cem</n>"), out);
    }

    /** The domain's own Queries section after its Rules stays when the LAV rules are rewritten. */
    @Test
    void lavRewriteKeepsTheDomainsQueriesSection() throws Exception {
        // Appends a Rules section and a Queries section after the LAV domain's text.
        String domain = file("lav3.txt", Files.readString(Paths.get(example("lav.txt")))
                + "Rules:\nstaff(n):-employee(n,d,s)\nQueries:\nall(n):-staff(n)\n");
        String out = MediatorFactsTest.run("-d", domain, "-q", "examples/lav_q.txt", "-s", "examples/lav_sources.txt", "-b");
        // The all query, taken from the domain's Queries section, must be answered, and with no
        // selection it includes bob.
        assertTrue(out.contains("<all>") && out.contains("<n type=\"string\">bob</n>"), out);
    }

    /** A selection in one rule of a union does not bind the other rule's source. */
    @Test
    void selectionInOneUnionBranchDoesNotBindTheOther() throws Exception {
        // Appends two loc rules to the company domain. Only the first carries the selection on d.
        String domain = file("loc.txt", Files.readString(Paths.get(example("company.txt")))
                + "loc(d,c):-dept(d,c)^(d=\"sales\")\nloc(d,c):-emp(n,d)^dept(d,c)\n");
        String out = MediatorFactsTest.run("-d", domain, "-q", file("q.txt", "q(d,c):-loc(d,c)"));
        // sales/Paris comes from the first rule.
        assertTrue(out.contains("<d type=\"deptname\">sales</d>\n\t\t<c type=\"string\">Paris</c>"), out);
        // research/Oslo can only come from the second rule, so it shows that rule's dept access
        // was not bound to sales.
        assertTrue(out.contains("<d type=\"deptname\">research</d>\n\t\t<c type=\"string\">Oslo</c>"), out);
    }

    @Test
    void domPredicatesBindASourceAndOptimizationKeepsTheRows() throws Exception {
        String out = MediatorFactsTest.run("-d", example("company.txt"), "-q", "examples/company_city.txt");
        // Without -b, dept's bound dname has no value to take, and the run reports that the query
        // cannot be satisfied.
        assertTrue(out.contains("not satisfiable"), out);

        out = MediatorFactsTest.run("-d", example("company.txt"), "-q", "examples/company_city.txt", "-b", "-o", "-g");
        assertTrue(out.contains("<c type=\"string\">Paris</c>") && out.contains("<c type=\"string\">Oslo</c>"), out);
        // With -b, -o and -g, both cities appear and the dot graph contains the dept data access
        // node.
        assertTrue(out.contains("digraph g {") && out.contains("DataAccessNode dept"), out);
    }

    @Test
    void explanationIsPublishedAsPmlThatReadsBack() throws Exception {
        // Points the IW registry at the temporary directory before the explanation is published.
        new IWContext().setRegistryUnixPath(dir.toString());
        Path pml = dir.resolve("pml");
        // File URI of the temporary directory's pml folder; -uri and -path below name the same
        // place in two forms.
        String uri = dir.toUri() + "pml/";
        MediatorFactsTest.run("-d", example("company.txt"), "-q", "examples/company_q.txt",
                "-explanation", "-uri", uri, "-path", pml.toString());

        assertTrue(Files.exists(pml.resolve("q_query.owl")));
        // Loads the top proof node fully from its published file. Its conclusion must be a KIF
        // conjunction binding n to ann or cem and c to Paris for ?q, with one inference step.
        IWNodeSet top = OWLNodeSetImpl.getNodeSet(uri + "q_0_0.owl#q_0_0", IWNodeSetImpl.FULL_LOADING);
        assertTrue(top.getConclusion().matches("\\( and \\( n \\?q \"(ann|cem)\" \\) \\( c \\?q \"Paris\" \\) \\)"), top.getConclusion());
        assertEquals(1, top.getInferenceSteps().size());
    }

    /** An = selection binds its attribute to the constant in the select's conclusion. */
    @Test
    void equalitySelectionBindsItsValueInTheProof() throws Exception {
        Path pml = dir.resolve("pml");
        MediatorFactsTest.run("-d", example("company.txt"), "-q", file("q.txt", "q(n):-works(n,c)^(c=\"Paris\")"),
                "-explanation", "-uri", dir.toUri() + "pml/", "-path", pml.toString());
        String proofs = "";
        // Concatenates every published file so the expected conclusion can be found in any of
        // them.
        for (File f : pml.toFile().listFiles())
            proofs += Files.readString(f.toPath());
        // (?s) lets .* cross line breaks; c must be bound to the selection's constant Paris.
        assertTrue(proofs.matches("(?s).*>\\( and \\( n \\?q \"(ann|cem)\" \\) \\( c \\?q \"Paris\" \\) \\)<.*"), proofs);
    }

    @Test
    void timelineEventsReachTheServer() throws Exception {
        Path log = dir.resolve("timeline.txt");
        // The timeline.file property names the log; it is cleared in the finally block so later
        // tests do not log.
        System.setProperty("timeline.file", log.toString());
        try {
            MediatorFactsTest.run("-d", example("company.txt"), "-q", "examples/company_q.txt", "-timeline");
        } finally {
            System.clearProperty("timeline.file");
        }
        String events = Files.readString(log);
        // Each database source logs a facts= event.
        assertTrue(events.contains("facts=emp ") && events.contains("facts=dept "), events);
    }

    @Test
    void sourcePlansAreDeletedFromThePlanFolderAndBindInSchemaOrder() throws Exception {
        File plan = new File(Mediator.planLocation, "emp.plan");
        MediatorFactsTest.run("-d", example("company.txt"), "-q", "examples/company_q.txt");
        // NO_PLAN_DELETE is false after the reset, so the plan written for emp must be gone once
        // the run ends.
        assertFalse(plan.exists());

        // rate declares two bound attributes, a number zeta and then a string alpha, as a database
        // source over an in-memory H2 URL.
        String domain = "SourceSchemas:\nrate(zeta number b, alpha string b, v string f)\n"
                + "SourceTypes:\nrate(database, \"\", \"jdbc:h2:mem:!sa!sa\")\n";
        // toPridelia writes rate.plan but the plan is not run.
        Mediator.parseQuery(domain, "q(v):-rate(z,a,v)^(z=\"1\")^(a=\"x\")", "", "").toPridelia();
        String text = Files.readString(new File(Mediator.planLocation, "rate.plan").toPath());
        // The plan is deleted before the assertion so a failure does not leave it in the shared
        // plan folder.
        new File(Mediator.planLocation, "rate.plan").delete();
        // Bindings follow schema order, zeta then alpha: the number is unquoted (%s) and the
        // string is quoted ('%s').
        assertTrue(text.contains("where zeta=%s and alpha='%s'\", \" zeta, alpha\""), text);
    }
}
