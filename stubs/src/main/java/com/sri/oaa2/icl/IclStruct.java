// Stand-in for com.sri.oaa2.icl.IclStruct (the OAA agent library, served nowhere): an ICL structure,
// a functor with arguments, written name(a,b) (or name alone without arguments).
package com.sri.oaa2.icl;

public class IclStruct extends IclTerm
{
  private final String functor;

  public IclStruct(String functor)
  {
    this.functor = functor;
  }

  public IclStruct(String functor, IclTerm arg1, IclTerm arg2)
  {
    this(functor);
    add(arg1);
    add(arg2);
  }

  public String getFunctor()
  {
    return functor;
  }

  public void add(IclTerm term)
  {
    children.add(term);
  }

  public String toString()
  {
    return children.isEmpty() ? functor : functor + "(" + childrenToString() + ")";
  }
}
