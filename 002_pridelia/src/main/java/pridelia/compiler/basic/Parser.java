/*
 * Turns one plan text into a MutablePlanDesc by recursive descent, then passes the filled
 * description to ParserHelper checks and elaborations. Each grammar method looks at the next token
 * jj_nt to choose a branch and takes tokens through jj_consume_token. When an optional branch is
 * skipped, it stamps jj_la1 with the current jj_gen so that a later failure can list the token
 * kinds that would have fit. The list methods build their arrays by recursing once per element
 * with a running index. m_partialParse gathers inputs, outputs, metadata and operators as they are
 * read, while m_substitutions, filled from OPTIONS, serves the $name parameters read later in
 * BODY.
 */
package pridelia.compiler.basic;

import java.io.InputStream;
import java.io.Reader;
import java.util.Hashtable;
import java.util.Vector;

import pridelia.api.OperatorDesc;
import pridelia.api.ParameterDesc;
import pridelia.api.VariableDesc;

/** 
 * \brief Basic plan compiler!
 *
 * Parses a single PLAN block: a name, optional INPUT, OUTPUT,
 * OPTIONS and METADATA sections, and a BODY holding the operator
 * invocations of the plan.
 */

public class Parser implements ParserConstants {

/**
 * Shared by every section method, and op() also writes ERROR handler operators straight into it;
 * ReInit leaves it as is.
 */
protected MutablePlanDesc m_partialParse = new MutablePlanDesc();
/**
 * Filled only when an OPTIONS section is present. A $name input parameter looks its name up here;
 * restricted_in_param() raises a ParseException when it finds none.
 */
protected Hashtable m_substitutions;

  private Parser() {
  }

  /**
   * The ParserHelper steps run only when parse_plan returns normally, since a ParseException
   * leaves this method before them.
   */
  public MutablePlanDesc parse() throws ParseException {
    parse_plan();
    // everything after this assumes successful parse
    ParserHelper.verify(m_partialParse);
    // Each step gets the same description object, which is then returned, so these calls run in
    // the order written.
    ParserHelper.addUnderscoreInit(m_partialParse);
    ParserHelper.elaborateParams(m_partialParse);
    ParserHelper.checkForNoCycles(m_partialParse);
    ParserHelper.elaborateMetadata(m_partialParse);
    return m_partialParse;
  }

  /**
   * The header sections are each tested once, in the order INPUT, OUTPUT, OPTIONS, METADATA, so
   * each may appear at most once and in that order; for example, "OUTPUT: ... INPUT: ..." consumes
   * OUTPUT, skips the rest, then fails when BODY meets INPUT.
   */
  final public void parse_plan() throws ParseException {
    ParameterDesc[] inputs, outputs;
    Hashtable options;
    Token t;
    OperatorDesc operator;
    jj_consume_token(PLAN);
    t = jj_consume_token(ID);
    jj_consume_token(LBRACE);
    switch (jj_nt.kind) {
    case INPUT:
      jj_consume_token(INPUT);
      inputs = typed_var_list();
                m_partialParse.addInputs(inputs);
      break;
    default:
      // Skipping records this choice point under the current jj_gen, so if the next consume fails,
      // INPUT is listed among the expected kinds.
      jj_la1[0] = jj_gen;
      ;
    }
    switch (jj_nt.kind) {
    case OUTPUT:
      jj_consume_token(OUTPUT);
      outputs = typed_var_list();
                m_partialParse.addOutputs(outputs);
      break;
    default:
      jj_la1[1] = jj_gen;
      ;
    }
    switch (jj_nt.kind) {
    case OPTIONS:
      jj_consume_token(OPTIONS);
      // The OPTIONS pairs do not go into the plan; they only feed the $name lookups in
      // restricted_in_param during BODY.
      m_substitutions = name_val_list();
      break;
    default:
      jj_la1[2] = jj_gen;
      ;
    }
    switch (jj_nt.kind) {
    case METADATA:
      jj_consume_token(METADATA);
      options = name_val_list();
                m_partialParse.setMetadata(options);
      break;
    default:
      jj_la1[3] = jj_gen;
      ;
    }
    jj_consume_token(BODY);
    jj_consume_token(LBRACE);
    // BODY needs at least one operator, because op() runs before the test, and it goes on while
    // the next token can start an operator name.
    label_1:
    while (true) {
      operator = op();
      m_partialParse.addOperator(operator);
      switch (jj_nt.kind) {
      case SLASH_ID:
      case ID:
        ;
        break;
      default:
        jj_la1[4] = jj_gen;
        break label_1;
      }
    }
    jj_consume_token(RBRACE);
    jj_consume_token(RBRACE);
                          // The plan name is set only after both closing braces are read.
                          m_partialParse.setName(t.image);
  }

  /**
   * Needs at least one key=value pair; keys are ID or COMPLEX_ID images and values come from
   * full_string, so "a"+"b" gives "ab"; a repeated key keeps its last value, as Hashtable.put
   * replaces it, so a="x", a="y" gives y.
   */
  final public Hashtable name_val_list() throws ParseException {
    Hashtable result = new Hashtable();
    Token t1;
    String t2;
    switch (jj_nt.kind) {
    case COMPLEX_ID:
      t1 = jj_consume_token(COMPLEX_ID);
      break;
    case ID:
      t1 = jj_consume_token(ID);
      break;
    default:
      jj_la1[5] = jj_gen;
      // With -1 as the wanted kind, no token kind from ParserConstants matches, so
      // jj_consume_token throws the detailed exception built from jj_la1.
      jj_consume_token(-1);
      throw new ParseException();
    }
    jj_consume_token(EQUALS);
    t2 = full_string();
    result.put(t1.image, t2);
    label_2:
    while (true) {
      switch (jj_nt.kind) {
      case COMMA:
        ;
        break;
      default:
        jj_la1[6] = jj_gen;
        break label_2;
      }
      jj_consume_token(COMMA);
      switch (jj_nt.kind) {
      case COMPLEX_ID:
        t1 = jj_consume_token(COMPLEX_ID);
        break;
      case ID:
        t1 = jj_consume_token(ID);
        break;
      default:
        jj_la1[7] = jj_gen;
        jj_consume_token(-1);
        throw new ParseException();
      }
      jj_consume_token(EQUALS);
      t2 = full_string();
      result.put(t1.image, t2);
    }
    return result;
  }

  /** take a list of identifiers (which really don't posess any type
      or any verifiable content).  Each of them gets an Unknown
      type */
  final public ParameterDesc[] var_list() throws ParseException {
    String[] strings;
    int i;
    strings = id_list();
    ParameterDesc[] result = new ParameterDesc[strings.length];
    for(i=0; i<result.length; i++) {
       result[i] = new MutableVariableDesc(BasicTypeDesc.makeTypeDesc("Unknown"), 
                                           strings[i]);
    }
    return result;
  }

  /**
   * Returns a zero-length array when the section is empty, e.g. "INPUT:" followed directly by
   * "OUTPUT:".
   */
  final public ParameterDesc[] typed_var_list() throws ParseException {ParameterDesc[] result = new ParameterDesc[0];
    switch (jj_nt.kind) {
    case ID:
      result = nonempty_typed_var_list(0);
      break;
    default:
      jj_la1[8] = jj_gen;
      ;
    }
    return result;
  }
  
  /**
   * Each entry is "type name", optionally followed by {key=value,...}; the innermost call
   * allocates an array of length i+1 and each level fills its own slot on the way back, so "int a,
   * str b" gives [a, b] with length 2.
   */
  final public ParameterDesc[] nonempty_typed_var_list(int i) throws ParseException {
    Token t1, t2;
    Hashtable metadata = null;
    ParameterDesc[] result = null;
    t1 = jj_consume_token(ID);
    t2 = jj_consume_token(ID);
    switch (jj_nt.kind) {
    case LBRACE:
      jj_consume_token(LBRACE);
      metadata = name_val_list();
      jj_consume_token(RBRACE);
      break;
    default:
      jj_la1[9] = jj_gen;
      ;
    }
    switch (jj_nt.kind) {
    case COMMA:
      jj_consume_token(COMMA);
      result = nonempty_typed_var_list(i+1);
      break;
    default:
      jj_la1[10] = jj_gen;
      ;
    }
                    if(result == null) { result = new ParameterDesc[i+1]; }
                    result[i] = 
      new MutableVariableDesc(BasicTypeDesc.makeTypeDesc(t1.image),
                              t2.image, metadata);
    return result;
  }

  /**
   * Same empty-list rule as typed_var_list, for bare names.
   */
  final public String[] id_list() throws ParseException {String[] result = new String[0];
    switch (jj_nt.kind) {
    case ID:
      result = nonempty_id_list(0);
      break;
    default:
      jj_la1[11] = jj_gen;
      ;
    }
    return result;
  }
  
  /**
   * Same index-then-allocate recursion: "a, b, c" reaches i=2, allocates length 3, and fills slots
   * 2, 1, 0 as the calls return.
   */
  final public String[] nonempty_id_list(int i) throws ParseException {
    Token name;
    String[] result = null;
    name = jj_consume_token(ID);
    switch (jj_nt.kind) {
    case COMMA:
      jj_consume_token(COMMA);
      result = nonempty_id_list(i+1);
      break;
    default:
      jj_la1[12] = jj_gen;
      ;
    }
                    if(result == null) { result = new String[i+1]; }
                    result[i] = name.image;
    return result;
  }

  /** returns an operator. An ERROR handler is parsed as a separate
      operator and added to m_partialParse directly */
  final public OperatorDesc op() throws ParseException {
    Token name;
    ParameterDesc[] in_param = new ParameterDesc[0];
    ParameterDesc[] out_param = new ParameterDesc[0];
    ParameterDesc[] wait_set = new VariableDesc[0];
    ParameterDesc[] wait_any_set = new VariableDesc[0];
    ParameterDesc[] enable_set = new VariableDesc[0];
    ParameterDesc[] on_last_set = new VariableDesc[0];
    VariableDesc[] error_set = new VariableDesc[0];
    Hashtable metadata = new Hashtable();
    switch (jj_nt.kind) {
    case SLASH_ID:
      name = jj_consume_token(SLASH_ID);
      break;
    case ID:
      name = jj_consume_token(ID);
      break;
    default:
      jj_la1[13] = jj_gen;
      jj_consume_token(-1);
      throw new ParseException();
    }
    jj_consume_token(LPAREN);
    // These cases must match the tokens that in_param accepts first; otherwise a valid parameter
    // is skipped or in_param_list fails.
    switch (jj_nt.kind) {
    case LPAREN:
    case DOLLAR_ID:
    case CARET_ID:
    case ID:
    case STRING:
      in_param = in_param_list(0);
      break;
    default:
      jj_la1[14] = jj_gen;
      ;
    }
    jj_consume_token(COLON);
    switch (jj_nt.kind) {
    case LPAREN:
    case ID:
    case UNDERSCORE:
    case DASH:
      // These are the tokens that can start an out_param.
      out_param = out_param_list(0);
      break;
    default:
      jj_la1[15] = jj_gen;
      ;
    }
    jj_consume_token(RPAREN);
      switch (jj_nt.kind) {
      case LBRACE:
        jj_consume_token(LBRACE);
        switch (jj_nt.kind) {
        case WAIT:
          jj_consume_token(WAIT);
          wait_set = var_list();
          break;
        default:
          jj_la1[16] = jj_gen;
          ;
        }
        switch (jj_nt.kind) {
        case WAIT_ANY:
          jj_consume_token(WAIT_ANY);
          wait_any_set = var_list();
          break;
        default:
          jj_la1[17] = jj_gen;
          ;
        }
        switch (jj_nt.kind) {
        case ENABLE:
          jj_consume_token(ENABLE);
          enable_set = var_list();
          break;
        default:
          jj_la1[18] = jj_gen;
          ;
        }
        switch (jj_nt.kind) {
        case ON_LAST:
          jj_consume_token(ON_LAST);
          on_last_set = var_list();
          break;
        default:
          jj_la1[19] = jj_gen;
          ;
        }
        switch (jj_nt.kind) {
        // The handler is parsed by a recursive op() call, so it may have its own brace block,
        // including its own ERROR clause.
        case ERROR:
          jj_consume_token(ERROR);
                              // the error handler operator gets a wait
                              // set entry for an anonymous
                              // enable_for_err variable
          OperatorDesc error_op = op();
          // The fresh variable goes into the handler's wait set, and the same one-element array
          // becomes this operator's error set, so both operators share it. The handler is added to
          // the plan now, ahead of the operator that owns it, which parse_plan adds after op()
          // returns.
          String errvar = UniqueName.getWithBase("_anon_enable_for_err_");
                              error_set = new MutableVariableDesc[1];
                              error_set[0] = new MutableVariableDesc(errvar);
                              ((MutableOperatorDesc)error_op).addWaitSet(error_set);
                              m_partialParse.addOperator(error_op);
          break;
        default:
          jj_la1[20] = jj_gen;
          ;
        }
        switch (jj_nt.kind) {
        case METADATA:
          jj_consume_token(METADATA);
          metadata = name_val_list();
          break;
        default:
          jj_la1[21] = jj_gen;
          ;
        }
        jj_consume_token(RBRACE);
        break;
      default:
        jj_la1[22] = jj_gen;
        ;
      }
                        // The constructor takes enable, on_last, wait, wait_any in that order,
                        // which differs from the order of the clauses in the text.
                        return new MutableOperatorDesc
                                           (name.image, in_param, out_param,
                                            CastingEngine.toVariableList(enable_set),
                                            CastingEngine.toVariableList(on_last_set),
                                            CastingEngine.toVariableList(wait_set),
                                            CastingEngine.toVariableList(wait_any_set),
                                            error_set, metadata);
  }

  /** returns an array of parameters */
  final public ParameterDesc[] restricted_in_param_list(int i) throws ParseException {
    ParameterDesc cur;
    ParameterDesc[] result = null;
    cur = restricted_in_param();
    switch (jj_nt.kind) {
    case COMMA:
      jj_consume_token(COMMA);
      result = in_param_list(i+1);
      break;
    default:
      jj_la1[23] = jj_gen;
      ;
    }
                    if(result == null) { result = new ParameterDesc[i+1]; }
                    result[i] = cur;
    return result;
  }

  /**
   * Entries may be single parameters or parenthesised groups, in source order.
   */
  final public ParameterDesc[] in_param_list(int i) throws ParseException {
    ParameterDesc cur;
    ParameterDesc[] result = null;
    cur = in_param();
    switch (jj_nt.kind) {
    case COMMA:
      jj_consume_token(COMMA);
      result = in_param_list(i+1);
      break;
    default:
      jj_la1[24] = jj_gen;
      ;
    }
                    if(result == null) { result = new ParameterDesc[i+1]; }
                    result[i] = cur;
    return result;
  }

  /**
   * Four forms: $name takes its name from OPTIONS, ^name drops the caret and passes true to the
   * variable, a plain ID becomes an Unknown-typed variable, and a STRING becomes a static_constant
   * value. For example, with OPTIONS: src="files", $src becomes the variable files.
   */
  final public ParameterDesc restricted_in_param() throws ParseException {Token t;
    switch (jj_nt.kind) {
    case DOLLAR_ID:
      t = jj_consume_token(DOLLAR_ID);
                  // Drops the leading $ and uses the OPTIONS value as the variable name. A key
                  // missing from OPTIONS, or no OPTIONS section at all, is a parse error.
                  String subst = (m_substitutions == null) ? null :
                        (String)m_substitutions.get(t.image.substring(1,t.image.length()));
                  if (subst == null) {
                    // The message carries the token's begin line and column.
                    throw new ParseException("No OPTIONS value for " + t.image + " at line "
                                             + t.beginLine + ", column " + t.beginColumn + ".");
                  }
                  return new MutableVariableDesc
                        (BasicTypeDesc.makeTypeDesc("Unknown"), subst);
    case CARET_ID:
      t = jj_consume_token(CARET_ID);
                  return new MutableVariableDesc
                        (BasicTypeDesc.makeTypeDesc("Unknown"), 
                         t.image.substring(1,t.image.length()), true);
    case ID:
      t = jj_consume_token(ID);
                  return new MutableVariableDesc
                        (BasicTypeDesc.makeTypeDesc("Unknown"), t.image);
    case STRING:
      // Constants go through full_string, so + joining and escapes apply to them too.
      String temp = full_string();
                  return new BasicValueDesc
                        (BasicTypeDesc.makeTypeDesc("static_constant"), 
                         temp);
    default:
      jj_la1[25] = jj_gen;
      jj_consume_token(-1);
      throw new ParseException();
    }
  }

  /**
   * "(" opens a group, which is wrapped in one BasicParameterDesc; any other accepted token gives
   * a single parameter.
   */
  final public ParameterDesc in_param() throws ParseException {
    ParameterDesc[] result;
    switch (jj_nt.kind) {
    case LPAREN:
      jj_consume_token(LPAREN);
      result = restricted_in_param_list(0);
      jj_consume_token(RPAREN);
                  return new BasicParameterDesc(result);
    case DOLLAR_ID:
    case CARET_ID:
    case ID:
    case STRING:
      return restricted_in_param();
    default:
      jj_la1[26] = jj_gen;
      jj_consume_token(-1);
      throw new ParseException();
    }
  }

  final public ParameterDesc[] out_param_list(int i) throws ParseException {
    ParameterDesc cur;
    ParameterDesc[] result = null;
    cur = out_param();
    switch (jj_nt.kind) {
    case COMMA:
      jj_consume_token(COMMA);
      result = out_param_list(i+1);
      break;
    default:
      jj_la1[27] = jj_gen;
      ;
    }
                    if(result == null) { result = new ParameterDesc[i+1]; }
                    result[i] = cur;
    return result;
  }

  /**
   * These cases must stay in step with the out_param start tokens tested in op().
   */
  final public ParameterDesc out_param() throws ParseException {
    ParameterDesc[] result;
    switch (jj_nt.kind) {
    case LPAREN:
      jj_consume_token(LPAREN);
      result = restricted_out_param_list(0);
      jj_consume_token(RPAREN);
                  return new BasicParameterDesc(result);
    case ID:
    case UNDERSCORE:
    case DASH:
      return restricted_out_param();
    default:
      jj_la1[28] = jj_gen;
      jj_consume_token(-1);
      throw new ParseException();
    }
  }

  final public ParameterDesc[] restricted_out_param_list(int i) throws ParseException {
    ParameterDesc cur;
    ParameterDesc[] result = null;
    cur = restricted_out_param();
    switch (jj_nt.kind) {
    case COMMA:
      jj_consume_token(COMMA);
      result = restricted_out_param_list(i+1);
      break;
    default:
      jj_la1[29] = jj_gen;
      ;
    }
                    if(result == null) { result = new ParameterDesc[i+1]; }
                    result[i] = cur;
    return result;
  }

  /**
   * "_" and "-" both give a nameless Void parameter; an ID gives an Unknown-typed variable.
   */
  final public ParameterDesc restricted_out_param() throws ParseException {Token t;
    switch (jj_nt.kind) {
    case ID:
      t = jj_consume_token(ID);
                  return new MutableVariableDesc
                             (BasicTypeDesc.makeTypeDesc("Unknown"), t.image);
    case UNDERSCORE:
      jj_consume_token(UNDERSCORE);
                  return new BasicParameterDesc
                             (BasicTypeDesc.makeTypeDesc("Void"));
    case DASH:
      jj_consume_token(DASH);
                  return new BasicParameterDesc
                             (BasicTypeDesc.makeTypeDesc("Void"));
    default:
      jj_la1[30] = jj_gen;
      jj_consume_token(-1);
      throw new ParseException();
    }
  }

  /** full strings are possibly many strings, with a plus sign in
      between */
  final public String full_string() throws ParseException {Token t;
                        Vector strbuf = new Vector();
                        int size = 0;
                        StringBuffer result;
    t = jj_consume_token(STRING);
                        size += t.image.length() - 2;
                        strbuf.addElement(t.image.substring(1,t.image.length()-1));
    label_3:
    while (true) {
      switch (jj_nt.kind) {
      case PLUS:
        ;
        break;
      default:
        jj_la1[31] = jj_gen;
        break label_3;
      }
      jj_consume_token(PLUS);
      t = jj_consume_token(STRING);
                        size += t.image.length() - 2;
                        strbuf.addElement
                          (t.image.substring(1,t.image.length()-1));
    }
                 result = new StringBuffer(size);
                 for(int i=0; i<strbuf.size(); i++) {
                   String frag = (String)strbuf.elementAt(i);
                   for(int j=0; j<frag.length(); j++) {
                     char c = frag.charAt(j);
                     // scan for escape characters
                     if(c == '\\' && j+1 < frag.length()) {
                       c = frag.charAt(j+1);
                       switch(c) {
                         case 'b': c = '\b'; break;
                         case 'f': c = '\f'; break;
                         case 'n': c = '\n'; break;
                         case 'r': c = '\r'; break;
                         case 't': c = '\t'; break;
                       }
                       j++;
                     }
                     result.append(c);
                   }
                 }
    return result.toString();
  }

  /** Generated Token Manager. */
  public ParserTokenManager token_source;
  ASCII_CharStream jj_input_stream;
  /** Current token. */
  public Token token;
  /** Next token. */
  public Token jj_nt;
  /**
   * Rises with each consumed token and acts as a stamp that tells the current choice points apart
   * from older ones.
   */
  private int jj_gen;
  /**
   * One slot per choice point, holding the jj_gen at which that point last took its default
   * branch; -1 means never.
   */
  final private int[] jj_la1 = new int[32];
  /**
   * Bit j of jj_la1_0[i] marks token kind j as accepted at choice point i, and jj_la1_1 covers
   * kinds 32 and up.
   */
  final private int[] jj_la1_0 = {0x20000000,0x40000000,0x0,0x0,0x11000000,0x12000000,0x40000,0x12000000,0x10000000,0x10000,0x40000,0x10000000,0x40000,0x11000000,0x1c004000,0x10004000,0x80000000,0x0,0x0,0x0,0x0,0x0,0x10000,0x40000,0x40000,0x1c000000,0x1c004000,0x40000,0x10004000,0x40000,0x10000000,0x100000,};
  final private int[] jj_la1_1 = {0x0,0x0,0x10,0x20,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x40,0x180,0x0,0x1,0x2,0x4,0x8,0x20,0x0,0x0,0x0,0x40,0x40,0x0,0x180,0x0,0x180,0x0,};
  private Vector jj_expentries = new Vector();
  private int[] jj_expentry;
  /**
   * The kind wanted by the last failed consume, or -1 when there is none.
   */
  private int jj_kind = -1;

  /**
   * Reads the first token at once, so jj_nt is set before any grammar method runs; line and column
   * count from 1.
   */
  public Parser(InputStream stream) {
    jj_input_stream = new ASCII_CharStream(stream, 1, 1);
    token_source = new ParserTokenManager(jj_input_stream);
    token = new Token();
    token.next = jj_nt = token_source.getNextToken();
    jj_gen = 0;
    for (int i = 0; i < 32; i++) jj_la1[i] = -1;
  }

  /**
   * Resets only token and lookahead state; m_partialParse and m_substitutions keep what the
   * earlier parse put there.
   */
  public void ReInit(InputStream stream) {
    jj_input_stream.ReInit(stream, 1, 1);
    token_source.ReInit(jj_input_stream);
    token = new Token();
    token.next = jj_nt = token_source.getNextToken();
    jj_gen = 0;
    for (int i = 0; i < 32; i++) jj_la1[i] = -1;
  }

  public Parser(Reader stream) {
    jj_input_stream = new ASCII_CharStream(stream, 1, 1);
    token_source = new ParserTokenManager(jj_input_stream);
    token = new Token();
    token.next = jj_nt = token_source.getNextToken();
    jj_gen = 0;
    for (int i = 0; i < 32; i++) jj_la1[i] = -1;
  }

  public void ReInit(Reader stream) {
    jj_input_stream.ReInit(stream, 1, 1);
    token_source.ReInit(jj_input_stream);
    token = new Token();
    token.next = jj_nt = token_source.getNextToken();
    jj_gen = 0;
    for (int i = 0; i < 32; i++) jj_la1[i] = -1;
  }

  public Parser(ParserTokenManager tm) {
    token_source = tm;
    token = new Token();
    token.next = jj_nt = token_source.getNextToken();
    jj_gen = 0;
    for (int i = 0; i < 32; i++) jj_la1[i] = -1;
  }

  public void ReInit(ParserTokenManager tm) {
    token_source = tm;
    token = new Token();
    token.next = jj_nt = token_source.getNextToken();
    jj_gen = 0;
    for (int i = 0; i < 32; i++) jj_la1[i] = -1;
  }

  /**
   * On a match, it advances and increments jj_gen, which makes older jj_la1 stamps stale. On a
   * mismatch, it restores token and jj_nt so the position is unchanged, records the wanted kind,
   * and throws.
   */
  final private Token jj_consume_token(int kind) throws ParseException {
    Token oldToken = token;
    if ((token = jj_nt).next != null) jj_nt = jj_nt.next;
    else jj_nt = jj_nt.next = token_source.getNextToken();
    if (token.kind == kind) {
      jj_gen++;
      return token;
    }
    jj_nt = token;
    token = oldToken;
    jj_kind = kind;
    throw generateParseException();
  }

  /** Get the next Token. */
  final public Token getNextToken() {
    // Advances without checking the kind, but still counts as a generation.
    if ((token = jj_nt).next != null) jj_nt = jj_nt.next;
    else jj_nt = jj_nt.next = token_source.getNextToken();
    jj_gen++;
    return token;
  }

  /** Get the specific Token. */
  final public Token getToken(int index) {
    // Looks ahead without moving: index 0 gives the current token and 1 gives jj_nt, and missing
    // tokens are fetched and linked as it goes.
    Token t = token;
    for (int i = 0; i < index; i++) {
      if (t.next != null) t = t.next;
      else t = t.next = token_source.getNextToken();
    }
    return t;
  }

  /** Generate ParseException. */
  final public ParseException generateParseException() {
    // Collects the expected kinds: the kind of the failed consume plus every kind set in the masks
    // of choice points stamped with the current jj_gen. 41 is the number of kinds in tokenImage.
    jj_expentries.removeAllElements();
    boolean[] la1tokens = new boolean[41];
    for (int i = 0; i < 41; i++) {
      la1tokens[i] = false;
    }
    if (jj_kind >= 0) {
      la1tokens[jj_kind] = true;
      // Cleared so that a later exception does not report this kind again.
      jj_kind = -1;
    }
    for (int i = 0; i < 32; i++) {
      if (jj_la1[i] == jj_gen) {
        for (int j = 0; j < 32; j++) {
          if ((jj_la1_0[i] & (1<<j)) != 0) {
            la1tokens[j] = true;
          }
          if ((jj_la1_1[i] & (1<<j)) != 0) {
            la1tokens[32+j] = true;
          }
        }
      }
    }
    for (int i = 0; i < 41; i++) {
      if (la1tokens[i]) {
        jj_expentry = new int[1];
        jj_expentry[0] = i;
        jj_expentries.addElement(jj_expentry);
      }
    }
    int[][] exptokseq = new int[jj_expentries.size()][];
    for (int i = 0; i < jj_expentries.size(); i++) {
      exptokseq[i] = (int[])jj_expentries.elementAt(i);
    }
    return new ParseException(token, exptokseq, tokenImage);
  }

  /**
   * Both tracing methods have empty bodies, so calling them has no effect.
   */
  final public void enable_tracing() {
  }

  final public void disable_tracing() {
  }

}
