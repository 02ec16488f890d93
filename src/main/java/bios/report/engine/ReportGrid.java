package bios.report.engine;

import bios.report.core.model.core.ICell;
import bios.report.core.model.core.IColumn;
import bios.report.core.model.core.IGrid;
import bios.report.core.model.core.IRow;
import bios.report.core.model.utils.Matrix;

/**
 * A report grid. Its matrix holds the cells from row 1 and column 1; row 0 holds the column
 * objects and column 0 the row objects, so that inserting rows moves both.
 */
public class ReportGrid implements IGrid, Cloneable {

	/** Whether range references take the head of a leaf head cell by default. */
	public static boolean arithmeticMode = false;

	protected Matrix matrix;
	protected String[] props;
	protected byte[] bgImage;

	public ReportGrid() {
		matrix = new Matrix(1, 1);
	}

	/** Creates a grid of rows and columns with default props and no cells. */
	public ReportGrid(int rowCount, int colCount) {
		matrix = new Matrix(rowCount + 1, colCount + 1);
		for (int r = 1; r <= rowCount; r++) {
			setRow(r, new ReportRow());
		}
		for (int c = 1; c <= colCount; c++) {
			setCol(c, new ReportColumn());
		}
	}

	public int getRowCount() {
		return matrix.getRowSize() - 1;
	}

	public int getColCount() {
		return matrix.getColSize() - 1;
	}

	public IRow getRow(int row) {
		return (IRow) matrix.get(row, 0);
	}

	public void setRow(int row, IRow rowObj) {
		rowObj.setRowIndex(row);
		matrix.set(row, 0, rowObj);
	}

	public IColumn getCol(int col) {
		return (IColumn) matrix.get(0, col);
	}

	public void setCol(int col, IColumn colObj) {
		matrix.set(0, col, colObj);
	}

	public ICell getCell(int row, int col) {
		return row > 0 && col > 0 ? (ICell) matrix.get(row, col) : null;
	}

	/** Places the cell at the position and over every position its spans cover. */
	public void setCell(int row, int col, ICell cell) {
		cell.setRowIndex(row);
		cell.setColIndex(col);
		cell.setGrid(this);
		for (int i = 0; i < cell.getRowSpan(); i++) {
			for (int j = 0; j < cell.getColSpan(); j++) {
				matrix.set(row + i, col + j, cell);
			}
		}
	}

	public boolean isTopLeft(int row, int col) {
		ICell cell = getCell(row, col);
		return cell != null && cell.getRowIndex() == row && cell.getColIndex() == col;
	}

	public String[] getProps() {
		return props;
	}

	public void setProps(String[] props) {
		this.props = props;
	}

	public byte[] getBgImg() {
		return bgImage;
	}

	public Object clone() {
		try {
			ReportGrid grid = (ReportGrid) super.clone();
			grid.matrix = (Matrix) matrix.clone();
			return grid;
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}
}
