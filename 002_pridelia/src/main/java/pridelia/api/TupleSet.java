package pridelia.api;

import java.util.LinkedHashSet;

/**
 * Keeps its tuples in the order they were added. Membership depends on Tuple.hashCode and
 * equals(Object), which Tuple does not override, so duplicates are judged by identity.
 */
public class TupleSet extends LinkedHashSet {

  protected AttrList m_attrList;

  /**
   * Constructor.
   *
   * Sets the attribute list and initizes an empty set
   *
   * @param  attrList   The attribute list for the tuples in this set
   */
  public TupleSet(AttrList attrList) {
    // The attribute list is stored but never checked against the tuples that are added.
    m_attrList = attrList;
  }

  /**
   * Adds a tuple to the set
   * @param in  The Tuple
   */
  public void addTuple(Tuple in) {
    add(in);
  }
}
