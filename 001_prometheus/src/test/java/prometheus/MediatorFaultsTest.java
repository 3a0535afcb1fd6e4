/*
 * Exercises Mediator on domain and query text passed as strings, through doQueryFromString and
 * parseQuery. It also covers the dot conversion, dom predicate generation and the KIF output of
 * the explanation graph, checking result element names, node ids, generated rule text and
 * persisted flags. Only OPTIMIZE and GENERATEDOMS are reset before each test; they are the static
 * flags these tests set, and their values carry over between runs.
 */
package prometheus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import prometheus.graph.Graph;
import prometheus.graph.Node;
import prometheus.iw.IWGraphNode;
import prometheus.parser.lexer;
import prometheus.parser.parser;

/**
 * Faults on the paths of Mediator's runs.
 */
@Timeout(60)
class MediatorFaultsTest {

    /**
     * One rule, employee, over two emp facts: ann in sales and bob in research.
     */
    static final String EMP = "Rules:\nemployee(n,d):-emp(n,d)\nFacts:\nemp(\"ann\",\"sales\")\nemp(\"bob\",\"research\")\n";

    @BeforeEach
    void resetFlags() {
        Mediator.OPTIMIZE = false;
        Mediator.GENERATEDOMS = false;
    }

    @Test
    void resultElementKeepsTheWholeQueryNameAndAProjectionOfARuleRuns() throws Exception {
        // The underscore in my_q must not cut the element name short, and the projection of
        // employee must still give both rows.
        String out = Mediator.doQueryFromString(EMP, "my_q(n):-employee(n,d)", "", "");
        assertTrue(out.startsWith("<result>\n<my_q>\n") && out.endsWith("</my_q>\n</result>\n"), out);
        assertTrue(out.contains("<n type=\"string\">ann</n>") && out.contains("<n type=\"string\">bob</n>"), out);
    }

    @Test
    void flagsStaySetForTheNextQuery() throws Exception {
        Mediator.OPTIMIZE = true;
        Mediator.GENERATEDOMS = true;
        // A query run does not reset static flags; the assertion below relies on that.
        Mediator.doQueryFromString(EMP, "q(n):-employee(n,d)", "", "");
        assertTrue(Mediator.OPTIMIZE && Mediator.GENERATEDOMS);
    }

    @Test
    void secondDotConversionShowsEveryNode() throws Exception {
        // The selection adds a node between the rule and its facts.
        Graph g = Mediator.parseQuery(EMP, "q(n):-employee(n,d)^(d=\"sales\")", "", "");
        String first = ConvertGraphToDotty.convert(g);
        // Equal text from two conversions of the same graph shows the second one still reaches
        // every node.
        assertEquals(first, ConvertGraphToDotty.convert(g));
        assertTrue(first.contains("FactNode"), first);
    }

    /** Every query is a parent node of the graph; each node keeps its own dot id. */
    @Test
    void dotConversionOfTwoQueriesGivesEachNodeItsOwnId() throws Exception {
        // Two queries separated by a newline, each becoming its own parent node.
        Graph g = Mediator.parseQuery(EMP, "q(n):-employee(n,d)\nr(d):-employee(n,d)", "", "");
        List<String> ids = new ArrayList<>();
        // Each node line begins with its id followed by a space; the id is what is collected here.
        for (String line : ConvertGraphToDotty.convert(g).split("\n"))
            if (line.contains(" [ label="))
                ids.add(line.substring(0, line.indexOf(' ')));
        // Six node lines in all across both queries, and the set check below requires every id to
        // differ.
        assertEquals(6, ids.size(), ids.toString());
        assertEquals(ids.size(), new HashSet<>(ids).size(), ids.toString());
    }

    /**
     * A query that calls another query defined twice reads the union of both definitions. The plan
     * is not run: its two outputs named sub share one stream name.
     */
    @Test
    void queryCallingAQueryWithTwoDefinitionsReadsTheUnionOfBoth() throws Exception {
        Graph g = Mediator.parseQuery(EMP, "q(m):-sub(m)\nsub(n):-employee(n,d)^(d=\"sales\")\n"
                + "sub(n):-employee(n,d)^(d=\"research\")", "", "");
        String plan = g.toPridelia();
        // The pattern requires a union of two sub__N streams into a third, followed by a project
        // of that same stream (the backreference \1) onto m into q_distinct.
        assertTrue(plan.matches("(?s).*union\\(sub__\\d+,sub__\\d+ : (sub__\\d+)\\)\\s*project\\(\\1, \"m\" :q_distinct\\).*"), plan);
    }

    /** A query called by another one with other variable names keeps its own names. */
    @Test
    void calledQueryKeepsItsOwnAttributeNames() throws Exception {
        // sub's rows are named n and q's rows m, although q reads sub.
        String out = Mediator.doQueryFromString(EMP, "q(m):-sub(m)\nsub(n):-employee(n,d)^(d=\"sales\")", "", "");
        assertTrue(out.contains("<sub>\n\t<row>\n\t\t<n type=\"string\">ann</n>"), out);
        assertTrue(out.contains("<q>\n\t<row>\n\t\t<m type=\"string\">ann</m>"), out);
    }

    @Test
    void domPredicatesWithoutARulesSectionAreAddedOnce() throws Exception {
        // emp exposes deptname values as free, while dept needs its deptname bound; the text has
        // no Rules section.
        String domain = "SourceSchemas:\nemp(name string f, dept deptname f)\ndept(dname deptname b, city string f)\n";
        // The parse result's value field holds the root Node of the domain.
        Node tree = (Node) new parser(new lexer(new StringReader(domain))).parse().value;
        String text = Bindings.generateDomPredicates(tree, domain);
        // The split limit of -1 keeps trailing empty parts, so the part count minus one is the
        // number of "Rules:" occurrences.
        assertEquals(1, text.split("Rules:", -1).length - 1, text);
        // The dom predicate takes deptname values from emp, the source where that type is free.
        assertTrue(text.endsWith("Rules:\ndomdeptname(dept) :- emp(name,dept)\n"), text);
    }

    @Test
    void explanationSelectionsReadTwoCharacterOperatorsAndUseTheRowVariable() throws Exception {
        Graph g = Mediator.parseQuery(EMP, "q(n,d):-employee(n,d)^(d<=\"s\")", "", "");
        // Builds the explanation node for the graph's root under the name q and renders its KIF.
        String kif = new IWGraphNode(g.getFirstNode(), "q").toKIFRecursive();
        // The two-character operator <= must appear whole.
        assertTrue(kif.contains("<="), kif);
        Graph g2 = Mediator.parseQuery(EMP, "q(n,d):-employee(n,d)^(d=\"sales\")", "", "");
        String kif2 = new IWGraphNode(g2.getFirstNode(), "q").toKIFRecursive();
        // For an equality selection, the text ?obj must not appear.
        assertTrue(!kif2.contains("?obj"), kif2);
    }
}
