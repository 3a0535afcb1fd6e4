// Stand-in for com.sri.oaa2.icl.IclList (the OAA agent library, served nowhere): an ICL list,
// written [a,b].
package com.sri.oaa2.icl;

public class IclList extends IclTerm
{
  public IclList()
  {
  }

  public void add(IclTerm term)
  {
    children.add(term);
  }

  public String toString()
  {
    return "[" + childrenToString() + "]";
  }
}
