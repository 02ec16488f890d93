/*
 * Checks that CellAutoFit.fitAllCells enlarges a column and row to fit an image cell flagged for
 * auto-fit, never shrinks them, and leaves unflagged cells alone. It also checks that text fitting
 * runs without error. The grids start with columns of 80 px and rows of 20 px, as the expected
 * strings show.
 */
package bios.report.engine.utils;

import static org.junit.Assert.*;

import bios.report.engine.ExtCell;
import bios.report.engine.ExtGrid;
import bios.report.engine.ReportColumn;
import bios.report.engine.ReportRow;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import javax.imageio.ImageIO;
import org.junit.BeforeClass;
import org.junit.Test;

public class CellAutoFitTest {

    @BeforeClass
    public static void headless() {
        // Set before any test runs, so image encoding and font measuring work on a machine without
        // a display.
        System.setProperty("java.awt.headless", "true");
    }

    private static ExtCell imageCell(int w, int h, String autoFit) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The image is real PNG data of the requested pixel size.
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", out);
        ExtCell cell = new ExtCell();
        cell.setType(3);
        cell.setImage(out.toByteArray());
        // Property 28 is the auto-fit flag; an empty value leaves the cell unfitted.
        cell.setPropValue(28, autoFit);
        return cell;
    }

    private static String sizes(ExtGrid grid) {
        StringBuilder b = new StringBuilder();
        // Column i and row i are paired up to the row count, so the helper suits square grids
        // only.
        for (int i = 1; i <= grid.getRowCount(); i++) {
            b.append(((ReportColumn) grid.getCol(i)).getColWidth()).append('x')
                    .append(((ReportRow) grid.getRow(i)).getRowHeight()).append(' ');
        }
        return b.toString().trim();
    }

    @Test
    public void largerImageGrowsColumnAndRow() throws Exception {
        ExtGrid grid = new ExtGrid(2, 2);
        grid.setCell(2, 2, imageCell(130, 45, "1"));
        CellAutoFit.fitAllCells(grid, false, false);
        // Column 2 grows from 80 to 130 and row 2 from 20 to 45, while row 1 and column 1 keep
        // 80x20.
        assertEquals("80x20 130x45", sizes(grid));
    }

    @Test
    public void smallerImageOrNoAutoFitChangesNothing() throws Exception {
        ExtGrid grid = new ExtGrid(2, 2);
        grid.setCell(1, 1, imageCell(60, 15, "1"));
        grid.setCell(2, 2, imageCell(130, 45, ""));
        CellAutoFit.fitAllCells(grid, false, false);
        // The 60x15 image is smaller than its cell, and the 130x45 one is not flagged, so every
        // size stays 80x20.
        assertEquals("80x20 80x20", sizes(grid));
    }

    // Text fitting rests on hidden strings: only check that it runs through.
    @Test
    public void textCellRunsWithoutError() {
        ExtGrid grid = new ExtGrid(1, 1);
        ExtCell cell = new ExtCell();
        cell.setCellView("some text that is rather longer than the eighty pixel wide cell");
        cell.setPropValue(28, "1");
        cell.setPropValue(6, "Dialog");
        cell.setPropValue(7, "9");
        grid.setCell(1, 1, cell);
        CellAutoFit.fitAllCells(grid, false, false);
    }
}
