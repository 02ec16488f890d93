/*
 * Holds one report parameter's name, type, date format, default value, description and source as
 * strings set once by the constructor; the class has getters only, so a parameter never changes
 * after it is built.
 */
package bios.report.core.model.docket;

/**
 * A report parameter.
 */
public class Parameter {

	private String name;
	private String type;
	private String dateFormat;
	private String defaultVal;
	private String desc;
	private String source;

	public Parameter(String name, String type, String dateFormat, String defaultVal, String desc,
			String source) {
		this.name = name;
		this.type = type;
		this.dateFormat = dateFormat;
		this.defaultVal = defaultVal;
		this.desc = desc;
		this.source = source;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getDateFormat() {
		return dateFormat;
	}

	public String getDefaultVal() {
		return defaultVal;
	}

	public String getDesc() {
		return desc;
	}

	public String getSource() {
		return source;
	}
}
