/*
 * Base for formula functions. init binds the grid, report context and data set, and parseArgs
 * splits the argument text on commas into Argument objects built with that grid or context.
 * Folding extends the node check to every non-null argument. Functions cannot be written back as
 * text. The static parseFlag is shared by all formula classes and switches reads between values
 * and records.
 */
package bios.report.engine.formula;

import bios.report.engine.ExtGrid;
import bios.report.engine.ReportContext;
import bios.report.engine.exception.ReportException;
import bios.report.engine.dataset.DataSetEntity;
import bios.report.engine.utils.ParamsTokenizer;

import java.util.ArrayList;

/**
 * FunctionBase 函数基类
 * 
 */
public abstract class FunctionBase extends Expression {

	protected ExtGrid grid;
	/** 报表上下文，grid为空时使用传入的上下文 */
	protected ReportContext context;
	protected DataSetEntity dataSet;
	/** 存储函数参数值，使用参数列表，可容纳可变化的参数个数 */
	protected ArrayList<Argument> args = new ArrayList<Argument>(5);
	/** range 函数的基准单元格表达式 */
	protected Expression param;
	protected int localeIndex;

	/**
	 * Shared by all instances. When non-zero, DataRecord.getValue returns the column position
	 * wrapped, DataSetExpression.calculate returns the record, and GridExpression.toExpression
	 * returns the Excel id.
	 */
	public static int parseFlag = 0;

	private static String errorMessage;

	// 还原加密的提示文本
	static {
		char[] chars = "".toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 70;
				break;
			case 1:
				key = 30;
				break;
			case 2:
				key = 5;
				break;
			case 3:
				key = 80;
				break;
			default:
				key = 48;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		errorMessage = new String(chars).intern();
	}

	protected void init(ExtGrid grid, ReportContext context, DataSetEntity dataSet) {
		this.grid = grid;
		// The grid's own context takes precedence. The passed-in context is used only when there
		// is no grid.
		if (grid != null) {
			this.context = grid.getContext();
		} else {
			this.context = context;
		}
		this.dataSet = dataSet;
	}

	/**
	 * 解析各个参数，并保存在参数列表中
	 * 
	 * @param argText
	 *            String 参数文本
	 */
	protected void parseArgs(String argText) {
		ParamsTokenizer tokenizer = new ParamsTokenizer(argText != null ? argText.trim() : null, ',');
		while (tokenizer.hasMoreElements()) {
			String arg = tokenizer.nextToken().trim();
			Argument argument = null;
			// A blank argument is still added, as null, so positions stay aligned. For "a,,b"
			// index 1 holds null and "b" stays at index 2.
			if (arg.length() > 0) {
				if (grid != null) {
					argument = new Argument(grid, dataSet, arg);
				} else {
					argument = new Argument(context, dataSet, arg);
				}
			}
			args.add(argument);
		}
	}

	/**
	 * 计算当前表达式的值
	 * 
	 * @return Object，返回的是计算后的值，如果是要显示在单元格中，需要自己转换格式
	 */
	public abstract Object calculate();

	/**
	 * 函数基类不支持输出表达式文本，总是抛出异常
	 * 
	 * @return String
	 */
	public String toExpression() {
		// The function name is looked up by class in functionNames first, then in fallbackNames.
		// It is prefixed to errorMessage and always thrown.
		Class cls = getClass();
		String name = (String) FunctionRegistry.functionNames.get(cls);
		if (name == null) {
			name = (String) FunctionRegistry.fallbackNames.get(cls);
		}
		throw new ReportException(name.concat(errorMessage));
	}

	/**
	 * 是否可直接算出值
	 * 
	 * @return boolean
	 */
	protected boolean canOptimized() {
		// Same child test as Expression, but a missing right child counts as foldable here. Every
		// non-null argument must also be foldable.
		if ((left == null) ? (right != null ? right.canOptimized() : true) : (left.canOptimized() ? (right != null ? right.canOptimized() : true)
				: false)) {
			if (args != null) {
				for (int i = 0, size = args.size(); i < size; i++) {
					Argument node = args.get(i);
					if (node != null) {
						if (!node.canOptimized()) {
							return false;
						}
					}
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * 如果能完全算出值，则返回一个ValueExpression，否则，将子节点替换为可优化节点
	 * 
	 * @return Expression
	 */
	Expression optimize() {
		if (canOptimized()) {
			return new ValueExpression(calculate());
		}
		if (left != null) {
			left = left.optimize();
		}
		if (right != null) {
			right = right.optimize();
		}
		if (args != null) {
			for (int i = 0, size = args.size(); i < size; i++) {
				Argument node = args.get(i);
				if (node != null) {
					// Arguments are optimized in place rather than replaced, so the args list
					// keeps its size and order.
					node.optimizeInPlace();
				}
			}
		}
		return this;
	}

}
