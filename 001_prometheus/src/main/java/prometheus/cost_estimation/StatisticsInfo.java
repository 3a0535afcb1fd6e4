package prometheus.cost_estimation;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * <p>Title: StatisticsInfo.java</p>
 * <p>Description: the estimated size of a relation (its number of tuples) and the statistics
 * of its attributes, by attribute name.</p>
 */
public class StatisticsInfo {
    public int nrTuples;

    /**
     * A TreeMap keeps print in attribute name order.
     */
    private TreeMap attrStats = new TreeMap(); // attribute name -> AttributeStatistics

    /**
     * Tuple counts at 25, 50, 75 and 100 percent of a source's answer, as a statistics file
     * gives them; null when not set.
     */
    private String[] counts;

    public StatisticsInfo() {
    }

    public StatisticsInfo(int nrTuples) {
        this.nrTuples = nrTuples;
    }

    public void putStats(String attr, AttributeStatistics stats) {
        attrStats.put(attr, stats);
    }

    public AttributeStatistics getStats(String attr) {
        return (AttributeStatistics) attrStats.get(attr);
    }

    /**
     * Sets the tuple counts read from a statistics file; the full count (the last) is the number
     * of tuples.
     */
    public void setInfo(String counts25, String counts50, String counts75, String counts100) {
        // Every count is trimmed, but only the full count must parse as an int. The others are
        // kept as text for print.
        counts = new String[] { counts25.trim(), counts50.trim(), counts75.trim(), counts100.trim() };
        nrTuples = Integer.parseInt(counts[3]);
    }

    /**
     * A copy whose attribute statistics are copies too, so estimates may change them.
     */
    public StatisticsInfo deepClone() {
        StatisticsInfo copy = new StatisticsInfo(nrTuples);
        // The counts array is shared with the copy. The code shown only ever replaces it in
        // setInfo and never changes it in place.
        copy.counts = counts;
        Iterator it = attrStats.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry e = (Map.Entry) it.next();
            AttributeStatistics as = (AttributeStatistics) e.getValue();
            // A null entry stays null in the copy instead of failing on deepClone.
            copy.attrStats.put(e.getKey(), as == null ? null : as.deepClone());
        }
        return copy;
    }

    public void print() {
        System.out.println("Tuples = " + nrTuples);
        if (counts != null)
            System.out.println("Counts = " + counts[0] + " " + counts[1] + " " + counts[2] + " " + counts[3]);
        Iterator it = attrStats.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry e = (Map.Entry) it.next();
            System.out.println("  " + e.getKey() + ": " + e.getValue());
        }
    }
}
