package bios.report.core.model.fillin;

import java.util.ArrayList;
import java.util.List;

/**
 * One write-back operation: the table (or SQL) it writes through a data source, and the fields
 * that take their values from report cells.
 */
public class FillinOperation {

	private String name;
	private String dataSource;
	private String fillinTable;
	private String fillinSql;
	private List fillinFields = new ArrayList();

	public FillinOperation(String name, String dataSource) {
		this.name = name;
		this.dataSource = dataSource;
	}

	public String getName() {
		return name;
	}

	public String getDataSource() {
		return dataSource;
	}

	public String getFillinTable() {
		return fillinTable;
	}

	public void setFillinTable(String fillinTable) {
		this.fillinTable = fillinTable;
	}

	public String getFillinSql() {
		return fillinSql;
	}

	public void setFillinSql(String fillinSql) {
		this.fillinSql = fillinSql;
	}

	public List getFillinFields() {
		return fillinFields;
	}

	public void addFillinField(String dbField, String cell, boolean key) {
		fillinFields.add(new FillinField(dbField, cell, key));
	}
}
