package bios.report.engine.utils;

import bios.report.core.model.SqlDataSet;
import bios.report.core.model.bizmodel.BizModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The cells bound to one business object; they read one data set.
 */
class DataSetGroup {

	private BizModel model;
	private String name;
	private String object;

	DataSetGroup(BizModel model, String name, String object) {
		this.model = model;
		this.name = name;
		this.object = object;
	}

	boolean matches(String object) {
		return this.object.equals(object);
	}

	String getName() {
		return name;
	}

	/**
	 * Creates the data set: SQL that selects the object's columns from its table, filtered by
	 * the filter refs on this object, each value a "?" parameter named by the report parameter.
	 *
	 * @param filterRefs {object, field, parameter name} each
	 */
	SqlDataSet createDataSet(List filterRefs) {
		StringBuffer sql = new StringBuffer("SELECT ");
		List columns = model.getColumns(object);
		for (int i = 0; i < columns.size(); i++) {
			sql.append(i > 0 ? ", " : "").append(columns.get(i));
		}
		sql.append(" FROM ").append(model.getTable(object));
		List paramNames = new ArrayList();
		for (int i = 0; i < filterRefs.size(); i++) {
			String[] ref = (String[]) filterRefs.get(i);
			if (matches(ref[0])) {
				sql.append(paramNames.isEmpty() ? " WHERE " : " AND ")
						.append(model.getColumn(ref[0], ref[1])).append(" = ?");
				paramNames.add(ref[2]);
			}
		}
		return new SqlDataSet(name, sql.toString(), paramNames);
	}
}
