import java.util.regex.Pattern;

import antlr.collections.AST;

import pridelia.api.Attr;
import pridelia.api.AttrType;
import pridelia.api.Tuple;

/**
 * Evaluates a tree built by QueryParser against an Env. A PATH is an attribute of the tuple of a
 * SelectEnv, or for a JoinEnv an attribute of the left ("l." prefix) or right ("r." prefix) tuple.
 * Dates and times compare as such, two numbers as numbers, anything else as strings; a comparison
 * with a missing value is false. LIKE takes '%' for any text and '_' for one character.
 */
public class Evaluator implements QueryParserTokenTypes {

	/**
	 * Either a SelectEnv or a JoinEnv; value and type cast to one or the other.
	 */
	private Env env;

	public Evaluator(Env env) {
		this.env = env;
	}

	public boolean evaluateToBoolean(AST node) {
		switch (node.getType()) {
		case OR:
			return evaluateToBoolean(node.getFirstChild())
					|| evaluateToBoolean(node.getFirstChild().getNextSibling());
		case AND:
			return evaluateToBoolean(node.getFirstChild())
					&& evaluateToBoolean(node.getFirstChild().getNextSibling());
		case NOT:
			return !evaluateToBoolean(node.getFirstChild());
		case EQ:
		case NEQ:
		case GT:
		case GTEQ:
		case LT:
		case LTEQ:
		case LIKE:
		case NOTLIKE:
			return compare(node.getType(), node.getFirstChild(), node.getFirstChild().getNextSibling());
		default:
			// Any other operand counts as true only if its trimmed text is "true", ignoring case;
			// a missing value is false.
			Object v = value(node);
			return v != null && Boolean.valueOf(v.toString().trim()).booleanValue();
		}
	}

	private boolean compare(int op, AST left, AST right) {
		Object l = value(left);
		Object r = value(right);
		// A missing value makes every comparison false, NEQ and NOTLIKE included.
		if (l == null || r == null)
			return false;
		String ls = l.toString().trim();
		String rs = r.toString().trim();
		// LIKE ignores types, and NOTLIKE is exactly the negation of the same match.
		if (op == LIKE || op == NOTLIKE)
			return like(ls, rs) == (op == LIKE);
		int type = type(left);
		// A date or time type on the left wins; otherwise the right side's type decides.
		if (type != AttrType.DATE_TYPE && type != AttrType.TIME_TYPE)
			type = type(right);
		int c;
		if (type == AttrType.DATE_TYPE || type == AttrType.TIME_TYPE) {
			c = AttrType.compareValuesUsingType(ls, rs, type);
		} else {
			Double ld = number(ls);
			Double rd = number(rs);
			// Numbers compare as numbers only when both sides parse: "10" is greater than "9", but
			// "10" against "9a" compares as strings and is less.
			c = (ld != null && rd != null) ? ld.compareTo(rd) : ls.compareTo(rs);
		}
		switch (op) {
		case EQ:
			return c == 0;
		case NEQ:
			return c != 0;
		case GT:
			return c > 0;
		case GTEQ:
			return c >= 0;
		case LT:
			return c < 0;
		// LTEQ is the only operator left here.
		default:
			return c <= 0;
		}
	}

	private static Double number(String s) {
		try {
			return Double.valueOf(s);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static boolean like(String s, String pattern) {
		StringBuffer regex = new StringBuffer();
		for (int i = 0; i < pattern.length(); i++) {
			char c = pattern.charAt(i);
			if (c == '%')
				regex.append(".*");
			else if (c == '_')
				regex.append('.');
			else
				regex.append(Pattern.quote(String.valueOf(c)));
		}
		// With DOTALL, '%' and '_' also span line breaks, and matches() needs the whole value:
		// "ab%" matches "abc" but not "xabc".
		return Pattern.compile(regex.toString(), Pattern.DOTALL).matcher(s).matches();
	}

	private Object value(AST node) {
		if (node.getType() != PATH) {
			if (node.getType() == STRING || node.getType() == NUMBER
					|| node.getType() == DATE || node.getType() == TIME)
				return node.getText();
			// A nested boolean operand yields "true" or "false", so two conditions can be compared
			// with each other.
			return Boolean.toString(evaluateToBoolean(node));
		}
		String name = node.getText();
		if (env instanceof SelectEnv)
			return ((SelectEnv) env).getTuple().getValue(name);
		JoinEnv join = (JoinEnv) env;
		Tuple t = side(join, name);
		// A join name without an "l." or "r." prefix is a missing value, so any comparison on it
		// is false.
		if (t == null)
			return null;
		Integer pos = (Integer) join.posOfCriteriaAttr.get(name.toLowerCase());
		// The recorded position is used when there is one; otherwise the value is read by name,
		// less the two-character prefix.
		return (pos != null) ? t.getValueAtPosition(pos.intValue()) : t.getValue(name.substring(2));
	}

	private int type(AST node) {
		switch (node.getType()) {
		case DATE:
			return AttrType.DATE_TYPE;
		case TIME:
			return AttrType.TIME_TYPE;
		case PATH:
			break;
		default:
			// Non-date constants compare as CHAR_TYPE, which leaves the choice between numbers and
			// strings to compare.
			return AttrType.CHAR_TYPE;
		}
		String name = node.getText();
		if (env instanceof JoinEnv) {
			Integer type = (Integer) ((JoinEnv) env).typeOfCriteriaAttr.get(name.toLowerCase());
			return (type != null) ? type.intValue() : AttrType.CHAR_TYPE;
		}
		Attr attr = ((SelectEnv) env).getTuple().getAttrList().findAttr(name);
		return (attr != null) ? attr.getType() : AttrType.CHAR_TYPE;
	}

	/**
	 * The tuple a join name reads from: "l." the left one, "r." the right one.
	 */
	private static Tuple side(JoinEnv env, String name) {
		String prefix = name.toLowerCase();
		if (prefix.startsWith("l."))
			return env.getLhs();
		if (prefix.startsWith("r."))
			return env.getRhs();
		return null;
	}
}
