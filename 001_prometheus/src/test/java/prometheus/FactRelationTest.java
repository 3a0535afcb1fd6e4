/*
 * Checks that a domain's Facts become the input relation of the FactNode under the query's
 * projection. That relation carries the node's output relation name, char attributes and one tuple
 * per fact.
 */
package prometheus;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Iterator;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

import pridelia.api.Relation;
import pridelia.api.Tuple;
import prometheus.graph.FactNode;
import prometheus.graph.ProjectNode;

class FactRelationTest {

    @Test
    void factsBecomeTheRelationFedToThePlan() throws Exception {
        String domain = "Facts:\nemp(\"ann\",\"sales\")\nemp(\"bob\",\"hr\")\n";
        ProjectNode top = (ProjectNode) Mediator.parseQuery(domain, "q(n,d):-emp(n,d)", "", "").getFirstNode();
        // For this query the projection's child is the fact node itself.
        FactNode facts = (FactNode) top.child;

        Relation rel = (Relation) facts.getInputRelation().get(0);

        assertEquals(facts.outputrel, rel.getName());
        // The attribute names carry a __0 suffix here, so the replaces drop it before comparing.
        assertEquals("n char, d char", rel.getAttrList().toString().replace("n__0", "n").replace("d__0", "d"));
        TreeSet rows = new TreeSet();
        // Only the first two values of each tuple are joined with |. The TreeSet sorts the rows,
        // so the tuple set's order does not matter.
        for (Iterator it = rel.getTupleSet().iterator(); it.hasNext();)
            rows.add(String.join("|", (String[]) java.util.Arrays.copyOf(((Tuple) it.next()).getValues(), 2, String[].class)));
        assertEquals("[ann|sales, bob|hr]", rows.toString());
    }
}
