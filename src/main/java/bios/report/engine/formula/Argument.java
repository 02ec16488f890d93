/*
 * Parses a formula text into an expression tree once, in the constructor, and evaluates that tree
 * on each getValue call. parse scans the text into a flat list of operands and Operation items,
 * parsing the argument text of function calls separately; build then splits that list at its
 * weakest operator, recursively. Parentheses leave no items, so nesting lives only in each
 * Operation's depth-adjusted priority. Syntax errors raise a ReportException carrying the whole
 * formula text.
 */
package bios.report.engine.formula;

import bios.report.engine.ExtCell;
import bios.report.engine.ExtGrid;
import bios.report.engine.ReportContext;
import bios.report.engine.dataset.DataSetEntity;
import bios.report.engine.exception.ReportException;
import bios.report.engine.range.CellRangeFunction;

import java.util.ArrayList;
import java.util.List;

/**
 * A formula, parsed once into a tree of expressions. It knows numbers, "strings",
 * true/false/null, columns of the data set by name or as #n, source cells of the grid by id
 * (B2), the current cell's value (@), function calls name(args) and
 * range(base, left...; top...), and the operators || && ! == = != <> < <= > >= + - * / %
 * with the priorities of Expression; parentheses raise them.
 */
public class Argument {

	/**
	 * Longer operators come before their prefixes, so the first match is the longest: "<=" is
	 * taken before "<", and "!=" before "!".
	 */
	private static final String[] OPERATORS = { "||", "&&", "==", "!=", "<>", "<=", ">=", "=",
			"<", ">", "+", "-", "*", "/", "%", "!" };

	private ExtGrid grid;
	private ReportContext context;
	private DataSetEntity dataSet;
	private String text;
	private Expression expression;

	public Argument(ExtGrid grid, DataSetEntity dataSet, String text) {
		this(grid != null ? grid.getContext() : null, dataSet, text, grid);
	}

	public Argument(ReportContext context, DataSetEntity dataSet, String text) {
		this(context, dataSet, text, null);
	}

	private Argument(ReportContext context, DataSetEntity dataSet, String text, ExtGrid grid) {
		this.grid = grid;
		this.context = context;
		this.dataSet = dataSet;
		this.text = text;
		this.expression = parse(text);
	}

	/** @return the formula's value on the current record and cell */
	public Object getValue() {
		return expression.calculate();
	}

	boolean canOptimized() {
		return expression.canOptimized();
	}

	/** Replaces the parts of the formula whose value is fixed by that value. */
	void optimizeInPlace() {
		expression = expression.optimize();
	}

	private Expression parse(String s) {
		List items = new ArrayList();
		int depth = 0, i = 0, n = s.length();
		while (i < n) {
			char c = s.charAt(i);
			// True when the previous item is an operand; it makes "-" binary in "a - b" and unary
			// in "a * -b".
			boolean afterOperand = !items.isEmpty() && !(items.get(items.size() - 1) instanceof Operation);
			int start = i;
			if (Character.isWhitespace(c)) {
				i++;
			} else if (c == '(' || c == ')') {
				depth += c == '(' ? 1 : -1;
				if (depth < 0) {
					throw new ReportException(text);
				}
				i++;
			} else if (c == '"') {
				// There are no escapes: the string ends at the next quote, and indexOf giving -1
				// leaves i at zero when the string is unterminated.
				i = s.indexOf('"', i + 1) + 1;
				if (i == 0) {
					throw new ReportException(text);
				}
				items.add(new ValueExpression(s.substring(start + 1, i - 1)));
			} else if (Character.isDigit(c) || c == '.' || c == '#') {
				for (i++; i < n && (Character.isDigit(s.charAt(i)) || s.charAt(i) == '.'); i++) {
				}
				items.add(number(s.substring(start, i)));
			} else if (c == '@') {
				items.add(new GridExpression(grid));
				i++;
			} else if (Character.isLetter(c) || c == '_') {
				for (i++; i < n && (Character.isLetterOrDigit(s.charAt(i)) || s.charAt(i) == '_'); i++) {
				}
				String name = s.substring(start, i);
				while (i < n && Character.isWhitespace(s.charAt(i))) {
					i++;
				}
				// Whitespace may sit between a name and "(", so "f (x)" is still a call; its
				// argument text, up to the matching parenthesis, goes to the function whole.
				if (i < n && s.charAt(i) == '(') {
					int end = closingParen(s, i);
					items.add(function(name, s.substring(i + 1, end)));
					i = end + 1;
				} else {
					items.add(name(name));
				}
			} else {
				String op = null;
				for (int k = 0; op == null && k < OPERATORS.length; k++) {
					if (s.startsWith(OPERATORS[k], i)) {
						op = OPERATORS[k];
					}
				}
				// Only "-" and "!" may stand where an operand is due, and "!" never after an
				// operand, so "* 2" and "a ! b" fail.
				if (op == null || (!afterOperand && !op.equals("-") && !op.equals("!"))
						|| (afterOperand && op.equals("!"))) {
					throw new ReportException(text);
				}
				items.add(new Operation(op, !afterOperand, depth));
				i += op.length();
			}
		}
		if (depth != 0) {
			throw new ReportException(text);
		}
		return build(items, 0, items.size() - 1);
	}

	/** Joins the items into a tree at the operator of the lowest priority. */
	private Expression build(List items, int lo, int hi) {
		// Equal priorities pick the rightmost binary operator, so "a - b - c" becomes (a - b) - c;
		// a unary one keeps its first position, so "- - 1" becomes -(-1).
		int k = -1;
		for (int j = lo; j <= hi; j++) {
			if (items.get(j) instanceof Operation) {
				Operation op = (Operation) items.get(j);
				if (k < 0 || op.getPriority() < ((Operation) items.get(k)).getPriority()
						|| (op.getPriority() == ((Operation) items.get(k)).getPriority() && !op.unary)) {
					k = j;
				}
			}
		}
		// Rejects an empty slice ("1 +"), two adjacent operands ("1 2") and a unary operator that
		// does not open its slice.
		if (lo > hi || (k < 0 && lo != hi) || (k >= 0 && ((Operation) items.get(k)).unary && k != lo)) {
			throw new ReportException(text);
		}
		if (k < 0) {
			return (Expression) items.get(lo);
		}
		Operation op = (Operation) items.get(k);
		if (!op.unary) {
			op.setLeft(build(items, lo, k - 1));
		}
		op.setRight(build(items, k + 1, hi));
		return op;
	}

	private Expression number(String s) {
		try {
			if (s.startsWith("#")) {
				return new DataSetExpression(dataSet, Integer.parseInt(s.substring(1)));
			}
			if (s.indexOf('.') >= 0) {
				return new ValueExpression(Double.valueOf(s));
			}
			long v = Long.parseLong(s);
			// "42" stays an Integer but "3000000000" becomes a Long; a lone "#" or "." fails to
			// parse and becomes a ReportException.
			return new ValueExpression(v == (int) v ? (Object) Integer.valueOf((int) v) : (Object) Long.valueOf(v));
		} catch (NumberFormatException e) {
			throw new ReportException(text);
		}
	}

	private Expression name(String name) {
		if (name.equalsIgnoreCase("true") || name.equalsIgnoreCase("false")) {
			return new ValueExpression(Boolean.valueOf(name));
		}
		if (name.equalsIgnoreCase("null")) {
			return new ValueExpression(null);
		}
		// A source cell id wins over a data set column of the same name; without a grid, every
		// other name is a column.
		ExtCell cell = grid != null ? grid.getSource(name) : null;
		if (cell != null) {
			return new HeadCellRef(cell);
		}
		return new DataSetExpression(dataSet, name);
	}

	private Expression function(String name, String args) {
		Class cls = FunctionRegistry.find(name);
		FunctionBase function;
		try {
			// An unknown name makes find return null, so this call fails and is reported under the
			// function's name.
			function = (FunctionBase) cls.newInstance();
		} catch (Exception e) {
			throw new ReportException(name);
		}
		function.init(grid, context, dataSet);
		// A range call's first argument is parsed as a formula of its own into param; the text
		// after the first comma goes on to parseArgs, or null when there is none, as in
		// "range(B1)".
		if (function instanceof CellRangeFunction) {
			String base = args.split(",", 2)[0];
			function.param = parse(base);
			args = args.length() > base.length() ? args.substring(base.length() + 1).trim() : null;
		}
		function.parseArgs(args);
		return function;
	}

	/** @return the index of the parenthesis that closes the one at open, strings skipped */
	private int closingParen(String s, int open) {
		boolean quoted = false;
		// The opening parenthesis itself raises depth to 1, so depth reaches 0 exactly at its
		// partner; parentheses inside quotes are not counted.
		for (int i = open, depth = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '"') {
				quoted = !quoted;
			} else if (!quoted && c == '(') {
				depth++;
			} else if (!quoted && c == ')' && --depth == 0) {
				return i;
			}
		}
		throw new ReportException(text);
	}
}
