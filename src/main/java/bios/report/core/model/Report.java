package bios.report.core.model;

import bios.report.core.model.bizmodel.BizModelRef;
import bios.report.core.model.core.IGrid;

/**
 * A report definition: its grid, data sets, parameters and business model reference.
 */
public class Report {

	private IGrid grid;
	private BizModelRef bizModelRef;
	private NodeList dataSets = new NodeList();
	private NodeList parameters = new NodeList();

	public Report(IGrid grid, BizModelRef bizModelRef) {
		this.grid = grid;
		this.bizModelRef = bizModelRef;
	}

	public IGrid getGrid() {
		return grid;
	}

	public BizModelRef getBizModelRef() {
		return bizModelRef;
	}

	/** @return the data sets (SqlDataSet) */
	public NodeList getDataSets() {
		return dataSets;
	}

	/** @return the parameters (docket.Parameter) */
	public NodeList getParameters() {
		return parameters;
	}
}
