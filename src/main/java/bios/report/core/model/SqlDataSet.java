package bios.report.core.model;

import java.util.List;

/**
 * A data set of a report definition read by SQL; each "?" of the SQL takes the value of the
 * report parameter named at the same place in the parameter names.
 */
public class SqlDataSet {

	private String name;
	private String sql;
	private List paramNames;

	public SqlDataSet(String name, String sql, List paramNames) {
		this.name = name;
		this.sql = sql;
		this.paramNames = paramNames;
	}

	public String getName() {
		return name;
	}

	public String getSql() {
		return sql;
	}

	public List getParamNames() {
		return paramNames;
	}
}
