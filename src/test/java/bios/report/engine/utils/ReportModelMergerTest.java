/*
 * Checks ReportModelMerger.applyBizModel. A model object Order on table orders has two fields, a
 * region parameter and a filter on region. The grid holds three cells that refer to model fields
 * as "=@Object.field". Merging yields one SqlDataSet per referenced object, rewrites each matching
 * cell to refer to that data set, and copies the parameters; a null model or report leaves the
 * report unchanged.
 */
package bios.report.engine.utils;

import bios.report.core.model.Report;
import bios.report.core.model.SqlDataSet;
import bios.report.core.model.bizmodel.BizModel;
import bios.report.core.model.bizmodel.BizModelRef;
import bios.report.core.model.docket.Parameter;
import bios.report.engine.ExtCell;
import bios.report.engine.ExtGrid;
import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;

public class ReportModelMergerTest {

	private BizModel model;
	private Report report;
	/**
	 * Kept so the tests can read the cells' properties after merging.
	 */
	private ExtCell[] cells = new ExtCell[3];

	@Before
	public void setUp() {
		model = new BizModel();
		model.addObject("Order", "orders");
		model.addField("Order", "region", "region");
		model.addField("Order", "amount", "amount");
		model.getParams().add(new Parameter("region", "string", null, null, null, null));
		BizModelRef ref = new BizModelRef();
		// The filter ties field region to parameter region, which becomes "WHERE region = ?".
		ref.addFilter("Order", "region", "region");
		ExtGrid grid = new ExtGrid(1, 3);
		// Nothing is not a model object, so the third cell must stay as written.
		String[] views = { "=@Order.region", "=@Order.amount", "=@Nothing.x" };
		for (int i = 0; i < 3; i++) {
			cells[i] = new ExtCell();
			cells[i].setCellView(views[i]);
			grid.setCell(1, i + 1, cells[i]);
		}
		report = new Report(grid, ref);
	}

	@Test
	public void bindsModelFieldsToOneDataSetPerObject() {
		ReportModelMerger.applyBizModel(model, report);

		List sets = report.getDataSets().getChildren();
		assertEquals(1, sets.size());
		SqlDataSet ds = (SqlDataSet) sets.get(0);
		assertEquals("SELECT region, amount FROM orders WHERE region = ?", ds.getSql());
		assertEquals(Arrays.asList("region"), ds.getParamNames());
		// The data set name is generated, so it is read back from the data set rather than fixed
		// in the test.
		assertEquals(ds.getName() + ".region", cells[0].getProps()[0]);
		assertEquals(ds.getName() + ".amount", cells[1].getProps()[0]);
		assertEquals("=@Nothing.x", cells[2].getProps()[0]);
		List params = report.getParameters().getChildren();
		assertEquals(1, params.size());
		assertEquals("region", ((Parameter) params.get(0)).getName());
	}

	@Test
	public void missingModelOrReportDoesNothing() {
		// One call passes a null model and the other a null report; neither may add data sets or
		// parameters or rewrite a cell.
		ReportModelMerger.applyBizModel(null, report);
		ReportModelMerger.applyBizModel(model, null);

		assertTrue(report.getDataSets().getChildren().isEmpty());
		assertTrue(report.getParameters().getChildren().isEmpty());
		assertEquals("=@Order.region", cells[0].getProps()[0]);
	}
}
