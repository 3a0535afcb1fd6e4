/*
 * Supplies math helpers for statistics estimation. combinations computes binomial coefficients by
 * cancelling factors with gcd. probability and phi turn those coefficients into an expected count
 * over p buckets, and computeNewMin and computeNewMax narrow a value range.
 */
package prometheus.cost_estimation;

/**
 * <p>Title: CostUtil.java</p>
 * <p>Description: CostUtil.java contains useful math functions for statistics
 * estimation.</p>
 */
public class CostUtil {
    /**
     * Lists numerator factors 2..n and denominator factors 2..r and 2..n-r, cancels common
     * divisors pairwise, then multiplies what is left of the numerator; for n=5, r=2 that is
     * [2,3,4,5] over [2,2,3], leaving 2*5=10.
     */
    public static long combinations(int n, int r) {
        if (n <= 1 || r == 0 || r == n) return 1;

        long myComb = 1;
        int[] numarray = new int[n - 1];
        int[] denarray = new int[r - 1 + (n - r - 1)];
        for (int i = 0; i < numarray.length; ++i) numarray[i] = i + 2;
        for (int i = 0; i < r - 1; ++i) denarray[i] = i + 2;
        for (int i = 0; i < n - r - 1; ++i) denarray[(r - 1) + i] = i + 2;

        // count holds the denominator factors not yet reduced to 1, and the outer loop ends once
        // all of them are.
        int count = denarray.length;

        while (count > 0) {
            for (int i = 0; i < denarray.length; ++i) {
                if (denarray[i] == 1) continue;

                while (denarray[i] > 1) {
                    for (int j = 0; j < numarray.length; ++j) {
                        if (numarray[j] == 1) continue;
                        int retval = gcd(denarray[i], numarray[j]);

                        if (retval == 1) continue;

                        numarray[j] /= retval;
                        denarray[i] /= retval;
                        if (denarray[i] == 1) --count;
                    }
                }
            }
        }

        for (int i = 0; i < numarray.length; ++i) {
            if (numarray[i] == 1) continue;
            else myComb *= numarray[i];
        }

        return myComb;
    }

    /**
     * Euclid's algorithm, swapping the arguments first so that a >= b.
     */
    static int gcd(int a, int b) {
        if (a < b)
            return gcd(b, a);
        else if (b == 0)
            return a;
        else if (b == 1)
            return 1;
        else
            return gcd(b, (a % b));
    }

    static double probability(int m, int t, int p) {
        int size = m / p; // bucket size

        // Returns zero when fewer than t values lie outside one bucket of size m/p.
        if (m - size < t) return 0.00;
        else if ((t >= size + 1)) {
            return ((double) combinations(m - t, size) / combinations(m, size));
        } else {
            return ((double) combinations(m - size, t) / combinations(m, t));
        }
    }

    /**
     * For m=10, t=2, p=5: size is 2, probability is C(8,2)/C(10,2)=28/45, and 5*(17/45) truncates
     * to 1; a zero count is raised to 1.
     */
    public static int phi(int m, int t, int p) {
        int nOfDVI = (int) (p * (1 - probability(m, t, p)));

        return (nOfDVI == 0) ? 1 : nOfDVI;
    }

    /**
     * Moves min inward by half of (max-min)/t; min 0, max 10, t 5 gives 1, and computeNewMax gives
     * 9 for the same input.
     */
    public static double computeNewMin(double min, double max, int t) {
        double newmin = 0.0;
        return min + (max - min) / t / 2;
    }

    public static double computeNewMax(double min, double max, int t) {
        double newmax = 0.0;
        return max - (max - min) / t / 2;
    }
}
