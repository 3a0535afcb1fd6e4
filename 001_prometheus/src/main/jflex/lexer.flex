/*
 * Tokens of the datalog domain and query text read by prometheus.parser.parser: section
 * headers, names and quoted constants, the rule arrow ":-", the goal separator "^" and the
 * selection operators.
 */
package prometheus.parser;

import java_cup.runtime.Symbol;

%%

%class lexer
%public
%cup
%unicode
%line
%column

%{
    private Symbol symbol(int type) {
        return new Symbol(type, yyline + 1, yycolumn + 1);
    }

    private Symbol symbol(int type, Object value) {
        return new Symbol(type, yyline + 1, yycolumn + 1, value);
    }
%}

WHITE = [ \t\r\n\f]+
/* a variable, predicate, type or number; a source may be written name@parent */
NAME = [A-Za-z0-9_.\-]+ ("@" [^ \t\r\n\f(),]+)?
/* a constant keeps its quotes */
CONSTANT = \"[^\"\r\n]*\"

%%

"SourceCapabilities:" { return symbol(sym.SOURCECAPABILITIES); }
"SourceSchemas:"      { return symbol(sym.SOURCESCHEMAS); }
"SourceTypes:"        { return symbol(sym.SOURCETYPES); }
"Rules:"              { return symbol(sym.RULES); }
"SourceStatistics:"   { return symbol(sym.SOURCESTATISTICS); }
"Queries:"            { return symbol(sym.QUERIES); }
"Facts:"              { return symbol(sym.FACTS); }

":-"                  { return symbol(sym.IMPLIES); }
"^"                   { return symbol(sym.AND); }
"("                   { return symbol(sym.LPAREN); }
")"                   { return symbol(sym.RPAREN); }
","                   { return symbol(sym.COMMA); }
"!=" | "<=" | ">=" | "=" | "<" | ">"
                      { return symbol(sym.OP, yytext()); }

{CONSTANT}            { return symbol(sym.TERM, yytext()); }
{NAME}                { return symbol(sym.TERM, yytext()); }
{WHITE}               { }

[^]                   { throw new java.io.IOException("Illegal character '" + yytext()
                            + "' at line " + (yyline + 1) + ", column " + (yycolumn + 1)); }
