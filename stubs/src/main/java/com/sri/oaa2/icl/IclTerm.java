// Stand-in for com.sri.oaa2.icl.IclTerm (the OAA agent library, served nowhere): a term of the
// Interagent Communication Language. Compound terms (structures, lists) hold their arguments as
// children; toString gives the term in ICL syntax.
package com.sri.oaa2.icl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class IclTerm
{
  protected final List<IclTerm> children = new ArrayList<IclTerm>();

  public Iterator iterator()
  {
    return children.iterator();
  }

  public int getNumChildren()
  {
    return children.size();
  }

  /** Two terms are equal when they are of one kind and read the same. */
  public boolean equals(Object o)
  {
    return o != null && o.getClass() == getClass() && o.toString().equals(toString());
  }

  public int hashCode()
  {
    return toString().hashCode();
  }

  protected String childrenToString()
  {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < children.size(); i++) {
      if (i > 0) {
        sb.append(',');
      }
      sb.append(children.get(i));
    }
    return sb.toString();
  }
}
