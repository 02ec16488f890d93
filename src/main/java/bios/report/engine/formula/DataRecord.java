package bios.report.engine.formula;

import bios.report.engine.dataset.DataSetEntity;
import bios.report.engine.utils.RunFlags;

/**
 * DataRecord 数据集中的一条数据记录
 * 
 */
public class DataRecord implements CalcValueSource {

	protected DataSetEntity dataSet;
	protected Object calcValue;
	private int index;

	public DataRecord(DataSetEntity dataSet, int index) {
		this.dataSet = dataSet;
		this.index = index;
	}

	/**
	 * 返回此记录对应的数据集
	 * 
	 * @return DataSet
	 */
	public DataSetEntity getDataSet() {
		return dataSet;
	}

	/**
	 * 返回此记录对应的数据记录索引
	 * 
	 * @return int
	 */
	public int getIndex() {
		return index;
	}

	/**
	 * 返回栏位值数组实例
	 * 
	 * @return Object[]
	 */
	private final Object[] values() {
		return dataSet.getRowValues(index);
	}

	/**
	 * 设置指定栏位位置的栏位值
	 * 
	 * @param columnIndex
	 *            int 栏位位置
	 * @param value
	 *            Object 栏位值
	 */
	public void setValue(int columnIndex, Object value) {
	    values()[columnIndex - 1] = value;
	}

	/**
	 * 设置指定栏位名的栏位值
	 * 
	 * @param columnName
	 *            String 栏位名
	 * @param value
	 *            Object 栏位值
	 */
	public void setValueByName(String columnName, Object value) {
		setValue(dataSet.getColumnIndex(columnName), value);
	}

	/**
	 * 返回指定栏位位置的栏位值
	 * 
	 * @param columnIndex
	 *            int 栏位位置
	 * @return Object 栏位值
	 */
	public Object getValue(int columnIndex) {
		if (FunctionBase.parseFlag == 0) {
			if (columnIndex != 0) {
				return values()[columnIndex - 1];
			}
			// 栏位位置0对应记录索引
			return RunFlags.valueOf(index);
		}
		return RunFlags.valueOf(columnIndex);
	}

	/**
	 * 返回指定栏位名的栏位值
	 * 
	 * @param columnName
	 *            String 栏位名
	 * @return Object 栏位值
	 */
	public Object getValueByName(String columnName) {
		return values()[dataSet.getColumnIndex(columnName) - 1];
	}

	/**
	 * 设置运算出来的值
	 * 
	 * @param calcValue
	 *            Object
	 */
	public void setCalcValue(Object calcValue) {
		this.calcValue = calcValue;
	}

	/**
	 * 获取运算出来的值
	 * 
	 * @return Object
	 */
	public Object getCalcValue() {
		return calcValue;
	}

}
