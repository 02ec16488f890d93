/*
 * Stores a grid row's string props, by default body type "3" and a 20 px height, plus the 1-based
 * index that ReportGrid.setRow assigns; clone copies the props array so edits to a copy leave the
 * original alone.
 */
package bios.report.engine;

import bios.report.core.model.core.IRow;

/**
 * A grid row. Prop 0 is the row type ("3" body row, the default), prop 2 the height in pixels.
 */
public class ReportRow implements IRow, Cloneable {

	private String[] props = { "3", "", "20", "", "", "", "", "", "", "" };
	private int rowIndex;

	public Object clone() {
		try {
			ReportRow row = (ReportRow) super.clone();
			row.props = props.clone();
			return row;
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}

	public boolean hasProps() {
		return props != null;
	}

	public String[] getProps() {
		return props;
	}

	public String getPropValue(int index) {
		return props[index];
	}

	public void setPropValue(int index, String value) {
		props[index] = value;
	}

	public int getRowHeight() {
		// Parses prop 2 on every call; a non-numeric height throws NumberFormatException here.
		return Integer.parseInt(props[2]);
	}

	public int getRowIndex() {
		return rowIndex;
	}

	public void setRowIndex(int rowIndex) {
		this.rowIndex = rowIndex;
	}
}
