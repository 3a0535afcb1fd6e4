package pridelia.compiler.basic;

import java.io.IOException;

/**
 * Token manager of the plan language. Reads an ASCII_CharStream and hands Parser one token at a
 * time, taking the longest match:
 * - punctuation ( ) { } , : + = _ - and the keywords PLAN and BODY;
 * - the section keywords, whose colon is part of the token: INPUT: OUTPUT: WAIT: WAIT_ANY:
 *   ENABLE: ON_LAST: ERROR: OPTIONS: METADATA:;
 * - ID, a letter then letters, digits or _; SLASH_ID, the same holding a /, or starting with one;
 *   COMPLEX_ID, the same holding . or - but no /;
 * - DOLLAR_ID ($id) and CARET_ID (^id), whose image keeps the $ or ^;
 * - STRING, double-quoted on one line, with the escapes \b \f \n \r \t \" \\ kept as written.
 * White space is skipped, and so is a comment from slash-star to star-slash, read in the Comment
 * lexical state. Any other input throws TokenMgrError.
 */
public class ParserTokenManager implements ParserConstants {

  protected ASCII_CharStream input_stream;
  protected int curLexState = DEFAULT;

  public ParserTokenManager(ASCII_CharStream stream) {
    input_stream = stream;
  }

  public void ReInit(ASCII_CharStream stream) {
    input_stream = stream;
    curLexState = DEFAULT;
  }

  /**
   * The loop returns only real tokens; white space and comments go round again.
   */
  public Token getNextToken() {
    char c;
    while (true) {
      try {
        // An IOException here means the end of input, which gives EOF. A comment left open at the
        // end therefore ends the input without error.
        c = input_stream.BeginToken();
      } catch (IOException e) {
        return makeToken(EOF);
      }
      // Inside a comment, each character starts a token of its own and is dropped until star-slash
      // is found.
      if (curLexState == Comment) {
        if (c == '*' && next() == '/') {
          take();
          curLexState = DEFAULT;
        }
        continue;
      }
      switch (c) {
      case ' ': case '\t': case '\n': case '\r': case '\f':
        continue;
      case '(': return makeToken(LPAREN);
      case ')': return makeToken(RPAREN);
      case '{': return makeToken(LBRACE);
      case '}': return makeToken(RBRACE);
      case ',': return makeToken(COMMA);
      case ':': return makeToken(COLON);
      case '+': return makeToken(PLUS);
      case '=': return makeToken(EQUALS);
      case '_': return makeToken(UNDERSCORE);
      case '-': return makeToken(DASH);
      case '"': return readString();
      case '$': return readPrefixed(DOLLAR_ID);
      case '^': return readPrefixed(CARET_ID);
      // A slash opens a comment only when a star follows it. Otherwise it starts a SLASH_ID, such
      // as /a/b.
      case '/':
        if (next() == '*') {
          take();
          curLexState = Comment;
          continue;
        }
        return readId();
      default:
        // Only a letter can start an id. A digit here is a lexical error, and "_x" reads as
        // UNDERSCORE then ID.
        if (isLetter(c)) {
          return readId();
        }
        throw new TokenMgrError("Lexical error at line " + input_stream.getBeginLine() + ", column "
                    + input_stream.getBeginColumn() + ": unexpected character '" + c + "'");
      }
    }
  }

  /**
   * Reads one more character of the current token. A character that turns out not to belong to
   * the token is pushed back, so the caller sees -1 at the end of input or a character to test.
   */
  private int next() {
    try {
      char c = input_stream.readChar();
      // The character is backed up, so it stays unread until take() is called.
      input_stream.backup(1);
      return c;
    } catch (IOException e) {
      return -1;
    }
  }

  /** Takes the character that next() returned into the token. */
  private void take() {
    try {
      input_stream.readChar();
    } catch (IOException e) {
      // next() has already read it
    }
  }

  /** Reads the rest of an id, a slash id, a complex id or a keyword. */
  private Token readId() {
    // A token that began with '/' is a SLASH_ID whatever follows it.
    boolean slash = input_stream.GetImage().equals("/");
    boolean complex = false;
    int c;
    while ((c = next()) != -1 && (isLetter((char) c) || isDigit((char) c) || c == '_'
                                  || c == '/' || c == '.' || c == '-')) {
      take();
      if (c == '/' && next() == '*') {
        input_stream.backup(1);    // the slash starts a comment
        break;
      }
      // A slash wins over '.' or '-': "a/b.c" is a SLASH_ID, and "a.b" is a COMPLEX_ID.
      slash |= c == '/';
      complex |= c == '.' || c == '-';
    }
    if (slash) {
      return makeToken(SLASH_ID);
    }
    if (complex) {
      return makeToken(COMPLEX_ID);
    }
    String image = input_stream.GetImage();
    // Keywords match only plain ids and are case-sensitive, so "plan" is an ID.
    if (image.equals("PLAN")) {
      return makeToken(PLAN);
    }
    if (image.equals("BODY")) {
      return makeToken(BODY);
    }
    // c is the next character, still unread. "INPUT:" becomes one token, while "INPUT :" and
    // "FOO:" each become an ID and then a COLON.
    if (c == ':') {
      int kind = -1;
      // This relies on the section kinds lying from INPUT to METADATA in ParserConstants, each
      // image quoted with its colon, as in "WAIT_ANY:".
      for (int k = INPUT; k <= METADATA; k++) {
        if (tokenImage[k].equals("\"" + image + ":\"")) {
          kind = k;
        }
      }
      if (kind != -1) {
        take();
        return makeToken(kind);
      }
    }
    return makeToken(ID);
  }

  /** Reads $id or ^id; the prefix stays in the image. */
  private Token readPrefixed(int kind) {
    int c = next();
    // The character after $ or ^ must be a letter, so "$1" is an error.
    if (c == -1 || !isLetter((char) c)) {
      throw new TokenMgrError("Lexical error at line " + input_stream.getBeginLine() + ", column "
                  + input_stream.getBeginColumn() + ": " + input_stream.GetImage()
                  + " must be followed by a name");
    }
    // Unlike plain ids, $ and ^ names stop at '/', '.' or '-'.
    while ((c = next()) != -1 && (isLetter((char) c) || isDigit((char) c) || c == '_')) {
      take();
    }
    return makeToken(kind);
  }

  /** Reads a string up to its closing quote; the image keeps the quotes and the escapes. */
  private Token readString() {
    while (true) {
      int c = next();
      // End of input counts as an unclosed string too.
      if (c == -1 || c == '\n' || c == '\r') {
        throw new TokenMgrError("Lexical error at line " + input_stream.getBeginLine() + ", column "
                    + input_stream.getBeginColumn() + ": string not closed on its line");
      }
      take();
      if (c == '"') {
        return makeToken(STRING);
      }
      if (c == '\\') {
        c = next();
        // The escape stays in the image untranslated: for input "a\n", the backslash and the n
        // stay in the image.
        if (c == -1 || "bfnrt\"\\".indexOf(c) < 0) {
          throw new TokenMgrError("Lexical error at line " + input_stream.getEndLine() + ", column "
                      + input_stream.getEndColumn() + ": bad escape in string");
        }
        take();
      }
    }
  }

  private Token makeToken(int kind) {
    Token t = new Token();
    t.kind = kind;
    // EOF gets an empty image; ParseException shows tokenImage[0] for it.
    t.image = (kind == EOF) ? "" : input_stream.GetImage();
    t.beginLine = input_stream.getBeginLine();
    t.beginColumn = input_stream.getBeginColumn();
    t.endLine = input_stream.getEndLine();
    t.endColumn = input_stream.getEndColumn();
    return t;
  }

  /**
   * Only ASCII letters count, so an accented letter is a lexical error.
   */
  private static boolean isLetter(char c) {
    return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
  }

  private static boolean isDigit(char c) {
    return c >= '0' && c <= '9';
  }
}
