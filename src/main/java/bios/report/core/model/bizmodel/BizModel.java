package bios.report.core.model.bizmodel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A business model: business objects, each stored in a table whose columns hold the object's
 * fields, and the model's parameters.
 */
public class BizModel {

	private Map tables = new LinkedHashMap();
	private Map fields = new LinkedHashMap();
	private List params = new ArrayList();

	public void addObject(String name, String table) {
		tables.put(name, table);
		fields.put(name, new LinkedHashMap());
	}

	public void addField(String object, String field, String column) {
		((Map) fields.get(object)).put(field, column);
	}

	public String getTable(String object) {
		return (String) tables.get(object);
	}

	/** @return the column of the object's field, or null when the model has no such field */
	public String getColumn(String object, String field) {
		Map columns = (Map) fields.get(object);
		return columns != null ? (String) columns.get(field) : null;
	}

	/** @return the object's columns, in the order its fields were added */
	public List getColumns(String object) {
		return new ArrayList(((Map) fields.get(object)).values());
	}

	/** @return the model's parameters (docket.Parameter) */
	public List getParams() {
		return params;
	}
}
