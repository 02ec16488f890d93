package bios.report.engine.layout;

import bios.report.core.model.core.IRow;
import bios.report.engine.ExtGrid;
import bios.report.engine.PageSetup;

import java.util.ArrayList;
import java.util.List;

public class RowGroupGrid extends PagedGrid {

    private final static long serialVersionUID = 3000L;

    private int groupSize;

    public RowGroupGrid(ExtGrid grid, PageSetup ps) {
        super(grid, ps);
    }

    public RowGroupGrid(ExtGrid grid, PageSetup ps, int goupSize) {
        source = grid;
        propStore = ps;
        groupSize = goupSize;
        setProps(grid.getProps());
        bgImage = (byte[]) grid.getBgImg();
        initPages();
    }

    protected void initPages() {
        if (detectBounds()) buildRowGroups();
    }

    private void buildRowGroups() {
        if (groupSize <= 0) {
            String str = propStore.getPropValue(1);
            if (!"".equals(str) && Double.parseDouble(str) != 0) {
                groupSize = (int) Double.parseDouble(str);
            } else {
                groupSize = 20;
            }
        }
        List spans = new ArrayList();
        int stStart = repeatRowStart;
        int rep = bodyRowEnd;
        for (int i = stStart; i <= rep; i++) {
            IRow row = source.getRow(i);

            if (topRepeatRows != null && isTopRepeatRow(row)) {
                // a repeated top row closes the span that ends on the row before it
                if (i - 1 >= bodyRowStart && i - 1 >= stStart
                        && "3".equals(source.getRow(i - 1).getPropValue(0))) {
                    spans.add(new Span(this, stStart, i - 1));
                    stStart = i;
                }
                int a = spans.size() - topRepeatRows.size();
                if (a > 0) {
                    for (int j = 0; j < a; j++) {
                        topRepeatRows.add(null);
                    }
                    topRepeatRows.add(new ArrayList());
                } else if (a == 0) {
                    topRepeatRows.add(new ArrayList());
                }
                ((ArrayList) topRepeatRows.get(topRepeatRows.size() - 1))
                        .add(new Integer(i));
                stStart++;
                continue;
            }

            boolean flag = false;
            if ("3".equals(row.getPropValue(0))) {
                if ("0".equals(row.getPropValue(4))
                        || i - stStart + 1 >= groupSize || i == rep) {
                    spans.add(new Span(this, stStart, i));
                    stStart = i + 1;
                    flag = true;
                }
            } else if (bottomRepeatRows != null && isBottomRepeatRow(row)) {
                spans.add(new Span(this, stStart, i - 1));
                stStart = i;
                flag = true;
            }
            if (!flag || bottomRepeatRows == null) {
                continue;
            }
            row = source.getRow(stStart);
            while (isBottomRepeatRow(row)) {
                int a = spans.size() - bottomRepeatRows.size() - 1;
                if (a > 0) {
                    for (int j = 0; j < a; j++) {
                        bottomRepeatRows.add(null);
                    }
                    bottomRepeatRows.add(new ArrayList());
                } else if (a == 0) {
                    bottomRepeatRows.add(new ArrayList());
                }
                ((ArrayList) bottomRepeatRows.get(bottomRepeatRows.size() - 1)).
                        add(new Integer(stStart));
                stStart++;
                if (stStart > source.getRowCount()) {
                    break;
                }
                row = source.getRow(stStart);
            }
            i = stStart - 1;
        }

        rowPages = (Span[]) spans.toArray(new Span[spans.size()]);
        buildPageSpans();
        colPages = new Span[]{new Span(this, bodyColStart, bodyColEnd)};
        pageCount = rowPages.length;
    }
}
