package prometheus.util;

import java.util.Vector;

/**
 * Helpers of the query graph.
 */
public class Util {
    /**
     * Every ordering of the indexes 0 .. n-1, each a Vector of Integer; n = 0 gives one empty
     * ordering. Example: 2 gives [[0, 1], [1, 0]].
     */
    public static Vector getAllPermutations(int n) {
        Vector result = new Vector();
        if (n <= 0) {
            result.add(new Vector());
            return result;
        }
        // Each ordering of n-1 gets n-1 inserted at every position, so there are n! results. For
        // example, 3 gives 6 orderings and 10 gives 3628800.
        Vector shorter = getAllPermutations(n - 1);
        for (int i = 0; i < shorter.size(); i++) {
            Vector one = (Vector) shorter.elementAt(i);
            for (int pos = 0; pos <= one.size(); pos++) {
                Vector longer = new Vector(one);
                longer.add(pos, Integer.valueOf(n - 1));
                result.add(longer);
            }
        }
        return result;
    }
}
