import java.util.Comparator;

import pridelia.api.Tuple;

/**
 * A comparator to compare two tuples based on one key.
 */
public class TupleSortComparator implements Comparator {
  protected String  m_key = null;
  protected boolean m_asc = false;
  
  /**
   * Create a comparator using ordering spec as passed in.
   */
  public TupleSortComparator(String orderingSpec) {
    // The first character is the direction and the rest is the key, e.g. "+name" sorts ascending
    // on name; an empty spec throws.
    m_key = orderingSpec.substring(1, orderingSpec.length());
    m_asc = orderingSpec.substring(0,1).equals("+");
  }
  
  protected String getKey() {
    return m_key;   
  }
  
  public boolean getAscending() {
    return m_asc;   
  }
  
  public int compare(Object o1, Object o2) {
    // Non-tuples are only reported; the cast below then throws.
    if (!(o1 instanceof Tuple)||!(o2 instanceof Tuple))
      System.err.println("One or more elements in tuple comparison are not tuples: <"+o1+">, <"+o2+">");
    Tuple t1 = (Tuple)o1;
    Tuple t2 = (Tuple)o2;
    // Two numbers compare as numbers and two non-numbers as strings; a non-number that sorts
    // before "0" as a string (e.g. a blank value) comes before all numbers, any other after them.
    // A missing value throws.
    String t1Value = t1.getValue(getKey()).toString();
    String t2Value = t2.getValue(getKey()).toString();
    int result;
    try {
      result = Double.compare(Double.parseDouble(t1Value), Double.parseDouble(t2Value));
    } catch (NumberFormatException e) {
      boolean n1 = isNumber(t1Value), n2 = isNumber(t2Value);
      if (n1 == n2) {
        result = t1Value.compareTo(t2Value);
      } else {
        int textSide = (n1 ? t2Value : t1Value).compareTo("0") < 0 ? -1 : 1;
        result = n1 ? -textSide : textSide;
      }
    }
    return getAscending() ? result : -result;
  }
  
  private static boolean isNumber(String s) {
    try {
      Double.parseDouble(s);
      return true;
    } catch (NumberFormatException e) {
      return false;
    }
  }
  
  public boolean equals(Object o) {
    if (!(o instanceof TupleSortComparator)) return false;
    return ((TupleSortComparator)o).getAscending()==this.getAscending()
      && ((TupleSortComparator)o).getKey().equals(this.getKey());
  }
}
