// Stand-in for com.sri.ai.calo.pridelia.UntranslatablePrideliaToIcl (the OAA bridge library, served
// nowhere): a pridelia value that has no ICL term.
package com.sri.ai.calo.pridelia;

public class UntranslatablePrideliaToIcl extends TranslateException
{
  public UntranslatablePrideliaToIcl(int code, Object value)
  {
    super("pridelia to ICL", code, value);
  }
}
