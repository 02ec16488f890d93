/*
 * Evaluates one operator node of a parsed formula from its child nodes. The constructor fixes the
 * priority that the parser's tree building reads; calculate unwraps child values through RunFlags
 * and applies logic, comparison, text joining or arithmetic.
 */
package bios.report.engine.formula;

import bios.report.engine.utils.RunFlags;

/**
 * An operator of a formula: a binary one over its left and right nodes, or a unary one ("-",
 * "!") over its right node.
 */
class Operation extends Expression {

	final String op;
	final boolean unary;

	/**
	 * @param depth how many parentheses enclose the operator
	 */
	Operation(String op, boolean unary, int depth) {
		this.op = op;
		this.unary = unary;
		// The unary test comes first, so a prefix "-" never gets the additive priority.
		if (unary) {
			priority = PREC_UNARY;
		} else if (op.equals("||")) {
			priority = PREC_OR;
		} else if (op.equals("&&")) {
			priority = PREC_AND;
		} else if (op.equals("==") || op.equals("=") || op.equals("!=") || op.equals("<>")) {
			priority = PREC_EQUALITY;
		} else if (op.startsWith("<") || op.startsWith(">")) {
			priority = PREC_RELATIONAL;
		} else if (op.equals("+") || op.equals("-")) {
			priority = PREC_ADDITIVE;
		} else {
			priority = PREC_MULTIPLICATIVE;
		}
		adjustPriority(depth);
	}

	public Object calculate() {
		if (unary) {
			Object v = RunFlags.convert(right.calculate());
			if (op.equals("!")) {
				// Anything that is not Boolean true counts as false, so !null and !"x" are both
				// true.
				return Boolean.valueOf(!Boolean.TRUE.equals(RunFlags.toBoolean(v)));
			}
			return arithmetic(Integer.valueOf(0), v);
		}
		if (op.equals("||") || op.equals("&&")) {
			boolean l = Boolean.TRUE.equals(RunFlags.toBoolean(left.calculate()));
			// A true left side of "||" or a false one of "&&" decides the result, and the right
			// side is never calculated.
			if (l == op.equals("||")) {
				return Boolean.valueOf(l);
			}
			return Boolean.valueOf(Boolean.TRUE.equals(RunFlags.toBoolean(right.calculate())));
		}
		Object a = RunFlags.convert(left.calculate());
		Object b = RunFlags.convert(right.calculate());
		if (op.equals("==") || op.equals("=")) {
			return Boolean.valueOf(RunFlags.isEqual(a, b));
		} else if (op.equals("!=") || op.equals("<>")) {
			return Boolean.valueOf(!RunFlags.isEqual(a, b));
		} else if (priority % PREC_MAX == PREC_RELATIONAL) {
			int c = RunFlags.compare(a, b);
			return Boolean.valueOf(op.equals("<") ? c < 0 : op.equals("<=") ? c <= 0
					: op.equals(">") ? c > 0 : c >= 0);
		} else if (op.equals("+") && (a instanceof String || b instanceof String)) {
			// When either side is a String the values join as text, with null giving "": "a" + 1
			// is "a1".
			return RunFlags.toString(a) + RunFlags.toString(b);
		}
		return arithmetic(a, b);
	}

	/** Whole numbers stay whole but for "/"; null when either value is missing. */
	private Object arithmetic(Object a, Object b) {
		if (a == null || b == null) {
			return null;
		}
		// "/" always divides as doubles, so 7 / 2 is 3.5 while 7 % 2 is Integer 1; a whole result
		// past the int range, as in 2147483647 + 1, becomes a Long.
		if (RunFlags.isIntegral(a) && RunFlags.isIntegral(b) && !op.equals("/")) {
			long x = ((Number) a).longValue(), y = ((Number) b).longValue();
			long r = op.equals("+") ? x + y : op.equals("-") ? x - y : op.equals("*") ? x * y : x % y;
			return r == (int) r ? (Object) Integer.valueOf((int) r) : (Object) Long.valueOf(r);
		}
		double x = ((Number) a).doubleValue(), y = ((Number) b).doubleValue();
		return Double.valueOf(op.equals("+") ? x + y : op.equals("-") ? x - y
				: op.equals("*") ? x * y : op.equals("/") ? x / y : x % y);
	}

	public String toExpression() {
		return (unary ? "" : left.toExpression() + " ") + op + (unary ? "" : " ")
				+ right.toExpression();
	}
}
