package pridelia.compiler.basic;

/**
 * Thrown by ParserTokenManager on input that starts no token, such as a stray character or an
 * unterminated string. The message names the line and column.
 */
public class TokenMgrError extends Error {

  /**
   * This is an Error, not an Exception, so handlers that catch only Exception let it through.
   */
  public TokenMgrError(String message) {
    super(message);
  }

}
