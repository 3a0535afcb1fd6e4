import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Timeout;

import pridelia.api.Pridelia;
import pridelia.api.Relation;
import pridelia.api.RelationList;
import pridelia.api.Tuple;

/** Runs plan text on relations in the embedded system, for the operator tests. */
@Timeout(30)
abstract class PlanTestBase {
    /**
     * One embedded system serves every test of a subclass: it is made before the first test and
     * shut down after the last.
     */
    static Pridelia pridelia;

    @BeforeAll
    static void start() throws Exception {
        pridelia = new Pridelia();
    }

    @AfterAll
    static void stop() {
        pridelia.shutdown();
    }

    static Relation relation(String name, String attrs, String... rows) throws Exception {
        Relation r = new Relation(name, attrs);
        // Each row holds the values in attribute order, separated by "|".
        for (String row : rows) r.addTuple(new Tuple(r.getAttrList(), row));
        return r;
    }

    /** Runs the plan on the relations and returns the rows of its one output, each as its
     *  attr=value pairs sorted by attribute and joined by ";". */
    static List<String> run(String plan, Relation... in) throws Exception {
        RelationList input = new RelationList();
        for (Relation r : in) input.addRelation(r);
        RelationList out = pridelia.executePlan(pridelia.loadPlan(new StringReader(plan)), input);
        // run handles only plans with exactly one output stream; any other count fails here.
        assertEquals(1, out.size());
        List<String> rows = new ArrayList<>();
        for (Iterator it = out.getRelation(0).getTupleSet().iterator(); it.hasNext(); ) {
            Tuple t = (Tuple) it.next();
            String[] names = t.getAttrList().nameList();
            List<String> pairs = new ArrayList<>();
            for (int i = 0; i < names.length; i++) pairs.add(names[i] + "=" + t.getValueAtPosition(i));
            // Sorting the pairs makes a row's text independent of the attribute order the
            // operators leave.
            pairs.sort(null);
            rows.add(String.join(";", pairs));
        }
        // Sorting the rows makes the result independent of the order of the tuple set.
        rows.sort(null);
        return rows;
    }
}
