/*
 * Checks the plan Mediator builds for a two-rule ancestor program queried through anc. The
 * expected tree is a project over a recursive head over a union. The union's first branch reaches
 * a retrieve, and its second branch reaches a join whose right child points back to that same
 * head. Planning must also leave the static list of unfinished nodes empty.
 */
package prometheus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import prometheus.query_plan.Join;
import prometheus.query_plan.Plan;
import prometheus.query_plan.PlanNode;
import prometheus.query_plan.Project;
import prometheus.query_plan.RecursiveHead;
import prometheus.query_plan.Recursion;
import prometheus.query_plan.Retrieve;
import prometheus.query_plan.Union;

class PlanTest {

    /**
     * Children come back untyped, so each step down casts; an index past the child count fails
     * with the list's index exception.
     */
    static PlanNode child(PlanNode n, int i) {
        return (PlanNode) n.getChildren().get(i);
    }

    @Test
    @Timeout(20)
    void aRecursiveQueryGivesAPlanWhoseRecursionPointsAtItsHead() throws Exception {
        String domain = "SourceSchemas:\npar(a string f, b string f)\n"
                + "Rules:\nanc(x,y):-par(x,y)\nanc(x,y):-par(x,z)^anc(z,y)\n";
        Plan plan = Mediator.doQueryFromStringAndGetPlan(domain, "q(x,y):-anc(x,y)", "", "");

        PlanNode root = plan.getRoot();
        assertTrue(root instanceof Project);
        PlanNode head = child(root, 0);
        assertTrue(head instanceof RecursiveHead);
        PlanNode union = child(head, 0);
        assertTrue(union instanceof Union);
        // Three steps below the union's first branch, which comes from the non-recursive rule
        // anc:-par, lies the source retrieve.
        assertTrue(child(child(child(union, 0), 0), 0) instanceof Retrieve);
        PlanNode join = child(child(child(union, 1), 0), 0);
        assertTrue(join instanceof Join);
        Recursion recursion = (Recursion) child(join, 1);
        // assertSame rather than assertEquals: the recursion must reference the very head object,
        // so the plan's cycle closes on it and not on a copy.
        assertSame(head, recursion.getHeadNode());
        // unfinishedNodes is static, so this check also sees anything other planning in the same
        // JVM left in it.
        assertEquals(0, Plan.unfinishedNodes.size());
    }
}
