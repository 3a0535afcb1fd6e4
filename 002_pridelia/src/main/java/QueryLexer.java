/*
 * Acts as an antlr TokenStream that QueryParser pulls from one token at a time through nextToken.
 * One character of lookahead is held in la. Every token routine leaves la on the first character
 * after its token, so the next call starts there without reading it again. Token type numbers come
 * from QueryParserTokenTypes, shared with the parser.
 */
import java.io.IOException;
import java.io.Reader;

import antlr.CommonToken;
import antlr.Token;
import antlr.TokenStream;
import antlr.TokenStreamException;

/**
 * Splits a select or join expression into the tokens QueryParser expects: the keywords or, and,
 * not, like, notlike (any case), the comparison operators, parentheses, quoted text (STRING, quotes
 * removed), numbers (NUMBER), dates yyyy-mm-dd (DATE), times hh:mm with AM/PM (TIME), and names
 * made of letters, digits, '.', '_' and '/' (PATH), ending with EOF.
 */
public class QueryLexer implements TokenStream, QueryParserTokenTypes {

	private Reader in;
	private int la; // The next character, -1 at the end.

	public QueryLexer(Reader in) {
		this.in = in;
		// -2 means nothing has been read yet, so the first nextToken reads lazily; Reader.read
		// returns only -1 or 0..65535, so -2 cannot clash.
		la = -2;
	}

	public Token nextToken() throws TokenStreamException {
		try {
			if (la == -2)
				la = in.read();
			while (la != -1 && Character.isWhitespace((char) la))
				la = in.read();
			// Once the input is used up, every further call returns another EOF token.
			if (la == -1)
				return new CommonToken(EOF, "<EOF>");
			char c = (char) la;
			switch (c) {
			case '(':
				la = in.read();
				return new CommonToken(LPAREN, "(");
			case ')':
				la = in.read();
				return new CommonToken(RPAREN, ")");
			case '=':
				la = in.read();
				return new CommonToken(EQ, "=");
			case '!':
				la = in.read();
				// A lone '!' is an error; negation is written with the keyword not.
				if (la != '=')
					throw new TokenStreamException("'=' expected after '!'");
				la = in.read();
				return new CommonToken(NEQ, "!=");
			case '<':
				la = in.read();
				if (la == '=') {
					la = in.read();
					return new CommonToken(LTEQ, "<=");
				}
				if (la == '>') {
					la = in.read();
					// <> is another spelling of NEQ; the token keeps the text as written.
					return new CommonToken(NEQ, "<>");
				}
				return new CommonToken(LT, "<");
			case '>':
				la = in.read();
				if (la == '=') {
					la = in.read();
					return new CommonToken(GTEQ, ">=");
				}
				return new CommonToken(GT, ">");
			case '\'':
			case '"':
				// Either quote opens a string and only the same quote closes it, with no escapes,
				// so the other quote may appear inside.
				return new CommonToken(STRING, quoted(c));
			}
			// A leading '-' or digit always goes to number(), so "-" alone becomes NUMBER "-" and
			// "2x" becomes NUMBER, not PATH.
			if (Character.isDigit(c) || (c == '-'))
				return number();
			if (isPathChar(c))
				return word();
			throw new TokenStreamException("Unexpected character '" + c + "'");
		} catch (IOException e) {
			throw new TokenStreamException(e.toString());
		}
	}

	private String quoted(char quote) throws IOException, TokenStreamException {
		StringBuffer text = new StringBuffer();
		la = in.read();
		while (la != quote) {
			if (la == -1)
				throw new TokenStreamException("Unterminated string: " + quote + text);
			text.append((char) la);
			la = in.read();
		}
		la = in.read();
		return text.toString();
	}

	private Token number() throws IOException {
		StringBuffer text = new StringBuffer();
		text.append((char) la);
		la = in.read();
		// Letters, '-' and ':' are also taken so that dates and times arrive as one run, which the
		// patterns below then classify.
		while (la != -1 && (Character.isDigit((char) la) || la == '.' || la == '-' || la == ':'
				|| Character.isLetter((char) la)))
		{
			text.append((char) la);
			la = in.read();
		}
		String s = text.toString();
		if (s.matches("\\d{4}-\\d{1,2}-\\d{1,2}"))
			return new CommonToken(DATE, s);
		// Examples: "2004-3-15" gives DATE, "10:30pm" and "10:30" give TIME, and "1.5e3" or
		// "12abc" give NUMBER.
		if (s.matches("\\d{1,2}:\\d{2}([aApP][mM])?"))
			return new CommonToken(TIME, s);
		return new CommonToken(NUMBER, s);
	}

	private Token word() throws IOException {
		StringBuffer text = new StringBuffer();
		while (la != -1 && isPathChar((char) la)) {
			text.append((char) la);
			la = in.read();
		}
		String s = text.toString();
		String k = s.toLowerCase();
		// Keywords match in any case, but the token keeps the original text.
		if (k.equals("or"))
			return new CommonToken(OR, s);
		if (k.equals("and"))
			return new CommonToken(AND, s);
		if (k.equals("not"))
			return new CommonToken(NOT, s);
		if (k.equals("like"))
			return new CommonToken(LIKE, s);
		if (k.equals("notlike"))
			return new CommonToken(NOTLIKE, s);
		return new CommonToken(PATH, s);
	}

	private static boolean isPathChar(char c) {
		// '.' and '/' let names such as l.x and slash paths read as one PATH.
		return Character.isLetterOrDigit(c) || c == '.' || c == '_' || c == '/';
	}
}
