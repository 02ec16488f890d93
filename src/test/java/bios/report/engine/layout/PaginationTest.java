/*
 * Checks how AutoFitLayout divides a grid into pages on an A4 portrait page with 10 mm margins,
 * 718 by 1047 px. getSpanBounds gives first row, last row, first column and last column, and
 * getStartRow equals the page count in every case here. Rows and columns marked by fixedRow or
 * column type "2" are left out of the split and take space from each page. The last test checks
 * that RowGroupGrid and FixedSizeLayout read a per-page setting written with a decimal part the
 * same as a whole number.
 */
package bios.report.engine.layout;

import static org.junit.Assert.*;

import bios.report.engine.ExtCell;
import bios.report.engine.ExtGrid;
import bios.report.engine.PageSetup;
import bios.report.engine.ReportColumn;
import bios.report.engine.ReportRow;
import bios.report.engine.formula.CellReferenceTest;
import org.junit.Test;

/** Pagination on A4 portrait with 10 mm margins: 718 x 1047 px. */
public class PaginationTest {

	/** Body rows of 25 px under a 40 px header row, body columns of 100 px, a cell "r,c" everywhere. */
	private static ExtGrid grid(int rows, int cols) {
		ExtGrid grid = new ExtGrid(rows, cols);
		for (int r = 1; r <= rows; r++) {
			((ReportRow) grid.getRow(r)).setPropValue(2, "25");
			for (int c = 1; c <= cols; c++) {
				ExtCell cell = new ExtCell();
				cell.setCellView(r + "," + c);
				grid.setCell(r, c, cell);
			}
		}
		for (int c = 1; c <= cols; c++)
			((ReportColumn) grid.getCol(c)).setPropValue(2, "100");
		fixedRow(grid, 1);
		return grid;
	}

	private static void fixedRow(ExtGrid grid, int r) {
		((ReportRow) grid.getRow(r)).setPropValue(0, "1");
		((ReportRow) grid.getRow(r)).setPropValue(2, "40");
	}

	private static PageSetup fit(String mode) {
		PageSetup ps = new PageSetup();
		ps.setPropValue(16, mode);
		return ps;
	}

	@Test
	public void autoFitSplitsBodyRowsToPageHeight() {
		// Sixty body rows of 25 px share 1047 - 40 = 1007 px, so 40 rows (2 to 41) fit on page 1
		// and the other 20 go to page 2.
		AutoFitLayout layout = new AutoFitLayout(grid(61, 3), new PageSetup());
		assertEquals(2, layout.getStartRow());
		assertArrayEquals(new int[] {2, 41, 1, 3}, layout.getSpanBounds(1));
		assertArrayEquals(new int[] {42, 61, 1, 3}, layout.getSpanBounds(2));
	}

	@Test
	public void pageGridCopiesHeaderAndItsRowsAndFillsPageVariables() {
		ExtGrid source = grid(61, 3);
		source.getExtCell(1, 1).setCellView("Page ${page} of ${pages} ${date}");
		// Page 2 has 21 rows: the header row plus body rows 42 to 61.
		ExtGrid page = (ExtGrid) new AutoFitLayout(source, new PageSetup()).getGrid(2);
		assertEquals(21, page.getRowCount());
		assertEquals(40, page.getRow(1).getRowHeight());
		// ${page} and ${pages} are filled in, but ${date} is left as written.
		assertEquals("Page 2 of 2 ${date}", page.getExtCell(1, 1).getView());
		assertEquals("42,1", page.getExtCell(2, 1).getView());
		assertEquals("61,3", page.getExtCell(21, 3).getView());
		// Changing the page grid must leave the source untouched; the asserts below show the page
		// holds copies of cells and rows.
		page.getExtCell(2, 1).setCellView("x");
		((ReportRow) page.getRow(2)).setPropValue(2, "99");
		ExtCell original = source.getExtCell(42, 1);
		assertEquals("42,1", original.getView());
		assertSame(source, original.getGrid());
		assertEquals(42, original.getRowIndex());
		assertEquals(25, source.getRow(42).getRowHeight());
		assertEquals("Page ${page} of ${pages} ${date}", source.getExtCell(1, 1).getView());
	}

	@Test
	public void pagesOutOfRangeHaveNoBoundsAndGridsClampToFirstOrLast() {
		AutoFitLayout layout = new AutoFitLayout(grid(61, 3), new PageSetup());
		// An all-zero array means no such page.
		assertArrayEquals(new int[4], layout.getSpanBounds(0));
		assertArrayEquals(new int[4], layout.getSpanBounds(3));
		// Page numbers past the end give the last page and page 0 gives the first.
		assertEquals("42,1", ((ExtGrid) layout.getGrid(9)).getExtCell(2, 1).getView());
		assertEquals("2,1", ((ExtGrid) layout.getGrid(0)).getExtCell(2, 1).getView());
	}

	@Test
	public void footerRowsAndNonBodyColumnsTakeSpaceFromEveryPage() {
		// Sixty-two rows and eight columns, where row 62 becomes a footer row and column 1 becomes
		// a non-body column.
		ExtGrid source = grid(62, 8);
		fixedRow(source, 62);
		((ReportColumn) source.getCol(1)).setPropValue(0, "2");
		source.getExtCell(62, 2).setCellView("${page}/${pages}");
		AutoFitLayout layout = new AutoFitLayout(source, new PageSetup());
		// Rows 2 to 61 share 1047 - 40 - 40 = 967 px, so 38 fit, giving 2 row pages. Columns 2 to
		// 8 share 718 - 100 = 618 px, so 6 fit, giving 2 column pages. That makes 4 pages.
		assertEquals(4, layout.getStartRow());
		assertArrayEquals(new int[] {2, 39, 2, 7}, layout.getSpanBounds(1));
		ExtGrid page = (ExtGrid) layout.getGrid(1);
		// The footer row closes each page with its own page number.
		assertEquals("1/4", page.getExtCell(page.getRowCount(), 2).getView());
	}

	@Test
	public void fitModesStretchThePageToTheGrid() {
		AutoFitLayout plain = new AutoFitLayout(grid(2, 10), new PageSetup());
		assertEquals(2, plain.getStartRow());
		// Seven 100 px columns fit in 718 px, so ten columns need two pages.
		assertArrayEquals(new int[] {2, 2, 1, 7}, plain.getSpanBounds(1));
		AutoFitLayout toWidth = new AutoFitLayout(grid(2, 10), fit("2"));
		// PageSetup property 16 holds the fit mode. With mode "2" all ten columns go on one page;
		// with mode "1" the next line puts 61 rows on one page.
		assertEquals(1, toWidth.getStartRow());
		assertArrayEquals(new int[] {2, 2, 1, 10}, toWidth.getSpanBounds(1));
		assertEquals(1, new AutoFitLayout(grid(61, 3), fit("1")).getStartRow());
	}

	@Test
	public void gridThatCannotBeSplitCountsAsOnePage() {
		// The four cases are a grid with every row fixed, one with no body column, and one row or
		// column larger than the page.
		ExtGrid noBodyRow = grid(3, 3);
		fixedRow(noBodyRow, 2);
		fixedRow(noBodyRow, 3);
		ExtGrid noBodyCol = grid(5, 2);
		((ReportColumn) noBodyCol.getCol(1)).setPropValue(0, "2");
		((ReportColumn) noBodyCol.getCol(2)).setPropValue(0, "2");
		ExtGrid tallRow = grid(5, 3);
		((ReportRow) tallRow.getRow(3)).setPropValue(2, "2000");
		ExtGrid wideCol = grid(5, 3);
		((ReportColumn) wideCol.getCol(2)).setPropValue(2, "2000");
		for (ExtGrid g : new ExtGrid[] {noBodyRow, noBodyCol, tallRow, wideCol})
			assertEquals(1, new AutoFitLayout(g, new PageSetup()).getStartRow());
	}

	@Test
	public void buildingSpansLeavesLaterUserFunctionsAlone() {
		// checkFlag is static and is reset in finally. The call after it checks that user
		// functions still work once spans are built with the flag on.
		PagedGrid.checkFlag = true;
		try {
			assertEquals(2, new AutoFitLayout(grid(61, 3), new PageSetup()).getStartRow());
		} finally {
			PagedGrid.checkFlag = false;
		}
		CellReferenceTest.assertUserFunctionWorks(null);
	}

	/**
	 * The other layouts find their body rows and columns by a type code that is hidden and left
	 * empty here: the rows at both ends and every column carry an empty type.
	 */
	private static int[] layout(boolean rowGroups, String mode, int prop, String value) {
		// Emptying property 0 on the end rows and every column gives them an empty type code.
		ExtGrid grid = grid(12, 3);
		((ReportRow) grid.getRow(1)).setPropValue(0, "");
		((ReportRow) grid.getRow(12)).setPropValue(0, "");
		for (int c = 1; c <= 3; c++)
			((ReportColumn) grid.getCol(c)).setPropValue(0, "");
		PageSetup ps = new PageSetup();
		ps.setPropValue(0, mode);
		ps.setPropValue(prop, value);
		PagedGrid g = rowGroups ? new RowGroupGrid(grid, ps) : new FixedSizeLayout(grid, ps);
		int[] b = g.getSpanBounds(1);
		// The result holds the page count, the bounds of page 1 and the row count of its grid, so
		// two layouts can be compared as arrays.
		return new int[] {g.getStartRow(), b[0], b[1], b[2], b[3], ((ExtGrid) g.getGrid(1)).getRowCount()};
	}

	@Test
	public void rowsOrColumnsAPageMayBeWrittenWithADecimalPart() {
		// Each pair must match whether the per-page value is written as "5" or "5.0" (or "2" and
		// "2.0").
		assertArrayEquals(layout(true, "", 1, "5"), layout(true, "", 1, "5.0"));
		assertArrayEquals(layout(false, "1", 1, "5"), layout(false, "1", 1, "5.0"));
		assertArrayEquals(layout(false, "2", 2, "2"), layout(false, "2", 2, "2.0"));
	}
}
