/*
 * Filters records by a condition expression. accept makes the record current, evaluates the
 * expression, and accepts the record only when the result is a Boolean true. Any non-Boolean
 * result raises a ReportException.
 */
package bios.report.engine.formula;

import bios.report.engine.exception.ReportException;

/**
 * 单元格条件过滤器
 * 
 */
public class ConditionFilter implements CellFilter {

	/** 运算表达式 */
	protected Argument expression;

	private static String errorMessage;

	// 还原加密的提示文本
	static {
		char[] chars = "".toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 94;
				break;
			case 1:
				key = 6;
				break;
			case 2:
				key = 31;
				break;
			case 3:
				key = 107;
				break;
			default:
				key = 35;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		errorMessage = new String(chars).intern();
	}

	public ConditionFilter(Argument expression) {
		super();
		this.expression = expression;
	}

	@Override
	public boolean accept(DataRecord record) {
		// The record has to be current before getValue, because data set references inside the
		// expression read the current record.
		record.getDataSet().setCurrent(record);
		Object result = expression.getValue();
		if (!(result instanceof Boolean)) {
			throw new ReportException(errorMessage);
		}
		return (Boolean) result;
	}
}
