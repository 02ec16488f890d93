/*
 * Refers to one column of a data set and reads it from that data set's current record. The column
 * is given by index or by name, and a name is resolved only when first evaluated. The value
 * therefore changes as other code moves the current record.
 */
package bios.report.engine.formula;

import bios.report.engine.dataset.DataSetEntity;
import bios.report.engine.utils.RunFlags;

/**
 * DataSetExpression 可运算节点的数据集引用
 * 
 */
public class DataSetExpression extends Expression {

	protected DataSetEntity dataSet;
	protected int columnIndex = -1;
	protected String columnName = null;

	public DataSetExpression(DataSetEntity dataSet, int columnIndex) {
		super();
		this.dataSet = dataSet;
		this.columnIndex = columnIndex;
	}

	public DataSetExpression(DataSetEntity dataSet, String columnName) {
		super();
		this.dataSet = dataSet;
		this.columnName = columnName;
	}

	public void setDataSet(DataSetEntity dataSet) {
		this.dataSet = dataSet;
	}
	
	/**
	 * 计算当前表达式的值
	 * 
	 * @return Object，返回的是计算后的值，如果是要显示在单元格中，需要自己转换格式
	 */
	public Object calculate() {
		int flag = FunctionBase.parseFlag;
		// A name-built expression resolves its column index on the first normal evaluation and
		// caches it. It never resolves while parseFlag is non-zero.
		if (flag == 0 && columnIndex == -1) {
			columnIndex = dataSet.getColumnIndex(columnName);
		}
		DataRecord record = dataSet.getCurrent();
		// With a non-zero parseFlag the current record object itself is returned, which may be
		// null, rather than a column value.
		if (flag != 0) {
			return record;
		}
		if (record == null) {
			return null;
		}
		return record.getValue(columnIndex);
	}

	/**
	 * 返回表达式本身
	 * 
	 * @return String
	 */
	public String toExpression() {
		return RunFlags.toString(calculate());
	}
	
	/** （非 Javadoc）
	 * @see bios.report.engine.formula.Expression#canOptimized()
	 */
	protected boolean canOptimized() {
		// The value depends on the current record, so it is never folded into a constant.
		return false;
	}
}
