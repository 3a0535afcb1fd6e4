/*
 * Runs Mediator end to end against LocalServers, started on a free port over a temporary copy of
 * the examples. startServers rewrites the fixed local address in each copied file to the live one,
 * so queries reach the test's own servers. Mediator keeps static flags and state between calls, so
 * resetFlags clears OPTIMIZE, GENERATEDOMS and REGISTRY_URL before each test. Several tests then
 * check how that state moves, such as doQuery setting the flags or a registry run storing its URL.
 * Command-line runs go through MediatorFactsTest.run and are checked on the returned text.
 */
package prometheus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

import prometheus.graph.DataAccessNode;
import prometheus.graph.ProjectNode;
import prometheus.query_plan.Plan;
import prometheus.query_plan.PlanNode;
import prometheus.query_plan.Project;
import prometheus.query_plan.Retrieve;

/**
 * Mediator's public calls, its registry mode and its wrapper and webservice sources, on the
 * staff example whose wrapper, SOAP service and registry (LocalServers) run on 127.0.0.1.
 */
@Timeout(60)
class MediatorCallsTest {

    /**
     * Output fragments to expect: each row prints its attributes as typed elements on lines split
     * by a newline and two tabs, which must match exactly.
     */
    static final String ADA_ZOE_ROOMS = "<n type=\"string\">Ada</n>\n\t\t<r type=\"string\">L12</r>";
    static final String ADA_EXT = "<n type=\"string\">Ada</n>\n\t\t<e type=\"string\">4412</e>";
    /**
     * Zoë checks that a non-ASCII name survives the wrapper or SOAP reply and the printed result.
     */
    static final String ZOE_EXT = "<n type=\"string\">Zoë</n>\n\t\t<e type=\"string\">4403</e>";

    @TempDir
    static Path dir;
    static HttpServer server;
    static String base;

    /** The examples, their server address pointed at the server the test starts. */
    @BeforeAll
    static void startServers() throws Exception {
        // Port 0 picks a free port, and the server reads the same folder the files are copied into
        // below.
        server = LocalServers.start(0, dir);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // The web folder must exist before web/staff.txt is written into it.
        Files.createDirectory(dir.resolve("web"));
        for (String f : List.of("staff.txt", "staff_sd.txt", "staff_q.txt", "phone_q.txt", "extension_q.txt", "web/staff.txt"))
            Files.writeString(dir.resolve(f), Files.readString(Path.of("examples", f)).replace("http://127.0.0.1:8765", base));
    }

    @AfterAll
    static void stopServers() {
        server.stop(0);
    }

    @BeforeEach
    void resetFlags() {
        Mediator.OPTIMIZE = false;
        Mediator.GENERATEDOMS = false;
        // Cleared so that the registry test can see the run itself store the URL.
        Mediator.REGISTRY_URL = "";
    }

    /**
     * Path string of a copied example, for the file-based calls.
     */
    static String f(String name) {
        return dir.resolve(name).toString();
    }

    /**
     * file: URL of a copied example, for the URL-based calls.
     */
    static URL url(String name) throws Exception {
        return dir.resolve(name).toUri().toURL();
    }

    /**
     * The text of a query file, for calls that take the query itself.
     */
    static String query(String name) throws Exception {
        return Files.readString(dir.resolve(name));
    }

    @Test
    void wrapperSourceAnswersFromTheWrapperPages() {
        String out = MediatorFactsTest.run("-d", f("staff.txt"), "-q", f("staff_q.txt"));
        assertTrue(out.contains(ADA_ZOE_ROOMS), out);
        assertTrue(out.contains("<n type=\"string\">Zoë</n>\n\t\t<r type=\"string\">L3</r>"), out);
        // Bob must be absent, which shows that rows not matching the query are dropped.
        assertTrue(!out.contains("Bob"), out);
    }

    @Test
    void webserviceSourceAnswersThroughSoap() {
        String out = MediatorFactsTest.run("-d", f("staff.txt"), "-q", f("phone_q.txt"));
        assertTrue(out.contains(ADA_EXT) && out.contains(ZOE_EXT), out);
    }

    /**
     * A fetch_webservice source's reply holds an agent's Data document; its rows without a
     * FailedRule are the answers, beside the bound attribute they were asked for.
     */
    @Test
    void fetchWebserviceSourceKeepsTheBoundAttribute() throws Exception {
        // A server of its own on another free port, so the shared SOAP service is left untouched.
        HttpServer agent = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String at = "http://127.0.0.1:" + agent.getAddress().getPort();
        // The response part is renamed, so the reply's field is the one a fetch_webservice source
        // reads.
        LocalServers.serve(agent, "/wsdl", ex -> String.format(LocalServers.WSDL.replace("part name=\"ext\"",
                "part name=\"executeagentreturnresponsedatareturn\""), at));
        LocalServers.serve(agent, "/soap", ex -> {
            // Pulls the room out with a regex; answering 9 plus the room, e.g. L12 gives 9L12,
            // shows that the bound value reached the service.
            String room = new String(ex.getRequestBody().readAllBytes()).replaceAll("(?s).*<room[^>]*>([^<]*)</room>.*", "$1");
            // The Data document sits escaped inside the return element. Its second row carries
            // FailedRule and ext 0, which must not reach the output.
            return "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
                    + "<ns1:extensionResponse xmlns:ns1=\"urn:phones\"><executeagentreturnresponsedatareturn>"
                    + "&lt;Data>&lt;Row>&lt;ext>&lt;Value>9" + room + "&lt;/Value>&lt;/ext>&lt;/Row>"
                    + "&lt;Row>&lt;FailedRule/>&lt;ext>&lt;Value>0&lt;/Value>&lt;/ext>&lt;/Row>&lt;/Data>"
                    + "</executeagentreturnresponsedatareturn></ns1:extensionResponse></soapenv:Body></soapenv:Envelope>";
        });
        agent.start();
        try {
            // The domain is given inline, and the fact room("L12") supplies the room that phone is
            // asked for.
            String out = Mediator.doQueryFromString("SourceSchemas:\nphone(room string b, ext string f)\nSourceTypes:\n"
                    + "phone(fetch_webservice, phones, \"" + at + "/wsdl:extension\")\nFacts:\nroom(\"L12\")\n",
                    "q(r,e):-room(r)^phone(r,e)", "", "");
            assertTrue(out.contains("<r type=\"string\">L12</r>\n\t\t<e type=\"string\">9L12</e>"), out);
            // The FailedRule row's value 0 appears in no element.
            assertTrue(!out.contains(">0<"), out);
        } finally {
            // Stopped in finally, so a failed assertion does not leave the server bound.
            agent.stop(0);
        }
    }

    /** The file form forces -o -b; the URL form reads the second URL as source descriptions. */
    @Test
    void doQueryFromAFileAndFromDomainAndSourceUrls() throws Exception {
        String out = Mediator.doQuery(f("staff.txt"), query("phone_q.txt"));
        assertTrue(out.contains(ADA_EXT) && out.contains(ZOE_EXT), out);
        // resetFlags set both flags false, so true here shows that the file form of doQuery set
        // them.
        assertTrue(Mediator.OPTIMIZE && Mediator.GENERATEDOMS);

        // The second URL is the copied staff_sd.txt, read as source descriptions.
        out = Mediator.doQuery(url("staff.txt"), url("staff_sd.txt"), query("extension_q.txt"));
        assertTrue(out.contains(ADA_EXT) && out.contains(ZOE_EXT), out);
    }

    @Test
    void groupingsAreKeyedBySourceParent() throws Exception {
        // The selection on e is expected to be grouped with phone, the source that yields e.
        String q = "q(n,e):-office(c)^staff(c,n,r)^phone(r,e)^(e=\"4412\")";
        // none.txt is never written, so the source URL names a file that does not exist and the
        // test relies on that being tolerated.
        String grouping = Mediator.getGrouping(url("staff.txt"), url("none.txt"), q);
        assertTrue(grouping.contains("[[ staff(c,n,r) ] people ]"), grouping);
        assertTrue(grouping.contains("[[ phone(r,e) ^ (e = \"4412\") ] phones ]"), grouping);

        HashSet all = Mediator.getAllGroups(url("staff.txt"), url("none.txt"), q);
        assertTrue(!all.isEmpty());
        // Whatever the grouping, both parents people and phones must appear.
        for (Object g : all)
            assertTrue(((String) g).contains("] people ]") && ((String) g).contains("] phones ]"), g.toString());
    }

    /** A source with two parents gives one bracketed group per parent in every grouping. */
    @Test
    void allGroupingsOfASourceWithTwoParentsListBoth() throws Exception {
        // The @ marks two parents, people and hr, for the same staff schema.
        Files.writeString(dir.resolve("two.txt"), "SourceSchemas:\nstaff@people(city string f, name string f, room string f)\n"
                + "staff@hr(city string f, name string f, room string f)\nFacts:\noffice(\"Leeds\")\n");
        String q = "q(n,r):-office(c)^staff(c,n,r)";
        HashSet all = Mediator.getAllGroups(url("two.txt"), url("none.txt"), q);
        // Exactly one grouping, with the two parents' groups side by side and a trailing newline.
        assertEquals(Set.of("([[ staff(c,n,r) ] people ][[ staff(c,n,r) ] hr ])\n"), all);
        // getGrouping returns that same single grouping.
        assertEquals(all, Set.of(Mediator.getGrouping(url("two.txt"), url("none.txt"), q)));
    }

    /** The plan is a graph: a dependent source's input is the node it depends on. */
    static void retrieved(PlanNode n, Set<PlanNode> sources) {
        // Recurses through every child, so a Retrieve reached by more than one path is visited
        // each time.
        if (n instanceof Retrieve)
            sources.add(n);
        for (Object c : n.getChildren())
            retrieved((PlanNode) c, sources);
    }

    @Test
    void queryPlanRetrievesEachSource() throws Exception {
        Plan plan = Mediator.getQueryPlan(f("staff.txt"), f("none.txt"), query("phone_q.txt"));
        assertTrue(plan.getRoot() instanceof Project);
        // An identity set counts each Retrieve once however often it is reached, without relying
        // on PlanNode equality.
        Set<PlanNode> sources = Collections.newSetFromMap(new IdentityHashMap<>());
        retrieved(plan.getRoot(), sources);
        // Sorting makes the check independent of traversal order: one retrieve each for phone and
        // staff.
        assertEquals(List.of("phone", "staff"),
                sources.stream().map(n -> ((DataAccessNode) n.getBaseNode()).sourceName).sorted().toList());
    }

    @Test
    void doQueryAndGetGraphGivesTheRowsAndTheQueryNode() throws Exception {
        GraphAndResult g = Mediator.doQueryAndGetGraph(f("staff.txt"), query("staff_q.txt"));
        assertTrue(g.result.contains(ADA_ZOE_ROOMS), g.result);
        // The returned graph is the query's projection, whose output relation name starts with
        // q__.
        assertTrue(g.graph instanceof ProjectNode && g.graph.getOutputRel().startsWith("q__"), g.graph.toString());
        // Two tuples, one for Ada and one for Zoë.
        assertEquals(2, g.relResult.getTupleSet().size());
    }

    /**
     * The registry serves NAME and NAME_sd; -d names the domain asked for, and the two-argument
     * executeQuery asks the registry of REGISTRY_URL.
     */
    @Test
    void registryModeAsksTheLocalRegistryForTheNamedDomain() throws Exception {
        // The three-argument form names both the domain and the registry.
        String out = Mediator.executeQuery("staff", query("extension_q.txt"), base + "/registry");
        assertTrue(out.contains(ADA_EXT) && out.contains(ZOE_EXT), out);

        // The command line gives the registry with -registry and the domain name with -d.
        out = MediatorFactsTest.run("-registry", base + "/registry", "-d", "staff", "-q", f("extension_q.txt"));
        assertTrue(out.contains(ADA_EXT) && out.contains(ZOE_EXT), out);

        // The command-line run left its registry URL in REGISTRY_URL.
        assertEquals(base + "/registry", Mediator.REGISTRY_URL);
        // The two-argument form has no registry argument, so it relies on the URL stored just
        // above.
        out = Mediator.executeQuery("staff", query("extension_q.txt"));
        assertTrue(out.contains(ADA_EXT) && out.contains(ZOE_EXT), out);
    }

    /** A later setGOMDomainFile is the domain of the next getGrouping(query). */
    @Test
    void setGOMDomainFileReplacesTheStoredDomain() throws Exception {
        // A second domain whose only source belongs to rooms, so each grouping shows which domain
        // was used.
        Files.writeString(dir.resolve("other.txt"),
                "SourceSchemas:\nroom(name string f, room string f)\nSourceTypes:\nroom(database, rooms, \"x\")\n");
        // Returns true when the file was taken.
        assertTrue(Mediator.setGOMDomainFile(f("other.txt")));
        assertTrue(Mediator.getGrouping("q(n):-room(n,r)").contains("] rooms ]"));
        // The URL form is accepted too, and it replaces the file set above.
        assertTrue(Mediator.setGOMDomainFile(url("staff.txt")));
        String grouping = Mediator.getGrouping("q(n,r):-office(c)^staff(c,n,r)");
        assertTrue(grouping.contains("[[ staff(c,n,r) ] people ]"), grouping);
    }

    /** Another call's parse in between leaves each getGrouping on its own domain. */
    @Test
    void otherCallsDoNotChangeTheGroupingsDomain() throws Exception {
        Files.writeString(dir.resolve("other.txt"),
                "SourceSchemas:\nroom(name string f, room string f)\nSourceTypes:\nroom(database, rooms, \"x\")\n");
        // First with explicit URLs: a getQueryPlan on the other domain between two groupings must
        // not change the second.
        String q = "q(n,r):-office(c)^staff(c,n,r)";
        Mediator.getGrouping(url("staff.txt"), url("none.txt"), q);
        Mediator.getQueryPlan(f("other.txt"), f("none.txt"), "q(n):-room(n,r)");
        String grouping = Mediator.getGrouping(url("staff.txt"), url("none.txt"), q);
        assertTrue(grouping != null && grouping.contains("] people ]"), grouping);

        // Then the same check with the domain stored by setGOMDomainFile.
        assertTrue(Mediator.setGOMDomainFile(url("staff.txt")));
        Mediator.getGrouping(q);
        Mediator.getQueryPlan(f("other.txt"), f("none.txt"), "q(n):-room(n,r)");
        grouping = Mediator.getGrouping(q);
        assertTrue(grouping != null && grouping.contains("] people ]"), grouping);
    }

    /** Two domains at the same path on two hosts are two domains. */
    @Test
    void groupingCacheTellsHostsApart() throws Exception {
        // Serves a different staff domain, with parent hr, at the same path on another port.
        HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        LocalServers.serve(other, "/staff.txt", ex -> "SourceSchemas:\nstaff(city string f, name string f, room string f)\n"
                + "SourceTypes:\nstaff(database, hr, \"x\")\nFacts:\noffice(\"York\")\n");
        other.start();
        try {
            // Serves the copied staff domain, with parent people, at /staff.txt.
            HttpServer files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            LocalServers.serve(files, "/staff.txt", ex -> Files.readString(dir.resolve("staff.txt")));
            files.start();
            try {
                String q = "q(n,r):-office(c)^staff(c,n,r)";
                String first = Mediator.getGrouping(new URL("http://127.0.0.1:" + files.getAddress().getPort() + "/staff.txt"), url("none.txt"), q);
                assertTrue(first.contains("] people ]"), first);
                // Same path on another port: the answer must come from this host, not from the
                // first.
                String second = Mediator.getGrouping(new URL("http://127.0.0.1:" + other.getAddress().getPort() + "/staff.txt"), url("none.txt"), q);
                assertTrue(second.contains("] hr ]"), second);
            } finally {
                files.stop(0);
            }
        } finally {
            other.stop(0);
        }
    }

    /** A domain that does not parse is not cached: once mended, the same URL is parsed again. */
    @Test
    void failedParseIsNotCached() throws Exception {
        Path d = dir.resolve("mended.txt");
        // A truncated schema that does not parse.
        Files.writeString(d, "SourceSchemas:\nstaff(city string b,\n");
        String q = "q(n,r):-office(c)^staff(c,n,r)";
        // A failed parse gives null.
        assertNull(Mediator.getGrouping(d.toUri().toURL(), url("none.txt"), q));
        // The same file is mended with the full staff domain, and the same URL must now be parsed
        // again.
        Files.writeString(d, Files.readString(dir.resolve("staff.txt")));
        String grouping = Mediator.getGrouping(d.toUri().toURL(), url("none.txt"), q);
        assertTrue(grouping != null && grouping.contains("] people ]"), grouping);
    }

    /** A domain that does not parse gives an empty result, not a run of an empty graph. */
    @Test
    void unparsableDomainGivesAnEmptyResult() throws Exception {
        // A rule cut off mid-way, so the domain does not parse.
        Files.writeString(dir.resolve("broken.txt"), "Rules:\nq(n):-emp(n,\n");
        // doQuery answers with an empty result element.
        assertEquals("<result></result>", Mediator.doQuery(f("broken.txt"), "q(n):-emp(n,d)"));
        // getQueryPlan gives null for the same domain.
        assertNull(Mediator.getQueryPlan(f("broken.txt"), f("none.txt"), "q(n):-emp(n,d)"));
    }
}
