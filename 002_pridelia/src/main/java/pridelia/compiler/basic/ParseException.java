package pridelia.compiler.basic;

/**
 * Thrown by Parser when the token stream does not follow the grammar. The message names the token
 * found, its line and column, and the tokens that were expected there.
 */
public class ParseException extends Exception {

  public ParseException() {
    super("Parse error");
  }

  public ParseException(String message) {
    super(message);
  }

  /**
   * currentToken is the last token read without error; the offending one is currentToken.next.
   * Each row of expectedTokenSequences holds token kinds that index tokenImage.
   */
  public ParseException(Token currentToken, int[][] expectedTokenSequences, String[] tokenImage) {
    super(message(currentToken, expectedTokenSequences, tokenImage));
  }

  private static String message(Token currentToken, int[][] expected, String[] tokenImage) {
    // The offending token is the one after currentToken.
    Token tok = currentToken.next;
    StringBuffer msg = new StringBuffer("Encountered ");
    // At the end of input the token's image is empty, so tokenImage[0] is shown instead.
    msg.append(tok.kind == ParserConstants.EOF ? tokenImage[0] : "\"" + tok.image + "\"");
    msg.append(" at line " + tok.beginLine + ", column " + tok.beginColumn + ".");
    if (expected.length > 0) {
      // With two sequences A and B the message ends " Was expecting one of: A, B". The tokens of
      // one sequence are separated by spaces.
      msg.append(expected.length == 1 ? " Was expecting:" : " Was expecting one of:");
      for (int i = 0; i < expected.length; i++) {
        for (int j = 0; j < expected[i].length; j++) {
          msg.append(' ').append(tokenImage[expected[i][j]]);
        }
        if (i < expected.length - 1) {
          msg.append(',');
        }
      }
    }
    return msg.toString();
  }

}
