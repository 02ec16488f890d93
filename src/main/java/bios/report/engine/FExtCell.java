package bios.report.engine;

/**
 * A cell of an expanded grid that has a formula, and may have a fill-in control.
 */
public class FExtCell extends ExtCell {

	private String exp;
	private Object control;

	public FExtCell(int row, int col, String exp) {
		super(row, col);
		this.exp = exp;
	}

	/** @return the cell's formula text */
	public String getExp() {
		return exp;
	}

	/** @return the cell's fill-in control, or null when it takes no input */
	Object getControl() {
		return control;
	}

	public void setControl(Object control) {
		this.control = control;
	}
}
