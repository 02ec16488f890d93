package bios.report.engine.formula;

import bios.report.engine.utils.RunFlags;

/**
 * ValueExpression 固定值运算
 * 
 */
public class ValueExpression extends Expression {

	protected Object value;

	/**
	 * constructor
	 * 
	 * @param value
	 *            Object
	 */
	public ValueExpression(Object value) {
		super();
		this.value = value;
	}

	/**
	 * 计算当前表达式的值
	 * 
	 * @return Object，返回的是计算后的值，如果是要显示在单元格中，需要自己转换格式
	 */
	public Object calculate() {
		return value;
	}

	/**
	 * 返回表达式本身
	 * 
	 * @return String
	 */
	public String toExpression() {
		return RunFlags.toString(value);
	}

	/**
	 * 是否可直接算出值
	 * 
	 * @return boolean
	 */
	protected boolean canOptimized() {
		return true;
	}
}
