/*
 * Paginates an ExtGrid by rows only. A span closes at a row whose property 0 is "3" when its
 * property 4 is "0", when the span has reached groupSize rows, or at the last body row. A bottom
 * repeat row found in the body also closes the span before it. Repeat rows are recorded per span
 * in the same way as in ColGroupGrid. A single column span covers the whole body width, so the
 * page count equals the number of row spans.
 */
package bios.report.engine.layout;

import bios.report.core.model.core.IRow;
import bios.report.engine.ExtGrid;
import bios.report.engine.PageSetup;

import java.util.ArrayList;
import java.util.List;

public class RowGroupGrid extends PagedGrid {

    private final static long serialVersionUID = 3000L;

    /**
     * Maximum number of rows per span. Zero or less means the value is read from the page setup
     * when pages are built.
     */
    private int groupSize;

    public RowGroupGrid(ExtGrid grid, PageSetup ps) {
        super(grid, ps);
    }

    /**
     * groupSize is assigned before initPages runs here, so a positive value passed in replaces the
     * page-setup value. The two-argument constructor leaves it at zero.
     */
    public RowGroupGrid(ExtGrid grid, PageSetup ps, int groupSize) {
        source = grid;
        propStore = ps;
        this.groupSize = groupSize;
        setProps(grid.getProps());
        bgImage = grid.getBgImg();
        initPages();
    }

    protected void initPages() {
        if (detectBounds()) buildRowGroups();
    }

    private void buildRowGroups() {
        if (groupSize <= 0) {
            // Page-setup property 1 is parsed as a double and truncated, so "12.7" gives 12. An
            // empty string or zero falls back to 20, and a non-numeric value throws
            // NumberFormatException.
            String propValue = propStore.getPropValue(1);
            if (!"".equals(propValue) && Double.parseDouble(propValue) != 0) {
                groupSize = (int) Double.parseDouble(propValue);
            } else {
                groupSize = 20;
            }
        }
        List spans = new ArrayList();
        int spanStart = repeatRowStart;
        int spanEnd = bodyRowEnd;
        for (int i = spanStart; i <= spanEnd; i++) {
            IRow row = source.getRow(i);

            if (topRepeatRows != null && isTopRepeatRow(row)) {
                // a repeated top row closes the span that ends on the row before it
                if (i - 1 >= bodyRowStart && i - 1 >= spanStart
                        && "3".equals(source.getRow(i - 1).getPropValue(0))) {
                    // The closed span ends on the row before the repeat row. Setting spanStart to
                    // i, followed by the increment below, moves the next span past it.
                    spans.add(new Span(this, spanStart, i - 1));
                    spanStart = i;
                }
                // Adds a null placeholder for each span that has no top repeat rows, then opens a
                // list for the span now being built.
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
                spanStart++;
                continue;
            }

            boolean spanClosed = false;
            if ("3".equals(row.getPropValue(0))) {
                // The count includes rows of every kind. With groupSize 20 and spanStart 10, a "3"
                // row at 29 gives 20, so span 10..29 closes and the next span starts at 30. A span
                // can still run past groupSize when the rows at the limit are not "3" rows.
                if ("0".equals(row.getPropValue(4))
                        || i - spanStart + 1 >= groupSize || i == spanEnd) {
                    spans.add(new Span(this, spanStart, i));
                    spanStart = i + 1;
                    spanClosed = true;
                }
            } else if (bottomRepeatRows != null && isBottomRepeatRow(row)) {
                // The span ends just before the bottom repeat row, which becomes the starting
                // point for the attachment loop below.
                spans.add(new Span(this, spanStart, i - 1));
                spanStart = i;
                spanClosed = true;
            }
            // Bottom repeat rows are collected only right after a span closes, and only when the
            // grid has any.
            if (!spanClosed || bottomRepeatRows == null) {
                continue;
            }
            row = source.getRow(spanStart);
            while (isBottomRepeatRow(row)) {
                // For example, 3 spans and 1 slot give 3-1-1 = 1, so one null is added and a new
                // list opens at index 2, which belongs to the last span.
                int spanIndex = spans.size() - bottomRepeatRows.size() - 1;
                if (spanIndex > 0) {
                    for (int j = 0; j < spanIndex; j++) {
                        bottomRepeatRows.add(null);
                    }
                    bottomRepeatRows.add(new ArrayList());
                } else if (spanIndex == 0) {
                    bottomRepeatRows.add(new ArrayList());
                }
                ((ArrayList) bottomRepeatRows.get(bottomRepeatRows.size() - 1)).
                        add(new Integer(spanStart));
                spanStart++;
                if (spanStart > source.getRowCount()) {
                    break;
                }
                row = source.getRow(spanStart);
            }
            i = spanStart - 1;
        }

        rowPages = (Span[]) spans.toArray(new Span[spans.size()]);
        buildPageSpans();
        // A single column span covers bodyColStart to bodyColEnd, so pageCount is the number of
        // row spans.
        colPages = new Span[]{new Span(this, bodyColStart, bodyColEnd)};
        pageCount = rowPages.length;
    }
}
