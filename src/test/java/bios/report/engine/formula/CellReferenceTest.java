package bios.report.engine.formula;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import bios.report.engine.ExtCell;
import bios.report.engine.ExtGrid;
import bios.report.engine.FExtCell;
import bios.report.engine.ReportGrid;
import bios.report.engine.exception.ReportException;
import bios.report.engine.functions.FunctionsTest;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

/**
 * References between the cells of an expanded grid: A1 (down) expanded into East and West, B1
 * under A1 with one copy under each region, 320 under East and 80 under West.
 */
public class CellReferenceTest {

	private ExtGrid grid;
	private ExtCell a1;
	private ExtCell b1;
	private ExtCell east;
	private ExtCell west;
	private ExtCell b1East;
	private ExtCell b1West;

	@Before
	public void setUp() {
		grid = new ExtGrid();
		a1 = new ExtCell(1, 1);
		a1.setExtend("3");
		grid.addSource(a1);
		b1 = new FExtCell(1, 2, "A1 * 2");
		b1.setHeads(a1, null);
		grid.addSource(b1);
		east = a1.expand(null, null);
		east.setCellValue("East");
		west = a1.expand(null, null);
		west.setCellValue("West");
		b1East = b1.expand(east, null);
		b1East.setCellValue(320);
		b1West = b1.expand(west, null);
		b1West.setCellValue(80);
	}

	private Object value(String text) {
		return new Argument(grid, null, text).getValue();
	}

	private Object calc(String text) {
		return ((HeadCellRef) value(text)).getCalcValue();
	}

	/** Makes a copy of a source cell that shares no head with B1 the current cell. */
	private void setUnrelatedCurrent() {
		ExtCell d1 = new ExtCell(1, 4);
		grid.addSource(d1);
		grid.setCurrent(d1.expand(null, null));
	}

	@Test
	public void cellRefFindsTheCopyUnderTheCurrentCellsHeads() {
		grid.setCurrent(b1West);
		assertEquals(80, calc("B1"));
		grid.setCurrent(b1East);
		assertEquals(320, calc("B1"));
		// the current cell is a head copy, not a copy of B1
		grid.setCurrent(west);
		assertEquals(80, calc("B1"));
	}

	@Test
	public void collectCellsGathersEveryCopyInHeadOrder() {
		setUnrelatedCurrent();
		HeadCellRef ref = (HeadCellRef) value("B1");
		assertEquals(Arrays.asList(b1East, b1West), ref.collectCells(null));
	}

	@Test
	public void atGivesTheCurrentCellsValue() {
		grid.setCurrent(b1West);
		assertEquals(80, value("@"));
	}

	@Test
	public void getExpressionGivesTheFormulaOfTheReferencedCell() {
		grid.setCurrent(b1West);
		assertEquals("A1 * 2", ((HeadCellRef) value("B1")).getExpression());
	}

	@Test
	public void rangeMovesAlongTheCopiesOfAHead() {
		grid.setCurrent(b1West);
		assertEquals(320, calc("range(B1, A1:-1)"));
		assertEquals(320, calc("range(B1, A1:1)"));
		assertEquals(80, calc("range(B1, A1)"));
		assertNull(value("range(B1, A1:+1)"));
	}

	/** C1 (down) under A1: copies 1, 2 under East and 3, 4 under West. */
	private ExtCell[] addC1() {
		ExtCell c1 = new ExtCell(1, 3);
		c1.setExtend("3");
		c1.setHeads(a1, null);
		grid.addSource(c1);
		ExtCell[] c = { c1.expand(east, null), c1.expand(east, null), c1.expand(west, null),
				c1.expand(west, null) };
		for (int i = 0; i < c.length; i++) {
			c[i].setCellValue(i + 1);
		}
		return c;
	}

	@Test
	public void rangeCrossesIntoTheNeighbouringHeadsCopies() {
		ExtCell[] c = addC1();
		grid.setCurrent(c[2]);
		assertEquals(2, calc("range(C1, C1:-1)"));
		assertNull(value("range(C1, C1:-3)"));
		grid.setCurrent(c[1]);
		assertEquals(3, calc("range(C1, C1:+1)"));
		assertEquals(4, calc("range(C1, C1:+2)"));
		assertNull(value("range(C1, C1:+3)"));
	}

	@Test
	public void rangeWalksDownSeveralHeadLevels() {
		grid.setCurrent(addC1()[2]);
		assertEquals(2, calc("range(C1, A1:-1, C1:2)"));
	}

	@Test
	public void arithmeticModeRangeLeavesLaterUserFunctionsAlone() {
		grid.setCurrent(addC1()[0]);
		ReportGrid.arithmeticMode = true;
		try {
			assertEquals(1, calc("range(C1, 1, C1:0)"));
		} finally {
			ReportGrid.arithmeticMode = false;
		}
		assertUserFunctionWorks(grid);
	}

	/** Calls a user function twice: a flag left flipped by earlier work makes one call fail. */
	@SuppressWarnings("unchecked")
	public static void assertUserFunctionWorks(ExtGrid grid) {
		FunctionRegistry.fallbackNames.put(FunctionsTest.Twice.class, "twice");
		try {
			for (int i = 0; i < 2; i++) {
				assertEquals(4, new Argument(grid, null, "twice(2)").getValue());
			}
		} finally {
			FunctionRegistry.fallbackNames.remove(FunctionsTest.Twice.class);
		}
	}

	@Test
	public void rangeThrowsOnAHeadThatWasNotCalculated() {
		ExtCell north = a1.expand(null, null);
		grid.setCurrent(b1.expand(north, null));
		assertThrows(ReportException.class, () -> value("range(B1, A1:-1)"));
	}

	@Test
	public void rangeRejectsBadReferences() {
		grid.setCurrent(b1West);
		assertThrows(ReportException.class, () -> value("range(B1, Z9:1)"));
		assertThrows(ReportException.class, () -> value("range(B1, A1:x)"));
		assertThrows(ReportException.class, () -> value("range(1, A1:1)"));
		// a relative move needs the current cell to lie under the head
		setUnrelatedCurrent();
		assertThrows(ReportException.class, () -> value("range(B1, A1:-1)"));
	}
}
