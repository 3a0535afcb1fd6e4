/*
 * Parses a boolean query from a token stream into an abstract syntax tree by recursive descent,
 * looking one token ahead. Each rule method builds its subtree in a local ASTPair and leaves it in
 * the inherited returnAST field. Every rule clears that field on entry, so the calling rule must
 * attach it with addASTChild before it calls the next rule. Precedence runs from or (lowest)
 * through and, an optional not and one optional comparison, down to literals, paths and
 * parenthesised subexpressions; each operator becomes a tree root with its operands as children.
 */
import antlr.ASTFactory;
import antlr.ASTPair;
import antlr.LLkParser;
import antlr.NoViableAltException;
import antlr.ParserSharedInputState;
import antlr.RecognitionException;
import antlr.TokenBuffer;
import antlr.TokenStream;
import antlr.TokenStreamException;
import antlr.collections.AST;

public class QueryParser extends LLkParser       implements QueryParserTokenTypes
 {

/**
 * k is the number of lookahead tokens. Every public constructor fixes it at 1, which is all the
 * rules need, since they only inspect LA(1).
 */
protected QueryParser(TokenBuffer tokenBuf, int k) {
  super(tokenBuf,k);
  tokenNames = _tokenNames;
  buildTokenTypeASTClassMap();
  astFactory = new ASTFactory(getTokenTypeToASTClassMap());
}

public QueryParser(TokenBuffer tokenBuf) {
  this(tokenBuf,1);
}

protected QueryParser(TokenStream lexer, int k) {
  super(lexer,k);
  tokenNames = _tokenNames;
  buildTokenTypeASTClassMap();
  astFactory = new ASTFactory(getTokenTypeToASTClassMap());
}

public QueryParser(TokenStream lexer) {
  this(lexer,1);
}

public QueryParser(ParserSharedInputState state) {
  super(state,1);
  tokenNames = _tokenNames;
  buildTokenTypeASTClassMap();
  astFactory = new ASTFactory(getTokenTypeToASTClassMap());
}

	/**
	 * This is the entry rule: it parses one whole query and then requires EOF, so trailing tokens
	 * such as an unmatched right parenthesis raise a recognition error instead of being ignored.
	 */
	public final void boolexpr() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST boolexpr_AST = null;
		
		orexpr();
		astFactory.addASTChild(currentAST, returnAST);
		match(EOF);
		boolexpr_AST = (AST)currentAST.root;
		returnAST = boolexpr_AST;
	}
	
	/**
	 * Each OR becomes the new root, with the tree built so far as its first child, so chains are
	 * left-associative: a or b or c yields OR(OR(a, b), c).
	 */
	public final void orexpr() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST orexpr_AST = null;
		
		andexpr();
		astFactory.addASTChild(currentAST, returnAST);
		{
		_loop3:
		do {
			if ((LA(1)==OR)) {
				AST tmp3_AST = null;
				tmp3_AST = astFactory.create(LT(1));
				astFactory.makeASTRoot(currentAST, tmp3_AST);
				match(OR);
				andexpr();
				astFactory.addASTChild(currentAST, returnAST);
			}
			else {
				break _loop3;
			}
			
		} while (true);
		}
		orexpr_AST = (AST)currentAST.root;
		returnAST = orexpr_AST;
	}
	
	/**
	 * Because orexpr calls andexpr for each of its operands, and binds tighter than or: a or b and
	 * c yields OR(a, AND(b, c)).
	 */
	public final void andexpr() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST andexpr_AST = null;
		
		notexpr();
		astFactory.addASTChild(currentAST, returnAST);
		{
		_loop6:
		do {
			if ((LA(1)==AND)) {
				AST tmp4_AST = null;
				tmp4_AST = astFactory.create(LT(1));
				astFactory.makeASTRoot(currentAST, tmp4_AST);
				match(AND);
				notexpr();
				astFactory.addASTChild(currentAST, returnAST);
			}
			else {
				break _loop6;
			}
			
		} while (true);
		}
		andexpr_AST = (AST)currentAST.root;
		returnAST = andexpr_AST;
	}
	
	/**
	 * When NOT is present it is made the root before the comparison is parsed, so the comparison
	 * becomes its only child. A second not is rejected, because the next token must start an
	 * operand.
	 */
	public final void notexpr() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST notexpr_AST = null;
		
		{
		switch ( LA(1)) {
		case NOT:
		{
			AST tmp5_AST = null;
			tmp5_AST = astFactory.create(LT(1));
			astFactory.makeASTRoot(currentAST, tmp5_AST);
			match(NOT);
			break;
		}
		case TIME:
		case DATE:
		case STRING:
		case NUMBER:
		case PATH:
		case LPAREN:
		{
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		}
		comparison();
		astFactory.addASTChild(currentAST, returnAST);
		notexpr_AST = (AST)currentAST.root;
		returnAST = notexpr_AST;
	}
	
	/**
	 * Parses an operand, optionally followed by one comparison operator and a second operand; the
	 * operator becomes the root, so x = 3 yields EQ(x, 3). Only one comparison is allowed: x = 3 =
	 * 4 is rejected once the enclosing rule expects EOF or a right parenthesis.
	 */
	public final void comparison() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST comparison_AST = null;
		
		operand();
		astFactory.addASTChild(currentAST, returnAST);
		{
		// A token that may legally follow a comparison (EOF, or, and, right parenthesis) ends it
		// without an operator. Any other token that is not a comparison operator throws at once.
		switch ( LA(1)) {
		case EOF:
		case OR:
		case AND:
		case RPAREN:
		{
			break;
		}
		case EQ:
		case NEQ:
		case GT:
		case GTEQ:
		case LT:
		case LTEQ:
		case LIKE:
		case NOTLIKE:
		{
			{
			switch ( LA(1)) {
			case EQ:
			{
				AST tmp6_AST = null;
				tmp6_AST = astFactory.create(LT(1));
				astFactory.makeASTRoot(currentAST, tmp6_AST);
				match(EQ);
				break;
			}
			case NEQ:
			{
				AST tmp7_AST = null;
				tmp7_AST = astFactory.create(LT(1));
				astFactory.makeASTRoot(currentAST, tmp7_AST);
				match(NEQ);
				break;
			}
			case GT:
			{
				AST tmp8_AST = null;
				tmp8_AST = astFactory.create(LT(1));
				astFactory.makeASTRoot(currentAST, tmp8_AST);
				match(GT);
				break;
			}
			case GTEQ:
			{
				AST tmp9_AST = null;
				tmp9_AST = astFactory.create(LT(1));
				astFactory.makeASTRoot(currentAST, tmp9_AST);
				match(GTEQ);
				break;
			}
			case LT:
			{
				AST tmp10_AST = null;
				tmp10_AST = astFactory.create(LT(1));
				astFactory.makeASTRoot(currentAST, tmp10_AST);
				match(LT);
				break;
			}
			case LTEQ:
			{
				AST tmp11_AST = null;
				tmp11_AST = astFactory.create(LT(1));
				astFactory.makeASTRoot(currentAST, tmp11_AST);
				match(LTEQ);
				break;
			}
			case LIKE:
			{
				AST tmp12_AST = null;
				tmp12_AST = astFactory.create(LT(1));
				astFactory.makeASTRoot(currentAST, tmp12_AST);
				match(LIKE);
				break;
			}
			case NOTLIKE:
			{
				AST tmp13_AST = null;
				tmp13_AST = astFactory.create(LT(1));
				astFactory.makeASTRoot(currentAST, tmp13_AST);
				match(NOTLIKE);
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
			}
			operand();
			astFactory.addASTChild(currentAST, returnAST);
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		}
		comparison_AST = (AST)currentAST.root;
		returnAST = comparison_AST;
	}
	
	/**
	 * The alternative is chosen from the single lookahead token. The operand subtree is a literal
	 * or path leaf, or the tree of a parenthesised expression.
	 */
	public final void operand() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST operand_AST = null;
		
		switch ( LA(1)) {
		case TIME:
		case DATE:
		case STRING:
		case NUMBER:
		{
			literal();
			astFactory.addASTChild(currentAST, returnAST);
			operand_AST = (AST)currentAST.root;
			break;
		}
		case PATH:
		{
			path();
			astFactory.addASTChild(currentAST, returnAST);
			operand_AST = (AST)currentAST.root;
			break;
		}
		case LPAREN:
		{
			parenexpr();
			astFactory.addASTChild(currentAST, returnAST);
			operand_AST = (AST)currentAST.root;
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		returnAST = operand_AST;
	}
	
	/**
	 * Each kind of literal becomes a leaf node made from the current token, which keeps that
	 * token's text and type.
	 */
	public final void literal() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST literal_AST = null;
		
		switch ( LA(1)) {
		case NUMBER:
		{
			AST tmp14_AST = null;
			tmp14_AST = astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp14_AST);
			match(NUMBER);
			literal_AST = (AST)currentAST.root;
			break;
		}
		case DATE:
		{
			AST tmp15_AST = null;
			tmp15_AST = astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp15_AST);
			match(DATE);
			literal_AST = (AST)currentAST.root;
			break;
		}
		case TIME:
		{
			AST tmp16_AST = null;
			tmp16_AST = astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp16_AST);
			match(TIME);
			literal_AST = (AST)currentAST.root;
			break;
		}
		case STRING:
		{
			AST tmp17_AST = null;
			tmp17_AST = astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp17_AST);
			match(STRING);
			literal_AST = (AST)currentAST.root;
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		returnAST = literal_AST;
	}
	
	public final void path() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST path_AST = null;
		
		AST tmp18_AST = null;
		tmp18_AST = astFactory.create(LT(1));
		astFactory.addASTChild(currentAST, tmp18_AST);
		match(PATH);
		path_AST = (AST)currentAST.root;
		returnAST = path_AST;
	}
	
	/**
	 * The parentheses are matched but not added to the tree, so grouping shows only in the tree's
	 * shape: (a or b) and c yields AND(OR(a, b), c).
	 */
	public final void parenexpr() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		AST parenexpr_AST = null;
		
		match(LPAREN);
		orexpr();
		astFactory.addASTChild(currentAST, returnAST);
		match(RPAREN);
		parenexpr_AST = (AST)currentAST.root;
		returnAST = parenexpr_AST;
	}
	
	
	/**
	 * Indexed by token type, so entry 4 is the or keyword, matching OR = 4 in
	 * QueryParserTokenTypes; indexes 0 and 2 hold placeholder names.
	 */
	public static final String[] _tokenNames = {
		"<0>",
		"EOF",
		"<2>",
		"NULL_TREE_LOOKAHEAD",
		"\"or\"",
		"\"and\"",
		"\"not\"",
		"EQ",
		"NEQ",
		"GT",
		"GTEQ",
		"LT",
		"LTEQ",
		"LIKE",
		"NOTLIKE",
		"TIME",
		"DATE",
		"STRING",
		"NUMBER",
		"PATH",
		"LPAREN",
		"RPAREN",
		"COLON",
		"WS",
		"SEPARATOR",
		"TAG",
		"NEWTAG",
		"DIGIT",
		"ALPHA",
		"ALPHANUM"
	};
	
	/**
	 * Leaves the type-to-class map empty, so the ASTFactory creates every node with its default
	 * node class. Each constructor calls this before it builds the factory.
	 */
	protected void buildTokenTypeASTClassMap() {
		tokenTypeToASTClassMap=null;
	};
	
	}
