package bios.report.core.model.core;

/**
 * A report grid: rows, columns and the cells laid over them, all 1-based.
 */
public interface IGrid {

	int getRowCount();

	int getColCount();

	/** Whether a cell starts at this position (and is not only covered by a span). */
	boolean isTopLeft(int row, int col);

	ICell getCell(int row, int col);

	IRow getRow(int row);

	IColumn getCol(int col);
}
