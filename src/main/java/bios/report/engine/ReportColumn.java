package bios.report.engine;

import bios.report.core.model.core.IColumn;

/**
 * A grid column. Prop 0 is the column type ("1" body column, the default), prop 2 the width in
 * pixels.
 */
public class ReportColumn implements IColumn, Cloneable {

	private String[] props = { "1", "", "80", "", "", "", "", "", "", "" };

	public Object clone() {
		try {
			ReportColumn col = (ReportColumn) super.clone();
			col.props = props.clone();
			return col;
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}

	public String getPropValue(int index) {
		return props[index];
	}

	public void setPropValue(int index, String value) {
		props[index] = value;
	}

	public int getColWidth() {
		return Integer.parseInt(props[2]);
	}
}
