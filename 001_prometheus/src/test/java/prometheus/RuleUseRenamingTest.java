/*
 * Parses a query whose body calls one rule twice and walks the graph Mediator builds: project,
 * then join, then on each side a project over a select. It checks that the two selections name
 * different variables, and that each name is an attribute of its own side.
 */
package prometheus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import prometheus.graph.BaseNode;
import prometheus.graph.JoinNode;
import prometheus.graph.ProjectNode;
import prometheus.graph.SelectNode;

/**
 * Each use of a rule gets its own names for the rule's body-only variables (Node.replacerest).
 */
class RuleUseRenamingTest {

    /**
     * Appended to the rules so the domain text has a Facts section with two emp rows.
     */
    static final String FACTS = "Facts:\nemp(\"ann\",\"sales\")\nemp(\"bob\",\"hr\")\n";

    /**
     * Assumes the first node is a ProjectNode directly over a JoinNode; any other shape throws
     * ClassCastException.
     */
    static JoinNode topJoin(String domain, String query) throws Exception {
        BaseNode first = Mediator.parseQuery(domain, query, "", "").getFirstNode();
        return (JoinNode) ((ProjectNode) first).child;
    }

    @Test
    void eachUseOfARuleGetsItsOwnBodyVariablesAndItsSelectionFollows() throws Exception {
        JoinNode join = topJoin("Rules:\nother(n):-emp(n,d)^(d!=\"hr\")\n" + FACTS, "q(a,b):-other(a)^other(b)");

        // other(a) and other(b) share no variable, so the join gets the always-true condition 1=1.
        assertEquals("1=1", join.joinCondition);
        ArrayList names = new ArrayList();
        for (BaseNode side : new BaseNode[] { join.child1, join.child2 }) {
            SelectNode select = (SelectNode) ((ProjectNode) side).child;
            assertEquals("!=", select.selectop);
            // Attributes are split on commas with any surrounding spaces; the select's variable
            // must be one of its child's attributes, so the renamed d is used consistently.
            assertTrue(Arrays.asList(select.child.getAttrs().split("\\s*,\\s*")).contains(select.arg1),
                    select.arg1 + " not in " + select.child.getAttrs());
            names.add(select.arg1);
        }
        // Distinct names on the two sides show that d was renamed per use and not shared.
        assertNotEquals(names.get(0), names.get(1));
    }
}
