import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/** rel2xml, xml2relnodoc, xquery and xscan, each run in a plan by the embedded system. */
class XmlOperatorsTest extends PlanTestBase {
    @Test
    void rel2xmlThenXml2relnodocGiveTheRowsBack() throws Exception {
        // A " " grouping value, then xml2relnodoc reads each ROW element back into a row.
        List<String> rows = run("PLAN trip { INPUT: stream emp OUTPUT: stream back BODY {"
                + " rel2xml(emp, \" \", \"doc\" : x)"
                + " xml2relnodoc(x, \"doc\", \"ROW\", \"index\" : back) } }",
                relation("emp", "name char, room char", "Ada|12", "Bob|7"));
        assertEquals(List.of("name=Ada;room=12", "name=Bob;room=7"), rows);
    }

    /** group_by ending with no value: the relation is put out once, when it has ended. */
    @Test
    void rel2xmlWithoutGroupingValueBuildsOneDocument() throws Exception {
        // grp is declared but given no relation, so the grouping input ends without a value. All
        // four rows must still come back.
        List<String> rows = run("PLAN nogroup { INPUT: stream emp, stream grp OUTPUT: stream back BODY {"
                + " rel2xml(emp, grp, \"doc\" : x)"
                + " xml2relnodoc(x, \"doc\", \"ROW\", \"index\" : back) } }",
                relation("emp", "name char", "Ada", "Bob", "Cy", "Di"));
        assertEquals(List.of("name=Ada", "name=Bob", "name=Cy", "name=Di"), rows);
    }

    /** A later structure with a nested field the first one lacks: that field is skipped. */
    @Test
    void xml2relnodocSkipsNestedFieldsOutsideTheFirstStructure() throws Exception {
        // The first r fixes the fields as just a. The second r's b/c is dropped, while its a=2 is
        // kept.
        List<String> rows = run("PLAN nested { INPUT: stream docs OUTPUT: stream back BODY {"
                + " xml2relnodoc(docs, \"xml\", \"r\", \"index\" : back) } }",
                relation("docs", "xml char", "<rs><r><a>1</a></r><r><a>2</a><b><c>3</c></b></r></rs>"));
        assertEquals(List.of("a=1", "a=2"), rows);
    }

    /** The answer of each tuple is appended; an element result is that element, not its document. */
    @Test
    void xqueryAppendsTheResultElement() throws Exception {
        List<String> rows = run("PLAN xq { INPUT: stream docs OUTPUT: stream back BODY {"
                + " xquery(docs, \"xml\", \"(//b)[2]\", \"answer\" : back) } }",
                relation("docs", "id char, xml char", "1|<a><b>x</b><b>y</b></a>"));
        assertEquals(1, rows.size());
        // "(//b)[2]" selects the second b, "y". An XML declaration and whitespace around the
        // result are both allowed.
        assertTrue(rows.get(0).matches("answer=(<\\?xml[^>]*>)?\\s*<b>y</b>\\s*;id=1;xml=<a><b>x</b><b>y</b></a>"),
                rows.get(0));
    }

    /** rel2xml's value is an element of its document; xquery reads it as XML. */
    @Test
    void xqueryReadsTheElementOfRel2xml() throws Exception {
        // With an empty grouping value, count(//ROW) = 2 shows that both rows went into the one
        // document.
        List<String> rows = run("PLAN count { INPUT: stream emp OUTPUT: stream back BODY {"
                + " rel2xml(emp, \"\", \"doc\" : x)"
                + " xquery(x, \"doc\", \"<n>{count(//ROW)}</n>\", \"n\" : back) } }",
                relation("emp", "name char", "Ada", "Bob"));
        assertEquals(1, rows.size());
        // "doc=.*" leaves the document text itself unchecked.
        assertTrue(rows.get(0).matches("doc=.*;n=(<\\?xml[^>]*>)?\\s*<n>2</n>\\s*"), rows.get(0));
    }

    @Test
    void xscanPutsOutOneTuplePerChildOfTheRoot() throws Exception {
        List<String> rows = run("PLAN xs { INPUT: stream paths, stream docs OUTPUT: stream back BODY {"
                + " xscan(paths, docs : back) } }",
                relation("paths", "path char", "/Data/Row/name/Value", "/Data/Row/room/Value"),
                relation("docs", "xml char", "<Data><Row><name><Value>Ada</Value></name><room><Value>12</Value></room></Row>"
                        + "<Row><name><Value>Bob</Value></name></Row></Data>"));
        // The second Row has no room, and the missing field comes out as " ", the same value an
        // empty field takes.
        assertEquals(List.of("name=Ada;room=12", "name=Bob;room= "), rows);
    }
}
