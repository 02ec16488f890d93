package bios.report.engine.utils;

import bios.report.core.model.bizmodel.BizModel;
import bios.report.core.model.core.ICell;

/**
 * A report cell bound to a field of a business object, named "object.field".
 */
class CellBinding {

	private ICell cell;
	private String object;
	private String column;
	private String dataSetName;

	CellBinding(ICell cell, String path, BizModel model) {
		this.cell = cell;
		int dot = path.indexOf('.');
		if (dot > 0) {
			object = path.substring(0, dot);
			column = model.getColumn(object, path.substring(dot + 1));
		}
	}

	/** @return whether the model has the field */
	boolean isBound() {
		return column != null;
	}

	/** @return the business object the cell is bound to */
	String getBindingKey() {
		return object;
	}

	void setDataSetName(String dataSetName) {
		this.dataSetName = dataSetName;
	}

	/** Points the cell's view at its data set's column. */
	void apply() {
		cell.getProps()[0] = dataSetName + "." + column;
	}
}
