package bios.report.engine.dataset;

import bios.report.engine.api.CustomDataSet;
import bios.report.engine.exception.ReportException;
import bios.report.engine.formula.DataRecord;
import bios.report.engine.formula.EmptyRecord;
import bios.report.engine.formula.RecordList;

/**
 * A data set loaded for a report: the rows of a CustomDataSet, read once, as records numbered
 * from 1, and the record that formulas currently read.
 */
public class DataSetEntity {

	private String name;
	private String[] columnNames;
	private Object[][] rows;
	private RecordList recordList;
	private DataRecord current;

	/**
	 * Loads the rows of the source; its parameters must have been applied.
	 */
	public DataSetEntity(String name, CustomDataSet source) {
		this.name = name;
		this.columnNames = source.getMetaData();
		this.rows = new Object[source.getRowCount()][];
		this.recordList = new RecordList(this, rows.length);
		for (int i = 0; i < rows.length; i++) {
			rows[i] = source.getRowData(i).clone();
			recordList.add(new DataRecord(this, i + 1));
		}
		this.current = rows.length > 0 ? recordList.get(0) : null;
	}

	public String getName() {
		return name;
	}

	public int getColumnCount() {
		return columnNames.length;
	}

	/**
	 * @return the 1-based index of the column; names are compared ignoring case
	 * @throws ReportException when the data set has no such column
	 */
	public int getColumnIndex(String columnName) {
		for (int i = 0; i < columnNames.length; i++) {
			if (columnNames[i] != null && columnNames[i].equalsIgnoreCase(columnName)) {
				return i + 1;
			}
		}
		throw new ReportException(name + "." + columnName);
	}

	/** @return the values of the record with the given number */
	public Object[] getRowValues(int index) {
		return rows[index - 1];
	}

	/** @return an array with one slot for each record */
	public Object[] newRowArray() {
		return new Object[rows.length];
	}

	public RecordList getRecordList() {
		return recordList;
	}

	public DataRecord getCurrent() {
		return current;
	}

	public void setCurrent(DataRecord record) {
		current = record;
	}

	public Object emptyResult() {
		return new EmptyRecord(this);
	}
}
