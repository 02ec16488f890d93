package bios.report.core.model.utils;

import java.util.ArrayList;

/**
 * A resizable table of objects addressed by row and column index. Grids use indexes from 1
 * for cells and keep their row and column objects in row 0 and column 0.
 */
public class Matrix implements Cloneable {

	private ArrayList rows;
	private int colSize;

	public Matrix(int rowSize, int colSize) {
		this.rows = new ArrayList(rowSize);
		this.colSize = colSize;
		setRowSize(rowSize);
	}

	public int getRowSize() {
		return rows.size();
	}

	public int getColSize() {
		return colSize;
	}

	public void setRowSize(int rowSize) {
		while (rows.size() > rowSize) {
			rows.remove(rows.size() - 1);
		}
		while (rows.size() < rowSize) {
			rows.add(new Object[colSize]);
		}
	}

	public void setColSize(int colSize) {
		for (int i = 0; i < rows.size(); i++) {
			Object[] row = new Object[colSize];
			Object[] old = (Object[]) rows.get(i);
			System.arraycopy(old, 0, row, 0, Math.min(old.length, colSize));
			rows.set(i, row);
		}
		this.colSize = colSize;
	}

	public Object get(int row, int col) {
		if (row < 0 || row >= rows.size() || col < 0 || col >= colSize) {
			return null;
		}
		return ((Object[]) rows.get(row))[col];
	}

	public void set(int row, int col, Object value) {
		((Object[]) rows.get(row))[col] = value;
	}

	/** Inserts count empty rows before rowIndex; the rows from there on move down. */
	public void addRows(int rowIndex, int count) {
		for (int i = 0; i < count; i++) {
			rows.add(rowIndex, new Object[colSize]);
		}
	}

	public Object clone() {
		try {
			Matrix m = (Matrix) super.clone();
			m.rows = new ArrayList(rows.size());
			for (int i = 0; i < rows.size(); i++) {
				m.rows.add(((Object[]) rows.get(i)).clone());
			}
			return m;
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}
}
