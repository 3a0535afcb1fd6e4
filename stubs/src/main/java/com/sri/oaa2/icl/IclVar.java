// Stand-in for com.sri.oaa2.icl.IclVar (the OAA agent library, served nowhere): an ICL variable,
// named with an initial capital.
package com.sri.oaa2.icl;

public class IclVar extends IclTerm
{
  private final String name;

  public IclVar(String name)
  {
    this.name = name;
  }

  public String toString()
  {
    return name;
  }
}
