// Stand-in for com.sri.ai.calo.pridelia.TranslateException (the OAA bridge library, served nowhere):
// a value that cannot be carried between a pridelia tuple and an ICL term.
package com.sri.ai.calo.pridelia;

public class TranslateException extends Exception
{
  public TranslateException(String direction, int code, Object value)
  {
    super("cannot translate " + direction + " (code " + code + "): " + value);
  }
}
