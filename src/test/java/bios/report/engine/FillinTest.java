/*
 * Checks how FillinProcessor.applyFillin marks a grid for data entry, each test starting from a
 * fresh 3 by 2 grid of formula cells built by grid(), and how FillinDataRow stores values by
 * field. Custom fill-in is driven by the cells that carry a control, operations-based fill-in by
 * the fields each operation lists.
 */
package bios.report.engine;

import bios.report.core.model.fillin.FillinField;
import bios.report.core.model.fillin.FillinOperation;
import bios.report.core.model.fillin.FillinSet;
import bios.report.engine.api.FillinDataRow;
import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.*;

public class FillinTest {

	private static ExtGrid grid() {
		ExtGrid grid = new ExtGrid(3, 2);
		for (int r = 1; r <= 3; r++) {
			for (int c = 1; c <= 2; c++) {
				grid.setCell(r, c, new FExtCell(0, 0, "formula"));
			}
		}
		return grid;
	}

	/**
	 * Only B2 and B3 get controls, so the expected list holds exactly those ids, in that order.
	 */
	@Test
	public void customFillinTakesVisibleCellsWithControls() {
		ExtGrid grid = grid();
		((FExtCell) grid.getCell("B2")).setControl(new Object());
		((FExtCell) grid.getCell("B3")).setControl(new Object());
		FillinSet fs = new FillinSet();
		fs.setCustom(true);

		FillinProcessor.applyFillin(fs, grid);

		assertTrue(grid.fillinMode);
		assertEquals(Arrays.asList("B2", "B3"), grid.fillinCells);
	}

	@Test
	public void customFillinCountsASpannedCellOnce() {
		ExtGrid grid = grid();
		FExtCell wide = new FExtCell(0, 0, "formula");
		// A1 spans both columns and carries a control, yet it is listed once, under its own id.
		wide.setColSpan(2);
		wide.setControl(new Object());
		grid.setCell(1, 1, wide);
		FillinSet fs = new FillinSet();
		fs.setCustom(true);

		FillinProcessor.applyFillin(fs, grid);

		assertEquals(Arrays.asList("A1"), grid.fillinCells);
	}

	// The cell list is split on a hidden separator: only what holds whatever it is is asserted.
	@Test
	public void operationsFillinRunsAndDropsBlankFields() {
		// The blank cell reference " " should drop the memo field, leaving only the key field id
		// in each operation.
		ExtGrid grid = grid();
		FillinSet fs = new FillinSet();
		FillinOperation op = new FillinOperation("op", "ds");
		op.addFillinField("id", "B2", true);
		op.addFillinField("memo", " ", false);
		fs.getOperations().add(op);

		FillinProcessor.applyFillin(fs, grid);

		assertTrue(grid.fillinMode);
		assertFalse(fs.getOperations().isEmpty());
		for (Object o : fs.getOperations()) {
			FillinOperation each = (FillinOperation) o;
			assertEquals(1, each.getFillinFields().size());
			FillinField field = (FillinField) each.getFillinFields().get(0);
			assertEquals("id", field.getDbField());
			assertTrue(field.isKey());
		}
	}

	@Test
	public void fillinDataRowReadsValuesByField() {
		// Field names and type codes are parallel arrays; values added with addData fill the
		// fields in order, and an unknown field name throws.
		FillinDataRow row = new FillinDataRow(new String[] { "id", "name" }, new int[] { 4, 12 });
		row.addData(7);
		row.addData("Ann");

		assertEquals("Ann", row.getDataByField("name"));
		assertEquals(4, row.getDataTypeByField("id"));
		assertArrayEquals(new Object[] { 7, "Ann" }, row.getRowData());
		assertThrows(RuntimeException.class, () -> row.getDataByField("age"));
	}
}
