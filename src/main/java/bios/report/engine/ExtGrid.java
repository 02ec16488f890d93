package bios.report.engine;

import bios.report.core.model.utils.CellPosition;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An expanded report grid: the copies of the source cells laid out in rows and columns, the
 * source cells by their ids, the cell being calculated and the fill-in state.
 */
public class ExtGrid extends ReportGrid {

	boolean fillinMode;
	List fillinValues;
	List fillinCells;

	private ReportContext context;
	private Map sources = new HashMap();
	private ExtCell current;
	private ExtCell savedCurrent;

	public ExtGrid() {
	}

	public ExtGrid(int rowCount, int colCount) {
		super(rowCount, colCount);
	}

	public ReportContext getContext() {
		return context;
	}

	/** Registers a source cell under its id and makes this its grid. */
	public void addSource(ExtCell cell) {
		cell.setGrid(this);
		sources.put(cell.getExcelId(), cell);
	}

	/** @return the source cell of the id, or null */
	public ExtCell getSource(String id) {
		return (ExtCell) sources.get(id.trim().toUpperCase());
	}

	public ExtCell getCurrent() {
		return current;
	}

	/** Makes the cell the current one; the cell it replaces becomes the saved current. */
	public void setCurrent(ExtCell cell) {
		savedCurrent = current;
		current = cell;
	}

	public ExtCell getSavedCurrent() {
		return savedCurrent;
	}

	public ExtCell getExtCell(int row, int col) {
		return (ExtCell) getCell(row, col);
	}

	/** @return the cell at the position the id names, or null */
	public ExtCell getCell(String id) {
		int[] pos = CellPosition.parse(id);
		return pos != null ? getExtCell(pos[0], pos[1]) : null;
	}

	protected ExtCell createCell() {
		return new ExtCell();
	}

	/** @return the sum of the column widths in pixels */
	public int getWidth() {
		int width = 0;
		for (int c = 1; c <= getColCount(); c++) {
			width += getCol(c).getColWidth();
		}
		return width;
	}

	/** @return the sum of the row heights in pixels */
	public int getHeight() {
		int height = 0;
		for (int r = 1; r <= getRowCount(); r++) {
			height += getRow(r).getRowHeight();
		}
		return height;
	}
}
