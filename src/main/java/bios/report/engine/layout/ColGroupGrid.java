package bios.report.engine.layout;

import bios.report.core.model.core.IRow;
import bios.report.engine.ExtGrid;
import bios.report.engine.PageSetup;

import java.util.ArrayList;
import java.util.List;

public class ColGroupGrid extends PagedGrid {

    private final static long serialVersionUID = 3001L;

    public ColGroupGrid(ExtGrid e, PageSetup ps) {
        super(e, ps);
    }

    protected void initPages() {
        if (detectBounds()) buildGridGroups();
    }

    private void buildGridGroups() {
        List spans = new ArrayList();
        int stStart = repeatRowStart;
        int rep = bodyRowEnd;
        for (int i = stStart; i <= rep; i++) {
            IRow row = source.getRow(i);

            if (topRepeatRows != null && isTopRepeatRow(row)) {
                int l = spans.size() - topRepeatRows.size();
                if (l > 0) {
                    for (int j = 0; j < l; j++) {
                        topRepeatRows.add(null);
                    }
                    topRepeatRows.add(new ArrayList());
                } else if (l == 0) {
                    topRepeatRows.add(new ArrayList());
                }
                ((ArrayList) topRepeatRows.get(topRepeatRows.size() - 1))
                        .add(new Integer(i));
                stStart++;
                continue;
            }

            if (!"3".equals(row.getPropValue(0))) {
                continue;
            }
            if (!"0".equals(source.getRow(i).getPropValue(4)) && i != rep) {
                continue;
            }
            spans.add(new Span(this, stStart, i));
            stStart = i + 1;
            if (bottomRepeatRows == null) {
                continue;
            }
            row = source.getRow(stStart);
            while (isBottomRepeatRow(row)) {
                int l = spans.size() - bottomRepeatRows.size() - 1;
                if (l > 0) {
                    for (int j = 0; j < l; j++) {
                        bottomRepeatRows.add(null);
                    }
                    bottomRepeatRows.add(new ArrayList());
                } else if (l == 0) {
                    bottomRepeatRows.add(new ArrayList());
                }
                ((ArrayList) bottomRepeatRows.get(bottomRepeatRows.size() - 1))
                        .add(new Integer(stStart));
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

        {
            int colStart = bodyColStart;
            int colEnd = bodyColEnd;
            List spans2 = new ArrayList();
            for (int i = colStart; i <= colEnd; i++) {
                if ("0".equals(source.getCol(i).getPropValue(4)) || i == colEnd) {
                    spans2.add(new Span(this, colStart, i));
                    colStart = i + 1;
                }
            }
            colPages = (Span[]) spans2.toArray(new Span[spans2.size()]);
        }
        pageCount = rowPages.length * colPages.length;
    }
}
