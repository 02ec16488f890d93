package bios.report.core.model.fillin;

import java.util.ArrayList;
import java.util.List;

/**
 * The fill-in (data write-back) definition of a report: its operations, or custom fill-in
 * when the cells that take input are the ones that have a control.
 */
public class FillinSet {

	private boolean custom;
	private List operations = new ArrayList();

	public boolean isCustom() {
		return custom;
	}

	public void setCustom(boolean custom) {
		this.custom = custom;
	}

	public List getOperations() {
		return operations;
	}
}
