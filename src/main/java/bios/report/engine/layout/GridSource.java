/*
 * Contract for a paged grid: its row range, plus the grid, span bounds and title for each page.
 */
package bios.report.engine.layout;

import bios.report.core.model.core.IGrid;

public interface GridSource {

    public int getStartRow();

    public int getEndRow();

    public IGrid getGrid(int pageIndex);

    public int[] getSpanBounds(int pageIndex);

    public String getTitle();
}
