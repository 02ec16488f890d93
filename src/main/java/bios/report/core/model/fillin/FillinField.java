package bios.report.core.model.fillin;

/**
 * A database field of a fill-in operation and the report cell (or cells) it takes its value from.
 */
public class FillinField {

	private String dbField;
	private String cell;
	private boolean key;
	private String[] refCells;
	private String[] cellItems;

	public FillinField(String dbField, String cell, boolean key) {
		this.dbField = dbField;
		this.cell = cell;
		this.key = key;
	}

	public String getDbField() {
		return dbField;
	}

	public boolean isKey() {
		return key;
	}

	public String getCell() {
		return cell;
	}

	public void setCell(String cell) {
		this.cell = cell;
	}

	/** The visible cells that an expanded reference names. */
	public String[] getRefCells() {
		return refCells;
	}

	public void setRefCells(String[] refCells) {
		this.refCells = refCells;
	}

	/** The cells of a field that lists several. */
	public String[] getCellItems() {
		return cellItems;
	}

	public void setCellItems(String[] cellItems) {
		this.cellItems = cellItems;
	}
}
