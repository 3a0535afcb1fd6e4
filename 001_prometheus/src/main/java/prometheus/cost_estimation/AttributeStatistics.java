package prometheus.cost_estimation;

import java.util.StringTokenizer;

/**
 * <p>Title: AttributeStatistics.java</p>
 * <p>Description: statistics of one attribute: its number of distinct values and, for a
 * numeric attribute, its smallest and largest value.</p>
 */
public class AttributeStatistics {
    public int distinct;
    public double min;
    public double max;
    public boolean isNumeric;

    public AttributeStatistics() {
    }

    public AttributeStatistics(int distinct) {
        this.distinct = distinct;
    }

    public AttributeStatistics(int distinct, double min, double max) {
        this.distinct = distinct;
        this.min = min;
        this.max = max;
        this.isNumeric = true;
    }

    /**
     * From a statistics file: a histogram, the counts of distinct values per bucket separated by
     * "|" (quotes allowed), e.g. "3|5|2" gives 10 distinct values.
     */
    public AttributeStatistics(String histogram) {
        this.distinct = countDistinct(histogram);
    }

    /**
     * From a statistics file, for a number attribute: its minimum, maximum and histogram.
     */
    public AttributeStatistics(String min, String max, String histogram) {
        // Either bound may be quoted, e.g. "\"3.5\"". A bound that is not a number throws
        // NumberFormatException. The three-argument constructor this calls sets isNumeric.
        this(countDistinct(histogram), Double.parseDouble(unquote(min)), Double.parseDouble(unquote(max)));
    }

    private static String unquote(String s) {
        s = s.trim();
        // Quotes are stripped only as a matching pair around the whole text, so a lone leading
        // quote stays.
        if (s.length() >= 2 && s.startsWith("\"") && s.endsWith("\""))
            s = s.substring(1, s.length() - 1);
        return s.trim();
    }

    private static int countDistinct(String histogram) {
        int sum = 0;
        StringTokenizer st = new StringTokenizer(unquote(histogram), "|");
        // An empty histogram gives 0. StringTokenizer skips empty tokens, so "3||5" gives 8. A
        // bucket that is not an integer throws NumberFormatException.
        while (st.hasMoreTokens())
            sum += Integer.parseInt(st.nextToken().trim());
        return sum;
    }

    public AttributeStatistics deepClone() {
        // The one-int constructor leaves isNumeric false, so the numeric fields must be copied
        // after it.
        AttributeStatistics copy = new AttributeStatistics(distinct);
        copy.min = min;
        copy.max = max;
        copy.isNumeric = isNumeric;
        return copy;
    }

    public String toString() {
        if (isNumeric)
            return "distinct=" + distinct + " min=" + min + " max=" + max;
        return "distinct=" + distinct;
    }
}
