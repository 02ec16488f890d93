/*
 * Builds a four-row in-memory data set, evaluates formulas on it through eval and prints the
 * values or records they return. It then fills a 101-row, 3-column ExtGrid, hands it to
 * AutoFitLayout with a new PageSetup, and prints the span bounds and first-cell view for each page
 * number.
 */
import bios.report.engine.ExtCell;
import bios.report.engine.ExtGrid;
import bios.report.engine.PageSetup;
import bios.report.engine.ReportRow;
import bios.report.engine.api.CustomDataSet;
import bios.report.engine.dataset.DataSetEntity;
import bios.report.engine.formula.Argument;
import bios.report.engine.formula.DataRecord;
import bios.report.engine.layout.AutoFitLayout;

import java.util.Arrays;
import java.util.List;

/** A short tour of the library: formulas and functions over a data set, then pagination. */
public class Example {

	public static void main(String[] args) {
		// Declared final so the anonymous data set below can read it; each row lists its values in
		// the order getMetaData names them, so formulas refer to the third value as amount.
		final Object[][] rows = { { "East", "A", 120 }, { "West", "B", 80 }, { "East", "C", 200 },
				{ "North", "A", 50 } };
		CustomDataSet sales = new CustomDataSet() {
			public void applyParams(Object[] params) {
			}

			public String[] getMetaData() {
				return new String[] { "region", "product", "amount" };
			}

			public int getRowCount() {
				return rows.length;
			}

			public Object[] getRowData(int i) {
				return rows[i];
			}
		};
		DataSetEntity ds = new DataSetEntity("sales", sales);

		System.out.println("amount * 2 + 1 on record 1 = " + eval(ds, "amount * 2 + 1"));
		DataRecord max = (DataRecord) eval(ds, "argmax(amount)");
		System.out.println("argmax(amount) = record " + max.getIndex() + ", " + max.getCalcValue());
		// Unlike argmax, this call returns a List, and each of its elements is a DataRecord.
		List east = (List) eval(ds, "argmin(amount, , region == \"East\")");
		System.out.print("argmin(amount, , region == \"East\") = records");
		for (int i = 0; i < east.size(); i++) {
			System.out.print(" " + ((DataRecord) east.get(i)).getIndex());
		}
		System.out.println();
		DataRecord first = (DataRecord) eval(ds, "findfirst(product, amount > 100)");
		System.out.println("findfirst(product, amount > 100) = record " + first.getIndex() + ", "
				+ first.getCalcValue());

		// A grid of one header row and 100 body rows of 25 px, three 100 px columns, on A4.
		ExtGrid grid = new ExtGrid(101, 3);
		// Grid indexes start at 1, so the loop ends at 101 inclusive; prop 0 is the row type and
		// prop 2 the height.
		for (int r = 1; r <= 101; r++) {
			((ReportRow) grid.getRow(r)).setPropValue(0, r == 1 ? "1" : "3");
			((ReportRow) grid.getRow(r)).setPropValue(2, "25");
			for (int c = 1; c <= 3; c++) {
				ExtCell cell = new ExtCell();
				cell.setCellView(r == 1 ? "Page ${page} of ${pages}" : "row " + r);
				grid.setCell(r, c, cell);
			}
		}
		AutoFitLayout pages = new AutoFitLayout(grid, new PageSetup());
		for (int p = 1; p <= pages.getStartRow(); p++) {
			System.out.println("page " + p + ": rows, columns " + Arrays.toString(pages.getSpanBounds(p))
					+ ", header \"" + pages.getGrid(p).getCell(1, 1).getView() + "\"");
		}
	}

	private static Object eval(DataSetEntity ds, String formula) {
		// Casting null to ExtGrid selects the Argument constructor whose first parameter is an
		// ExtGrid, so the formula is given no grid and reads only the data set.
		return new Argument((ExtGrid) null, ds, formula).getValue();
	}
}
