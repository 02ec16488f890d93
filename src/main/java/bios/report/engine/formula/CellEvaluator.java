/*
 * Evaluates an argument expression for one record by first making that record its data set's
 * current record. The current record stays changed after extract returns.
 */
package bios.report.engine.formula;

/**
 * 将记录设为数据集当前记录后，按参数表达式求值
 * 
 */
public class CellEvaluator implements ValueExtractor {

	protected Argument expression;

	public CellEvaluator(Argument expression) {
		super();
		this.expression = expression;
	}

	@Override
	public Object extract(DataRecord record) {
		record.getDataSet().setCurrent(record);
		return expression.getValue();
	}

}
