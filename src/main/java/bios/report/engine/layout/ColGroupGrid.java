/*
 * Paginates an ExtGrid by both rows and columns. Walking the body rows, buildGridGroups records
 * top and bottom repeat rows for each span. It cuts row spans at rows whose property 0 is "3" and
 * whose property 4 is "0", or at the last body row. Column spans are then cut at columns whose
 * property 4 is "0". The page count is the number of row spans multiplied by the number of column
 * spans.
 */
package bios.report.engine.layout;

import bios.report.core.model.core.IRow;
import bios.report.engine.ExtGrid;
import bios.report.engine.PageSetup;

import java.util.ArrayList;
import java.util.List;

public class ColGroupGrid extends PagedGrid {

    private final static long serialVersionUID = 3001L;

    public ColGroupGrid(ExtGrid grid, PageSetup ps) {
        super(grid, ps);
    }

    /**
     * Pages are built only when detectBounds reports true; otherwise the page fields are left
     * untouched.
     */
    protected void initPages() {
        if (detectBounds()) buildGridGroups();
    }

    private void buildGridGroups() {
        List spans = new ArrayList();
        int spanStart = repeatRowStart;
        int spanEnd = bodyRowEnd;
        for (int i = spanStart; i <= spanEnd; i++) {
            IRow row = source.getRow(i);

            if (topRepeatRows != null && isTopRepeatRow(row)) {
                // topRepeatRows keeps one slot per span. The gap between spans built and slots
                // present gets null placeholders before a new list opens. For example, 2 spans and
                // 0 slots give 2 nulls and then a list at index 2. A negative gap adds the row to
                // the last list.
                int spanIndex = spans.size() - topRepeatRows.size();
                if (spanIndex > 0) {
                    for (int j = 0; j < spanIndex; j++) {
                        topRepeatRows.add(null);
                    }
                    topRepeatRows.add(new ArrayList());
                } else if (spanIndex == 0) {
                    topRepeatRows.add(new ArrayList());
                }
                ((ArrayList) topRepeatRows.get(topRepeatRows.size() - 1))
                        .add(new Integer(i));
                // A top repeat row is left out of the span being built, so the span's start moves
                // past it.
                spanStart++;
                continue;
            }

            // Only rows whose property 0 is "3" can end a span; any other row simply joins the
            // current span.
            if (!"3".equals(row.getPropValue(0))) {
                continue;
            }
            if (!"0".equals(source.getRow(i).getPropValue(4)) && i != spanEnd) {
                continue;
            }
            spans.add(new Span(this, spanStart, i));
            spanStart = i + 1;
            if (bottomRepeatRows == null) {
                continue;
            }
            // Bottom repeat rows that follow right after a closed span are attached to it and
            // skipped. The extra minus one accounts for that span already being in the list: 1
            // span and 0 slots give a gap of 0, so a new list opens at index 0.
            row = source.getRow(spanStart);
            while (isBottomRepeatRow(row)) {
                int spanIndex = spans.size() - bottomRepeatRows.size() - 1;
                if (spanIndex > 0) {
                    for (int j = 0; j < spanIndex; j++) {
                        bottomRepeatRows.add(null);
                    }
                    bottomRepeatRows.add(new ArrayList());
                } else if (spanIndex == 0) {
                    bottomRepeatRows.add(new ArrayList());
                }
                ((ArrayList) bottomRepeatRows.get(bottomRepeatRows.size() - 1))
                        .add(new Integer(spanStart));
                spanStart++;
                if (spanStart > source.getRowCount()) {
                    break;
                }
                row = source.getRow(spanStart);
            }
            // Resumes after the attached bottom repeat rows, because the loop increment adds one.
            i = spanStart - 1;
        }
        rowPages = (Span[]) spans.toArray(new Span[spans.size()]);
        buildPageSpans();

        {
            int colStart = bodyColStart;
            int colEnd = bodyColEnd;
            List colSpans = new ArrayList();
            for (int i = colStart; i <= colEnd; i++) {
                // A column whose property 4 is "0" ends a column span, and the last body column
                // always ends one. Body columns 2 to 6 with "0" at column 3 give the spans 2..3
                // and 4..6.
                if ("0".equals(source.getCol(i).getPropValue(4)) || i == colEnd) {
                    colSpans.add(new Span(this, colStart, i));
                    colStart = i + 1;
                }
            }
            colPages = (Span[]) colSpans.toArray(new Span[colSpans.size()]);
        }
        // For example, 3 row spans and 2 column spans give 6 pages.
        pageCount = rowPages.length * colPages.length;
    }
}
