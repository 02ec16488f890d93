package bios.report.engine.formula;

import bios.report.engine.dataset.DataSetEntity;

/**
 * EmptyRecord 空数据记录
 * 
 */
public class EmptyRecord extends DataRecord {

	public EmptyRecord(DataSetEntity dataSet) {
		super(dataSet, -1);
	}

	public Object getValue(int columnIndex) {
		return null;
	}

	public Object getValueByName(String columnName) {
		return null;
	}

}
