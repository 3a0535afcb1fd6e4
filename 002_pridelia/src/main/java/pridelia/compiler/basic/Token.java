package pridelia.compiler.basic;

/**
 * One token read by ParserTokenManager. The parser chains tokens through next as it reads ahead.
 */
public class Token {

  /** Token kind, one of the constants of ParserConstants. */
  public int kind;

  /** Line and column of the first and of the last character of the token. */
  public int beginLine, beginColumn, endLine, endColumn;

  /** Text of the token as it stands in the input. */
  public String image;

  /** Next token, or null when it has not been read yet. */
  public Token next;

}
