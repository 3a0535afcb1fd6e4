// Stand-in for com.sri.oaa2.icl.IclStr (the OAA agent library, served nowhere): an ICL atom. It
// prints bare when it reads as a plain atom (a lower-case letter, then letters, digits, _), else
// between single quotes.
package com.sri.oaa2.icl;

public class IclStr extends IclTerm
{
  private final String value;

  public IclStr(String value)
  {
    this.value = value;
  }

  public String toString()
  {
    if (value.matches("[a-z][A-Za-z0-9_]*")) {
      return value;
    }
    return "'" + value.replace("\\", "\\\\").replace("'", "\\'") + "'";
  }
}
