/*
 * Token kind numbers shared by Parser and ParserTokenManager; tokenImage gives the printable form
 * of each kind at the same index for ParseException messages. Comment and DEFAULT use a separate
 * numbering, since their values overlap kinds 0 and 1.
 */
package pridelia.compiler.basic;

public interface ParserConstants {

  int EOF = 0;
  int STR = 7;
  int FUN = 8;
  int LPAREN = 14;
  int RPAREN = 15;
  int LBRACE = 16;
  int RBRACE = 17;
  int COMMA = 18;
  int COLON = 19;
  int PLUS = 20;
  int EQUALS = 21;
  int PLAN = 22;
  int BODY = 23;
  int SLASH_ID = 24;
  int COMPLEX_ID = 25;
  int DOLLAR_ID = 26;
  int CARET_ID = 27;
  int ID = 28;
  int INPUT = 29;
  int OUTPUT = 30;
  int WAIT = 31;
  int WAIT_ANY = 32;
  int ENABLE = 33;
  int ON_LAST = 34;
  int ERROR = 35;
  int OPTIONS = 36;
  int METADATA = 37;
  int STRING = 38;
  int UNDERSCORE = 39;
  int DASH = 40;

  int Comment = 0;

  int DEFAULT = 1;

  /**
   * Entry i must describe kind i, and the 41 entries must match the array size that
   * generateParseException uses.
   */
  String[] tokenImage = {
    "<EOF>",
    "\" \"",
    "\"\\n\"",
    "\"\\r\"",
    "\"t\"",
    "\"/*\"",
    "\"*/\"",
    "<STR>",
    "<FUN>",
    "\" \"",
    "\"\\r\"",
    "\"\\t\"",
    "\"\\n\"",
    "\"/*\"",
    "\"(\"",
    "\")\"",
    "\"{\"",
    "\"}\"",
    "\",\"",
    "\":\"",
    "\"+\"",
    "\"=\"",
    "\"PLAN\"",
    "\"BODY\"",
    "<SLASH_ID>",
    "<COMPLEX_ID>",
    "<DOLLAR_ID>",
    "<CARET_ID>",
    "<ID>",
    "\"INPUT:\"",
    "\"OUTPUT:\"",
    "\"WAIT:\"",
    "\"WAIT_ANY:\"",
    "\"ENABLE:\"",
    "\"ON_LAST:\"",
    "\"ERROR:\"",
    "\"OPTIONS:\"",
    "\"METADATA:\"",
    "<STRING>",
    "\"_\"",
    "\"-\"",
  };

}
