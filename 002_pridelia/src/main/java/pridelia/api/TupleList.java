package pridelia.api;

import java.util.ArrayList;
import java.util.Collection;

/**
 * An untyped list. getTuple casts, so adding a non-Tuple fails only when it is read back.
 */
public class TupleList extends ArrayList {
  /**
   * Constructor.
   *
   */
  public TupleList() {
    return;
  }

  /**
   * Constructor.
   *
   * @param in  A collection
   */
  public TupleList(Collection in) {
    super(in);
    return;
  }

  /**
   * Add a tuple to the list.
   *
   * @param t  A tuple
   * @return true if list updated
   */
  public boolean addTuple(Tuple t) {
    return super.add(t);
  }

  /**
   * Retrieve a tuple from the list.
   *
   * @param idx  The index
   * @return the Tuple
   */
  public Tuple getTuple(int idx) {
    return (Tuple)super.get(idx);
  }

  /**
   * Retrieve a string representation of the list.
   *
   * @return the string
   */
  public String toString() {
    String retstr = "[";

    for (int idx=0; idx < size(); idx++) {
      if (getTuple(idx) != null) {
        retstr += ((idx > 0)? ", " : "") + getTuple(idx).toString();
      } else {
        retstr += ((idx > 0)? ", null" : "null");
      }
    }

    return retstr + "]";
  }

  /**
   * Retrieve the attribute list.
   *
   * @return the AttrList
   */
  public AttrList getAttrList() {
    // The attribute list is taken from the first tuple and is null when the list is empty. A null
    // first element throws.
    return (size() > 0)? getTuple(0).getAttrList() : null;
  }
}
