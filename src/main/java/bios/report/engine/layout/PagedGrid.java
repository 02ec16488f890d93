/*
 * Splits a source grid into printable pages, laying one page out at a time into this grid's own
 * matrix. A page is the header rows and columns, one slice of body rows and one slice of body
 * columns, then the trailing rows and columns. Subclasses fill the body bounds, rowPages,
 * colPages, pageCount and the repeat-row lists in initPages, which the constructor calls;
 * detectBounds and buildPageSpans help with that. getGrid clones the grid, maps a page number to a
 * row span and a column span, and runs layoutPage on the clone. Merged cells that cross a page
 * edge are clipped, and cells starting before the page are rebuilt at its edge.
 */
package bios.report.engine.layout;

import bios.report.core.model.core.ICell;
import bios.report.core.model.core.IColumn;
import bios.report.core.model.core.IGrid;
import bios.report.core.model.core.IRow;
import bios.report.core.model.utils.CellPosition;
import bios.report.core.model.utils.Matrix;
import bios.report.engine.ExtCell;
import bios.report.engine.ExtGrid;
import bios.report.engine.PageSetup;
import bios.report.engine.ReportRow;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Abstract base for paged views of an ExtGrid; a concrete subclass decides how the body is cut
 * into spans by implementing initPages.
 */
public abstract class PagedGrid extends ExtGrid implements GridSource {

    private static final long serialVersionUID = 3002L;

    /**
     * Grid the pages are copied from; layoutPage reads it and writes only clones of its rows,
     * columns and cells.
     */
    protected ExtGrid source;

    /**
     * Page settings; their property values choose the page order in getGrid and getSpanBounds and
     * whether blank rows pad a page.
     */
    protected PageSetup propStore;
    /**
     * First body row (1-based); rows before it form the header that every page repeats. It stays 0
     * when detectBounds finds no body row.
     */
    protected int bodyRowStart;
    /**
     * First top repeat row found by detectBounds above the body, or bodyRowStart when there is
     * none.
     */
    protected int repeatRowStart;
    /**
     * Last body row; rows after it are the footer copied under each page's body slice.
     * detectBounds always leaves it at or after bodyRowStart.
     */
    protected int bodyRowEnd;
    /**
     * Column counterparts of bodyRowStart and bodyRowEnd, 1-based.
     */
    protected int bodyColStart;
    protected int bodyColEnd;
    /**
     * Total number of pages. currentPage is the 1-based page held by a grid returned from getGrid.
     */
    protected int pageCount;
    protected int currentPage;
    /**
     * Inclusive body row and column ranges, one Span per vertical and horizontal page; a page
     * number picks one entry from each.
     */
    protected Span rowPages[];
    protected Span colPages[];

    /**
     * Per row page, the source rows used for header substitution. After buildPageSpans each entry
     * is an int[]; entry 0 lists the header rows to replace and each page's entry gives the rows
     * whose cells take their place, matched by position.
     */
    protected List topRepeatRows;
    protected List bottomRepeatRows;
    /**
     * Per page, an int[] of {position within a run of pages with equal repeat rows, length of that
     * run}; null when there are no repeat rows.
     */
    protected List pageSpans;

    public static boolean checkFlag = false;

    /**
     * Creates the grid.
     */
    protected PagedGrid() {
    }

    /**
     * Creates the grid.
     *
     * @param source the grid to split into pages
     * @param propStore the page settings
     */
    public PagedGrid(ExtGrid source, PageSetup propStore) {
        // initPages runs last, so the subclass can read source and propStore. It runs before any
        // subclass constructor body or field initializer.
        this.source = source;
        this.propStore = propStore;
        setProps(source.getProps());
        bgImage = source.getBgImg();
        initPages();
    }

    /**
     * Must set the body bounds, rowPages, colPages and pageCount that getGrid and layoutPage
     * depend on. It runs during construction, so subclass fields are not yet initialized.
     */
    protected abstract void initPages();

    /**
     * Copies the header rows/columns, the given row and column range and the
     * footer rows/columns of the source grid into this grid.
     */
    private void layoutPage(Span rows, Span cols) {
        // Span bounds are inclusive, so start 5 and end 9 give 5 body rows on this page.
        int rowDepth = rows.end - rows.start + 1;
        int colDepth = cols.end - cols.start + 1;
        // Last page column: header columns plus body slice plus trailing columns. Example:
        // bodyColStart 3, colDepth 4, 10 source columns, bodyColEnd 8 gives 4 + 3 - 1 + 10 - 8 =
        // 8, that is 2 header, 4 body and 2 trailing columns.
        int lastCol = colDepth + bodyColStart - 1 + source.getColCount() - bodyColEnd;
        // A fresh matrix replaces any inherited one, so the grid getGrid cloned from is not
        // written. Rows are header plus body slice plus footer plus one more; the cell loop below
        // fills only the first three bands.
        matrix = new Matrix(rowDepth + bodyRowStart - 1 + source.getRowCount() - bodyRowEnd + 1,
                lastCol + 1);
        matrix.setRowSize(rowDepth + bodyRowStart - 1 + source.getRowCount() - bodyRowEnd + 1);
        matrix.setColSize(lastCol + 1);
        int firstTopRows[] = null;
        int pageTopRows[] = null;
        // Picks the substitution lists for this page. Entries must already be int[], which
        // buildPageSpans ensures, or the casts fail.
        if (topRepeatRows != null)
            if (topRepeatRows.size() > 0) {
                firstTopRows = (int[])topRepeatRows.get(0);
                pageTopRows = (int[])topRepeatRows.get(currentPage - 1);
            }
        int lastBottomRows[] = null;
        int pageBottomRows[] = null;
        if (bottomRepeatRows != null)
            if (bottomRepeatRows.size() > 0) {
                // Bottom substitution is keyed on the last page's list, mirroring the top case
                // keyed on the first page's list.
                lastBottomRows = (int[])bottomRepeatRows.get(pageCount - 1);
                pageBottomRows = (int[])bottomRepeatRows.get(currentPage - 1);
            }

        int r = 1;
        for(; r < bodyRowStart; r++)
            setRow(r, (IRow)source.getRow(r).clone());

        // Source body row r moves to bodyRowStart + (r - rows.start). Example: bodyRowStart 3,
        // rows.start 10 puts source row 10 at page row 3.
        for(r = rows.start; r <= rows.end; r++)
            setRow((bodyRowStart + r) - rows.start, (IRow)source.getRow(r).clone());

        // Footer rows start right after the body slice: source row bodyRowEnd + 1 lands at
        // bodyRowStart + rowDepth.
        for(r = bodyRowEnd + 1; r <= source.getRowCount(); r++)
            setRow((bodyRowStart + rowDepth + r) - bodyRowEnd - 1, (IRow)source.getRow(r).clone());

        int c = 1;
        for(; c < bodyColStart; c++)
            setCol(c, (IColumn)source.getCol(c).clone());

        for(c = cols.start; c <= cols.end; c++)
            setCol((bodyColStart + c) - cols.start, (IColumn)source.getCol(c).clone());

        for(c = bodyColEnd + 1; c <= source.getColCount(); c++)
            setCol((bodyColStart + colDepth + c) - bodyColEnd - 1, (IColumn)source.getCol(c).clone());

        // Walks every page position across three row bands (header, footer, body) and three column
        // bands. After a cell is placed, col skips the extra columns of its span, so covered slots
        // are not visited again.
        for(int row = 1; row <= rowDepth + bodyRowStart - 1 + source.getRowCount() - bodyRowEnd; row++) {
            for(int col = 1; col <= lastCol;) {
                ICell newCell = null;
                if(row < bodyRowStart) {
                    if(col >= bodyColStart)
                    {
                        // Trailing columns of a header row: only top-left source cells are copied,
                        // unclipped, since they lie past the body slice.
                        if(col >= bodyColStart + colDepth)
                        {
                            // Maps a trailing page column back to the source. Example:
                            // bodyColStart 3, colDepth 4 makes page column 7 the first trailing
                            // one; with bodyColEnd 8 it reads source column 9.
                            int colOrig = (bodyColEnd + 1) + (col - (bodyColStart + colDepth));
                            if(source.isTopLeft(row, colOrig))
                                newCell = (ICell)source.getCell(row, colOrig).clone();
                            if(newCell != null)
                            {
                                setCell(row, col, newCell);
                                col += newCell.getColSpan() - 1;
                            }
                        } else
                        {
                            ICell original = source.getCell(row, cols.start + (col - bodyColStart));
                            if(source.isTopLeft(row, cols.start + (col - bodyColStart)))
                            {
                                // If this header row appears at position j in the first page's
                                // list, the cell comes from this page's row at position j in the
                                // same column; otherwise the cell is copied as is.
                                if(pageTopRows != null)
                                {
                                    for(int j = 0; j < firstTopRows.length; j++)
                                    {
                                        if(firstTopRows[j] != row)
                                            continue;
                                        newCell = (ICell)source.getCell(pageTopRows[j], cols.start + (col - bodyColStart)).clone();
                                        break;
                                    }

                                }
                                if(newCell == null)
                                    newCell = (ICell)original.clone();
                                // Clips a merge at the right edge of the body slice. Example: col
                                // 5, span 4, edge 7 gives 5 + 4 > 7, so the span becomes 2.
                                if(col + newCell.getColSpan() > bodyColStart + colDepth)
                                    newCell.setColSpan((bodyColStart + colDepth) - col);
                                setCell(row, col, newCell);
                                col += newCell.getColSpan() - 1;
                            } else if(getCell(row, col) == null)
                            {
                                newCell = (ICell)original.clone();
                                int sp = (newCell.getColIndex() + newCell.getColSpan()) - cols.start;
                                newCell.setColSpan(sp <= colDepth ? sp : colDepth);
                                setCell(row, col, newCell);
                                col += newCell.getColSpan() - 1;
                            }
                        }
                    } else
                    {
                        // Header columns of a header row copy top-left cells. A span reaching past
                        // lastCol is cut back to the body slice's right edge.
                        if(source.isTopLeft(row, col))
                        {
                            newCell = (ICell)source.getCell(row, col).clone();
                            if(newCell.getColSpan() > lastCol - newCell.getColIndex() + 1)
                                newCell.setColSpan((bodyColStart + colDepth) - newCell.getColIndex());
                            setCell(row, col, newCell);
                            col += newCell.getColSpan() - 1;
                        }
                    }
                    // Header cells placed here, like footer cells below, go through
                    // CellPreparer.prepare; body-band cells do not.
                    if(newCell != null)
                        CellPreparer.prepare((ExtCell)newCell);
                } else
                if(row >= bodyRowStart + rowDepth) {
                    // Maps a footer page row back to the source. Example: bodyRowStart 3, rowDepth
                    // 5 makes row 8 the first footer row; with bodyRowEnd 20 it reads source row
                    // 21.
                    int rowOrig = (bodyRowEnd + 1) + (row - (bodyRowStart + rowDepth));
                    if(col >= bodyColStart)
                    {
                        if(col >= bodyColStart + colDepth)
                        {
                            int colOrig = (bodyColEnd + 1) + (col - (bodyColStart + colDepth));
                            if(source.isTopLeft(rowOrig, colOrig))
                                newCell = (ICell)source.getCell(rowOrig, colOrig).clone();
                            if(newCell != null)
                            {
                                setCell(row, col, newCell);
                                col += newCell.getColSpan() - 1;
                            }
                        } else
                        {
                            ICell original = source.getCell(rowOrig, cols.start + (col - bodyColStart));
                            if(source.isTopLeft(rowOrig, cols.start + (col - bodyColStart)))
                            {
                                // Same substitution as for header rows, using the last page's list
                                // to find the position j.
                                if(pageBottomRows != null)
                                {
                                    for(int j = 0; j < lastBottomRows.length; j++)
                                    {
                                        if(lastBottomRows[j] != rowOrig)
                                            continue;
                                        newCell = (ICell)source.getCell(pageBottomRows[j], cols.start + (col - bodyColStart)).clone();
                                        break;
                                    }

                                }
                                if(newCell == null)
                                    newCell = (ICell)original.clone();
                                if(col + newCell.getColSpan() > bodyColStart + colDepth)
                                    newCell.setColSpan((bodyColStart + colDepth) - col);
                                setCell(row, col, newCell);
                                col += newCell.getColSpan() - 1;
                            } else if(getCell(row, col) == null)
                            {
                                newCell = (ICell)original.clone();
                                int sp = (newCell.getColIndex() + newCell.getColSpan()) - cols.start;
                                newCell.setColSpan(sp <= colDepth ? sp : colDepth);
                                setCell(row, col, newCell);
                                col += newCell.getColSpan() - 1;
                            }
                        }
                    } else
                    {
                        if(source.isTopLeft(rowOrig, col))
                        {
                            newCell = (ICell)source.getCell(rowOrig, col).clone();
                            setCell(row, col, newCell);
                            col += newCell.getColSpan() - 1;
                        }
                    }
                    if(newCell != null)
                        CellPreparer.prepare((ExtCell)newCell);
                } else {
                    // Body band: page row maps back to rows.start plus its offset from
                    // bodyRowStart.
                    int rowOrig = rows.start + (row - bodyRowStart);
                    if(col >= bodyColStart)
                    {
                        if(col >= bodyColStart + colDepth)
                        {
                            int colOrig = (bodyColEnd + 1) + (col - (bodyColStart + colDepth));
                            ICell original = source.getCell(rowOrig, colOrig);
                            // Trailing columns in body rows clip only the row span, at the bottom
                            // of the body slice.
                            if(source.isTopLeft(rowOrig, colOrig)) {
                                newCell = (ICell)original.clone();
                                if(row + newCell.getRowSpan() > bodyRowStart + rowDepth)
                                    newCell.setRowSpan((bodyRowStart + rowDepth) - row);
                                setCell(row, col, newCell);
                                col += newCell.getColSpan() - 1;
                            } else {
                                // A merge that began above this page's rows is rebuilt at the
                                // first free slot with the rows it still covers. Example: rowIndex
                                // 8, span 5, rows.start 10 gives a row span of 3.
                                newCell = getCell(row, col);
                                if(newCell == null)
                                {
                                    newCell = (ICell)original.clone();
                                    clearBlankView((ExtCell)newCell);
                                    int sp = (newCell.getRowIndex() + newCell.getRowSpan()) - rows.start;
                                    newCell.setRowSpan(sp <= rowDepth ? sp : rowDepth);
                                    setCell(row, col, newCell);
                                    col += newCell.getColSpan() - 1;
                                }
                            }
                        } else
                        {
                            // Central band: clip both spans to the page's body block, then
                            // copyBorders may replace edge borders.
                            ICell original = source.getCell(rowOrig, cols.start + (col - bodyColStart));
                            if(source.isTopLeft(rowOrig, cols.start + (col - bodyColStart)))
                            {
                                newCell = (ICell)original.clone();
                                if(row + newCell.getRowSpan() > bodyRowStart + rowDepth)
                                    newCell.setRowSpan((bodyRowStart + rowDepth) - row);
                                if(col + newCell.getColSpan() > bodyColStart + colDepth)
                                    newCell.setColSpan((bodyColStart + colDepth) - col);
                                setCell(row, col, newCell);
                                copyBorders(newCell, original, row, col);
                                col += newCell.getColSpan() - 1;
                            } else
                            {
                                newCell = getCell(row, col);
                                if(newCell == null)
                                {
                                    int sp;
                                    newCell = (ICell)original.clone();
                                    clearBlankView((ExtCell)newCell);
                                    // Only the direction in which the merge began before the page
                                    // is shortened; the other span is kept as copied.
                                    if(original.getRowIndex() < rows.start)
                                    {
                                        sp = (newCell.getRowIndex() + newCell.getRowSpan()) - rows.start;
                                        newCell.setRowSpan(sp <= rowDepth ? sp : rowDepth);
                                    }
                                    if(original.getColIndex() < cols.start)
                                    {
                                        sp = (newCell.getColIndex() + newCell.getColSpan()) - cols.start;
                                        newCell.setColSpan(sp <= colDepth ? sp : colDepth);
                                    }
                                    setCell(row, col, newCell);
                                    copyBorders(newCell, original, row, col);
                                    col += newCell.getColSpan() - 1;
                                }
                            }
                        }
                    } else
                    {
                        ICell original = source.getCell(rowOrig, col);
                        if(source.isTopLeft(rowOrig, col)) {
                            newCell = (ICell)original.clone();
                            if(row + newCell.getRowSpan() > bodyRowStart + rowDepth)
                                newCell.setRowSpan((bodyRowStart + rowDepth) - row);
                            setCell(row, col, newCell);
                            col += newCell.getColSpan() - 1;
                        } else {
                            newCell = getCell(row, col);
                            if(newCell == null)
                            {
                                newCell = (ICell)original.clone();
                                clearBlankView((ExtCell)newCell);
                                int sp = (newCell.getRowIndex() + newCell.getRowSpan()) - rows.start;
                                newCell.setRowSpan(sp <= rowDepth ? sp : rowDepth);
                                setCell(row, col, newCell);
                                col += newCell.getColSpan() - 1;
                            }
                        }
                    }
                }
                // Together with the span skip above, this moves to the first column after the cell
                // just handled.
                col++;
            }
        }

        // Blank-row padding is considered only when property 19 equals the compared constant.
        if(!"".equals(this.propStore.getPropValue(19)))
            return;
        int blankRowCount;
        if("".equals(this.propStore.getPropValue(0)) || "".equals(this.propStore.getPropValue(0))) {
            // Pads the page up to the row count in property 1, parsed as a double and truncated.
            // Example: "40" with rowDepth 35 gives 5 blank rows.
            blankRowCount = (int) Double.parseDouble(this.propStore.getPropValue(1)) - rowDepth;
        } else if("".equals(this.propStore.getPropValue(0)) || "".equals(this.propStore.getPropValue(0))) {
            blankRowCount = rows.depth;
        } else {
            blankRowCount = 0;
        }
        // Blank rows go right after the body slice, pushing the footer down.
        if(blankRowCount > 0)
            insertBlankRows(bodyRowStart + rowDepth, blankRowCount, lastCol);
    }

    /**
     * Shifts rows from start downward, then fills count new rows from a template built from row
     * start - 1. The template has blank cells that take that row's borders, property 16, column
     * index and span. Needs start >= 2.
     */
    private void insertBlankRows(int start, int count, int colCount) {
        shiftRows(start, count);
        IRow lastRow = getRow(start - 1);
        ArrayList blankCells = new ArrayList(colCount);
        // j advances by each template cell's span, so one blank cell is made per merged group in
        // the row above.
        for(int j = 1; j <= colCount;) {
            ExtCell lastRowCell = getExtCell(start - 1, j);
            ExtCell blankCell = createCell();
            blankCell.setCellValue(null);
            blankCell.setCellView("");
            blankCell.setSelfBorders(lastRowCell.getSelfBorders());
            blankCell.setPropValue(16, lastRowCell.getPropValue(16));
            blankCell.setColIndex(lastRowCell.getColIndex());
            blankCell.setColSpan(lastRowCell.getColSpan());
            blankCells.add(blankCell);
            j += blankCell.getColSpan();
        }

        ReportRow blankRow = (ReportRow)lastRow.clone();
        if(blankRow.hasProps())
            blankRow.setPropValue(2, blankRow.getProps()[2]);
        // Every new row and cell is a separate clone, so later edits to one blank row leave the
        // others alone.
        for(int r = start; r < start + count; r++) {
            setRow(r, (IRow)blankRow.clone());
            for(int c = 0; c < blankCells.size(); c++) {
                ExtCell cell = (ExtCell)((ExtCell)blankCells.get(c)).clone();
                setCell(r, cell.getColIndex(), cell);
            }
        }
    }

    private void shiftRows(int rowIndex, int lineCount) {
        // After addRows the matrix has lineCount empty rows at rowIndex; the cells and rows below
        // still carry their old indices until moved here.
        matrix.addRows(rowIndex, lineCount);
        // A merged cell fills several matrix slots with one object, so the set keeps it from being
        // moved once per slot.
        HashSet movedCells = new HashSet();
        for(int i = rowIndex + lineCount; i <= getRowCount(); i++) {
            for(int j = 1; j <= getColCount(); j++) {
                ExtCell cell = getExtCell(i, j);
                if(!movedCells.contains(cell)) {
                    movedCells.add(cell);
                    cell.move(lineCount, 0);
                }
            }
        }

        for(int i = rowIndex + lineCount; i <= getRowCount(); i++) {
            IRow row = getRow(i);
            row.setRowIndex(row.getRowIndex() + lineCount);
        }
    }

    /**
     * Applied only to cells rebuilt for a merge that began before the page; the view is blanked
     * when property 27 equals the compared constant.
     */
    private void clearBlankView(ExtCell cell) {
        if("".equals(cell.getPropValue(27)))
            cell.setCellView("");
    }

    /**
     * Acts only when there is no header in that direction and the cell lands on page row 1 or
     * column 1 while its source lay further in. Then the border the source neighbour drew on that
     * side is carried over.
     */
    private void copyBorders(ICell cell, ICell original, int row, int col) {
        List topBorder = null;
        List leftBorder = null;
        if(bodyRowStart == 1 && row == 1 && original.getRowIndex() > 1)
            topBorder = source.getCell(original.getRowIndex() - 1, original.getColIndex()).getBorder(1);
        if(bodyColStart == 1 && col == 1 && original.getColIndex() > 1)
            leftBorder = source.getCell(original.getRowIndex(), original.getColIndex() - 1).getBorder(3);
        if(topBorder == null && leftBorder == null)
            return;
        List selfBorders[] = new List[4];
        selfBorders[0] = topBorder != null ? topBorder : original.getBorder(0);
        selfBorders[2] = leftBorder != null ? leftBorder : original.getBorder(2);
        selfBorders[1] = original.getBorder(1);
        selfBorders[3] = original.getBorder(3);
        cell.setSelfBorders(selfBorders);
    }


    /**
     * Returns a copy of this grid laid out for the given page.
     */
    public IGrid getGrid(int pageNo) {
        // Layout happens on a clone, so one PagedGrid can serve every page. Out-of-range numbers
        // clamp to 1 or pageCount.
        PagedGrid g;
        g = (PagedGrid)clone();
        if(pageNo > pageCount)
            pageNo = pageCount;
        else if(pageNo < 1)
            pageNo = 1;
        // Must be set before layoutPage, which reads currentPage to index the repeat-row lists.
        g.currentPage = pageNo;
        int indRow;
        int indCol;
        // Property 15 picks the order. One way walks column pages first: with 3 column pages, page
        // 5 gives row page 1 and column page 1. The other walks row pages first: with 2 row pages,
        // page 5 gives column page 2 and row page 0.
        if("".equals(this.propStore.getPropValue(15))){
            indRow = (g.currentPage - 1) / colPages.length;
            indCol = (g.currentPage - 1) % colPages.length;
        } else {
            indCol = (g.currentPage - 1) / rowPages.length;
            indRow = (g.currentPage - 1) % rowPages.length;
        }
        g.layoutPage(rowPages[indRow], colPages[indCol]);
        return g;
    }

    /**
     * Returns the current page number.
     */
    public int getEndRow() {
        // On a grid from getGrid this is the clamped page number laid out there.
        return currentPage;
    }

    /**
     * Returns the page count.
     */
    public int getStartRow() {
        return pageCount;
    }

    /**
     * Return the [rowStart, rowEnd, colStart, colEnd] for page.
     */
    public int[] getSpanBounds(int page) {
        int spans[];
        // Unlike getGrid, out-of-range pages are not clamped; they yield all zeros.
        if(page > pageCount || page < 1)
            spans = new int[] {0, 0, 0, 0};
        else {
            int indRow;
            int indCol;
            if("".equals(this.propStore.getPropValue(15))) {
                indRow = (page - 1) / colPages.length;
                indCol = (page - 1) % colPages.length;
            } else {
                indCol = (page - 1) / rowPages.length;
                indRow = (page - 1) % rowPages.length;
            }
            Span rows = rowPages[indRow];
            Span cols = colPages[indCol];
            spans = (new int[] {rows.start, rows.end, cols.start, cols.end});
        }
        return spans;
    }

    /**
     * Property 15 also decides the page order in getGrid and getSpanBounds.
     */
    public String getTitle() {
        return propStore.getPropValue(15);
    }

    
    public int getSpanLength() {
        // With repeat rows, the length of the run of pages that share the same repeated rows;
        // without them, the whole document is one run.
        if(pageSpans != null)
            return ((int[])pageSpans.get(currentPage - 1))[1];
        else
            return pageCount;
    }

    public int getSpanStart() {
        // Position of the current page within its run, or the page number itself when there are no
        // repeat rows.
        if(pageSpans != null)
            return ((int[])pageSpans.get(currentPage - 1))[0];
        else
            return currentPage;
    }

    public void setCell(int row, int col, ICell cell) {
        // Positions are 1-based and must fall inside the current matrix.
        if((row <= 0) || (row > getRowCount())
                || (col <= 0) || (col > getColCount()))
            throw new RuntimeException(errorPrefix + row + "" + col);
        ((ExtCell)cell).setGlobalId(CellPosition.toExcelId(cell.getRowIndex(), cell.getColIndex()));
        cell.setRowIndex(row);
        cell.setColIndex(col);
        cell.setGrid(this);
        // A merged cell is stored as the same object in every slot it covers. That is why
        // layoutPage checks getCell for null and shiftRows de-duplicates.
        if(cell.getRowSpan() * cell.getColSpan() > 1) {
            for(int i = 0; i < cell.getRowSpan(); i++)
                for(int j = 0; j < cell.getColSpan(); j++)
                    matrix.set(row + i, col + j, cell);

        } else {
            matrix.set(row, col, cell);
        }
    }

    protected boolean isTopRepeatRow(IRow row) {
        return "".equals(row.getPropValue(0)) && "".equals(row.getPropValue(8));
    }

    protected boolean isBottomRepeatRow(IRow row) {
        return "".equals(row.getPropValue(8)) && "".equals(row.getPropValue(0));
    }

    /**
     * Scans top-down for the first row whose property 0 matches the body marker, recording repeat
     * rows above it. It then scans bottom-up for the last body row, and does the same for columns.
     * Returns true only when both a body row and a body column are found; otherwise pageCount
     * becomes 1.
     */
    protected boolean detectBounds() {
        for(int r = 1; r <= source.getRowCount(); r++) {
            IRow row = source.getRow(r);
            if("".equals(row.getPropValue(0))) {
                bodyRowStart = r;
                break;
            }
            if(isTopRepeatRow(row) && repeatRowStart == 0) {
                repeatRowStart = r;
                // Only an empty list is created here; its entries are filled elsewhere before
                // buildPageSpans converts them.
                topRepeatRows = new ArrayList();
            }
        }

        if(repeatRowStart == 0)
            repeatRowStart = bodyRowStart;
        if(bodyRowStart == 0) {
            pageCount = 1;
            return false;
        }
        // The scan stops at bodyRowStart, which already matches the marker, so bodyRowEnd is
        // always set to a row at or after bodyRowStart.
        for(int r = source.getRowCount(); r >= bodyRowStart; r--) {
            IRow row = source.getRow(r);
            if("".equals(row.getPropValue(0))) {
                bodyRowEnd = r;
                break;
            }
            // Only rows below the body can create the bottom list; they are seen before the scan
            // reaches bodyRowEnd.
            if(isBottomRepeatRow(row) && bottomRepeatRows == null)
                bottomRepeatRows = new ArrayList();
        }

        for(int c = 1; c <= source.getColCount(); c++) {
            IColumn col = source.getCol(c);
            if("".equals(col.getPropValue(0))) {
                bodyColStart = c;
                break;
            }
        }

        if(bodyColStart == 0) {
            pageCount = 1;
            return false;
        }
        for(int c = source.getColCount(); c >= bodyColStart; c--) {
            IColumn col = source.getCol(c);
            if("".equals(col.getPropValue(0))) {
                bodyColEnd = c;
                break;
            }
        }

        return true;
    }


    /**
     * Normalizes the repeat-row lists to one int[] per row page and derives pageSpans. The top
     * list takes precedence; the bottom list sets pageSpans only when there is no top list.
     */
    protected void buildPageSpans() {
        if(topRepeatRows != null) {
            // Pads with nulls so every row page has an entry.
            int diff = rowPages.length - topRepeatRows.size();
            if(diff > 0)
                for(int i = 0; i < diff; i++)
                    topRepeatRows.add(null);

            for(int i = 0; i < topRepeatRows.size(); i++) {
                Object topRepeatRow = topRepeatRows.get(i);
                if((topRepeatRow instanceof List)) {
                    topRepeatRows.set(i, toIntArray((List)topRepeatRow));
                } else {
                    if(topRepeatRow == null) {
                        // A null entry inherits the previous page's rows, so entry 0 must not be
                        // null or get(-1) throws.
                        topRepeatRows.set(i, topRepeatRows.get(i - 1));
                    }
                }
            }

            pageSpans = new ArrayList(topRepeatRows.size());
            computeSpans(topRepeatRows, pageSpans);
        }
        if(bottomRepeatRows != null) {
            // Walked backward so a null entry inherits the following page's rows; the last entry
            // must not be null.
            for(int i = bottomRepeatRows.size() - 1; i >= 0; i--) {
                Object botRepeatRow = bottomRepeatRows.get(i);
                if((botRepeatRow instanceof List)) {
                    bottomRepeatRows.set(i, toIntArray((List)botRepeatRow));
                } else {
                    if(botRepeatRow == null) {
                        bottomRepeatRows.set(i, bottomRepeatRows.get(i + 1));
                    }
                }
            }

            if(pageSpans == null) {
                pageSpans = new ArrayList(bottomRepeatRows.size());
                computeSpans(bottomRepeatRows, pageSpans);
            }
        }
    }


    /**
     * Each element must be an Integer, or the cast throws.
     */
    private int[] toIntArray(List list) {
        int result[] = new int[list.size()];
        for(int i = 0; i < result.length; i++)
            result[i] = ((Integer)list.get(i)).intValue();

        return result;
    }

    /**
     * For each entry, builds {position, run length} for runs of equal adjacent arrays. The length
     * cell is one shared int[] per run, so incrementing it updates every earlier entry in the run.
     * Example: A, A, B gives {1,2}, {2,2}, {1,1}.
     */
    private void computeSpans(List repeatRows, List spans) {
        for(int i = 0; i < repeatRows.size(); i++) {
            if(i == 0) {
                spans.add(new int[][] {
                    {
                        1
                    }, {
                        1
                    }
                });
            } else if(arraysEqual((int[])repeatRows.get(i), (int[])repeatRows.get(i - 1))) {
                int previous[][] = (int[][])spans.get(i - 1);
                previous[1][0]++;
                spans.add(new int[][] {
                    {
                        previous[0][0] + 1
                    }, previous[1]
                });
            } else {
                spans.add(new int[][] {
                    {
                        1
                    }, {
                        1
                    }
                });
            }
        }

        // Flattens the shared nested arrays into independent {position, length} pairs once all run
        // lengths are final.
        for(int i = 0; i < spans.size(); i++) {
            int span[][] = (int[][])spans.get(i);
            spans.set(i, new int[] {
                span[0][0], span[1][0]
            });
        }
    }

    private boolean arraysEqual(int array1[], int array2[]) {
        // Two null arrays count as equal; one null and one non-null do not.
        if(array1 == null || array2 == null)
            return array1 == null && array2 == null;
        if(array1.length != array2.length)
            return false;
        for(int i = 0; i < array1.length; i++)
            if(array1[i] != array2[i])
                return false;

        return true;
    }
    
    
    /**
     * Message prefix for the setCell bounds error, followed there by the row and column.
     */
    private static String errorPrefix;

    // decodes the message prefix used by setCell
    static {
        char chars[] = "".toCharArray();
        // Each character is XORed with a key picked by its index modulo 5, and the result is
        // interned once at class load.
        for(int i = 0; i < chars.length; i++) {
            int key;
            switch(i % 5) {
                case 0:
                    key = 15;
                    break;
                case 1:
                    key = 67;
                    break;
                case 2:
                    key = 6;
                    break;
                case 3:
                    key = 8;
                    break;
                default:
                    key = 77;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        errorPrefix = new String(chars).intern();
    }

}
