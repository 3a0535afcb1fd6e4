/**
 * Token type numbers shared by the query parser's rules and its _tokenNames table, whose entry at
 * each number names that token; 0 and 2 are unused.
 */
public interface QueryParserTokenTypes {
	int EOF = 1;
	int NULL_TREE_LOOKAHEAD = 3;
	int OR = 4;
	int AND = 5;
	int NOT = 6;
	int EQ = 7;
	int NEQ = 8;
	int GT = 9;
	int GTEQ = 10;
	int LT = 11;
	int LTEQ = 12;
	int LIKE = 13;
	int NOTLIKE = 14;
	int TIME = 15;
	int DATE = 16;
	int STRING = 17;
	int NUMBER = 18;
	int PATH = 19;
	int LPAREN = 20;
	int RPAREN = 21;
	int COLON = 22;
	int WS = 23;
	int SEPARATOR = 24;
	int TAG = 25;
	int NEWTAG = 26;
	int DIGIT = 27;
	int ALPHA = 28;
	int ALPHANUM = 29;
}
