package bios.report.core.model.core;

/**
 * A grid row. Prop 0 is the row type (body row "3"), prop 2 the height in pixels.
 */
public interface IRow {

	Object clone();

	String getPropValue(int index);

	String[] getProps();

	int getRowHeight();

	int getRowIndex();

	void setRowIndex(int rowIndex);
}
