// Stand-in for com.sri.oaa2.icl.IclInt (the OAA agent library, served nowhere): an ICL integer.
package com.sri.oaa2.icl;

public class IclInt extends IclTerm
{
  private final int value;

  public IclInt(int value)
  {
    this.value = value;
  }

  public int toInteger()
  {
    return value;
  }

  public String toString()
  {
    return Integer.toString(value);
  }
}
