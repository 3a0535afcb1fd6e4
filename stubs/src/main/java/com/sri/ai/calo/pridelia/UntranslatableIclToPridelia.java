// Stand-in for com.sri.ai.calo.pridelia.UntranslatableIclToPridelia (the OAA bridge library, served
// nowhere): an ICL term that has no pridelia value.
package com.sri.ai.calo.pridelia;

public class UntranslatableIclToPridelia extends TranslateException
{
  public UntranslatableIclToPridelia(int code, Object value)
  {
    super("ICL to pridelia", code, value);
  }
}
