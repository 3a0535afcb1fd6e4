/*
 * Runs the generated parser over short domain texts and checks the Node tree it returns. A program
 * node always has seven section arguments, each holding its entries in text order. As these tests
 * use them, 0 holds capabilities, 1 schemas, 2 source types, 3 rules, 4 statistics, 5 queries and
 * 6 facts. Sections may come in any order and may repeat. Malformed text must throw.
 */
package prometheus.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.StringReader;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;

import prometheus.Bindings;
import prometheus.graph.Node;
import prometheus.graph.OperationType;

class ParserTest {

    static Node parse(String text) throws Exception {
        // parse() returns a parser symbol whose value field carries the root Node; syntax errors
        // propagate as exceptions.
        return (Node) new parser(new lexer(new StringReader(text))).parse().value;
    }

    /**
     * Returns the entry list of section i of a program node; each entry is itself a Node.
     */
    static ArrayList section(Node program, int i) {
        return ((Node) program.getArgs().get(i)).getArgs();
    }

    static ArrayList args(ArrayList entries, int i) {
        return ((Node) entries.get(i)).getArgs();
    }

    @Test
    void queriesOnlyTextGivesSevenSectionsWithTheQueryFifth() throws Exception {
        Node program = parse("Queries:\nq(n):-employee(n,d)^(d=\"sales\")\n");

        assertEquals(OperationType.Program, program.getOp());
        assertEquals(7, program.getArgs().size());
        for (int i = 0; i < 7; i++)
            assertEquals(i == 5 ? 1 : 0, section(program, i).size(), "section " + i);
        Node query = (Node) section(program, 5).get(0);
        assertEquals(OperationType.Rule, query.getOp());
        Node head = (Node) query.getArgs().get(0);
        assertEquals(OperationType.Head, head.getOp());
        assertEquals("[q, n]", head.getArgs().toString());
        Node access = (Node) query.getArgs().get(1);
        assertEquals(OperationType.DataAccess, access.getOp());
        assertEquals("[employee, n, d]", access.getArgs().toString());
        Node select = (Node) query.getArgs().get(2);
        assertEquals(OperationType.Select, select.getOp());
        // A selection keeps each side as a list and the operator as text, and the constant keeps
        // its double quotes.
        assertEquals("[[d], =, [\"sales\"]]", select.getArgs().toString());
    }

    @Test
    void eachSectionGoesToItsArgumentInAnyOrderAndRepeated() throws Exception {
        Node program = parse("Facts:\nemp(\"ann\",\"sales\")\n"
                + "SourceStatistics:\n"
                + "emp(n string distinct \"3|2\", lon number range 112.9 153.5 \"40\") (13, 26, 39, 52)\n"
                + "Rules:\nemployee(n,d):-emp(n,d)\n"
                + "SourceTypes:\nemp(database, \"\", \"jdbc:h2:./x sa pw\")\nweb(\"wrapper\")\n"
                + "dept(webservice, s, \"http://h/x:m\", \"ACME\")\n"
                + "SourceSchemas:\nemp@hr(n string f, d string b)\ndept(d, string, f)\n"
                + "SourceCapabilities:\nemp(complete)\n"
                + "Rules:\nboss(n):-emp(n,\"board\")^n != \"x\"^(d>=-2.5)\n");

        assertEquals("[emp, complete]", args(section(program, 0), 0).toString());
        assertEquals("[emp@hr, n, string, f, d, string, b]", args(section(program, 1), 0).toString());
        assertEquals("[dept, d, string, f]", args(section(program, 1), 1).toString());
        // type and parent lose their quotes, arguments and provider keep them, padded to 4
        assertEquals("[emp, database, , \"jdbc:h2:./x sa pw\"]", args(section(program, 2), 0).toString());
        // web gave only a type, so two empty strings fill the entry out to four values.
        assertEquals("[web, wrapper, , ]", args(section(program, 2), 1).toString());
        // With a parent and a provider given, the entry has five values and nothing is added.
        assertEquals("[dept, webservice, s, \"http://h/x:m\", \"ACME\"]", args(section(program, 2), 2).toString());
        ArrayList rules = section(program, 3);
        // Both Rules sections land in section 3, in the order they appear in the text.
        assertEquals(2, rules.size());
        // A negative decimal stays one constant, -2.5, rather than splitting into a sign and a
        // number.
        assertEquals("[[d], >=, [-2.5]]", ((Node) ((Node) rules.get(1)).getArgs().get(3)).getArgs().toString());
        // The unbracketed n != "x" parses to the same shape as a bracketed selection.
        assertEquals("[[n], !=, [\"x\"]]", ((Node) ((Node) rules.get(1)).getArgs().get(2)).getArgs().toString());
        // Statistics are flattened to one list of words; the opening parenthesis stays as a marker
        // before the counts.
        assertEquals("[emp, n, string, distinct, \"3|2\", lon, number, range, 112.9, 153.5, \"40\", (, 13, 26, 39, 52]",
                args(section(program, 4), 0).toString());
        // No Queries section in this text, so section 5 stays empty.
        assertEquals(0, section(program, 5).size());
        assertEquals("[emp, \"ann\", \"sales\"]", args(section(program, 6), 0).toString());
    }

    @Test
    void acceptsTheTextTheMediatorWrites() throws Exception {
        // a rule as Bindings writes it back, with a function symbol constant from LAV
        Node rules = parse("Rules:\nh(a,b):-p(a,\"func3[%1|%3]\")^(x=\"c\")\n");
        Node rule = (Node) section(rules, 3).get(0);
        // Bindings writes the rule back as text; that text must equal the input and reparse to a
        // tree with the same toString.
        String written = Bindings.getDatalogString(rule);
        assertEquals("h(a,b):-p(a,\"func3[%1|%3]\")^(x=\"c\")\n", written);
        assertEquals(rule.toString(), section(parse("Rules:\n" + written), 3).get(0).toString());

        // dom predicates added by Bindings, then DomainParser's generated query
        Node program = parse("Rules:\ndomD(x) :- s(a,b)\ndomD(y) :- domE(z)^s(y,z)\n"
                + "Facts:\ndomD(\"v\")\n\nQueries:\nq1( a, b):-r( a, b)");
        assertEquals(2, section(program, 3).size());
        assertEquals("[domE, z]", ((Node) ((Node) section(program, 3).get(1)).getArgs().get(1)).getArgs().toString());
        assertEquals("[domD, \"v\"]", args(section(program, 6), 0).toString());
        assertEquals("[q1, a, b]", ((Node) ((Node) section(program, 5).get(0)).getArgs().get(0)).getArgs().toString());
    }

    @Test
    void badTextIsRejected() {
        // A doubled ^ between body atoms must fail.
        assertThrows(Exception.class, () -> parse("Rules:\nq(n):-employee(n,d)^^(d=\"sales\")"));
        // A trailing semicolon is not part of the rule syntax.
        assertThrows(Exception.class, () -> parse("Rules:\nq(n):-employee(n,d);"));
        // A statistics attribute with an unknown word, d, where a keyword such as distinct or
        // range is expected must fail.
        assertThrows(Exception.class, () -> parse("SourceStatistics:\nemp(n string d \"3\") (1, 2, 3)"));
    }
}
