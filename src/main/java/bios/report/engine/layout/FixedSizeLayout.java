package bios.report.engine.layout;

import bios.report.core.model.core.IRow;
import bios.report.engine.ExtGrid;
import bios.report.engine.PageSetup;

import java.util.ArrayList;
import java.util.List;

/**
 * Fixed-size page layout.
 */
public class FixedSizeLayout extends PagedGrid {
	
	private static final long serialVersionUID = 3004L;

	
	/** Row count per page if set, otherwise 0 */
	private int blockRows;
	
	/** Column count per page if set, otherwise 0 */
	private int blockCols;
	
	
	/**
	 * Creates fixed-size page layout instance 
	 * @param grid          source grid to be divided into pages
	 * @param pageSetup     common page setup
	 */
	public FixedSizeLayout(ExtGrid grid, PageSetup pageSetup) {
		super(grid, pageSetup);
	}
	
	
	/**
	 * Creates fixed-size page layout instance.
	 * @param grid          source grid to be divided into pages
	 * @param pageSetup     common page setup
	 * @param blockRows     row count per page
	 * @param blockCols     column count per page
	 */
	public FixedSizeLayout(ExtGrid grid, PageSetup pageSetup, int blockRows, int blockCols) {
		
		// blockRows and blockCols are stored before initPages. Sizes given here therefore take
		// precedence, since page setup values are read only when a size is 0 or less.
		this.source = grid;
		this.propStore = pageSetup;
		this.blockRows = blockRows;
		this.blockCols = blockCols;
		setProps(grid.getProps());
		this.bgImage = grid.getBgImg(); 
		initPages();
	}
	
	
	protected void initPages() {
		
		if (detectBounds())
			initBlockSizes();
	}
	
	
	/**
	 * Finds size for one page in rows and columns dimensions, 
	 * if not set at construction time.
	 */
	private void initBlockSizes() {
		
		// Take row count per page from page setup, 20 if not set
		
		if (blockRows <= 0 && "1".equals(propStore.getPropValue(0)))  {
			
			String propValue = propStore.getPropValue(1);
			
			// Double.parseDouble lets "0" and "0.0" count as unset. A non-zero value is read the
			// same way, and a decimal part is dropped.
			if ("".equals(propValue) || Double.parseDouble(propValue) == 0)
				blockRows = 20;
			else
				blockRows = (int) Double.parseDouble(propValue);
		}
		
		// Take column count per page from page setup, 10 if not set
		
		if (blockCols <= 0 && "2".equals(propStore.getPropValue(0)))  {
			
			String propValue = propStore.getPropValue(2);
			
			if ("".equals(propValue) || Double.parseDouble(propValue) == 0)
				blockCols = 10;
			else
				blockCols = (int) Double.parseDouble(propValue);
		}
		
		splitByRows();
		splitByColumns();
		
		// For example, 4 row blocks and 3 column blocks give 12 pages.
		pageCount = rowPages.length * colPages.length;
	}
	
	
	/**
	 * Checks if row split needed and splits if so.
	 */
	private void splitByRows() {
		
		if (blockRows > 0) {
			
			List<Span> spans = new ArrayList<Span>();
			int spanStart = repeatRowStart;
			int spanEnd = bodyRowEnd;
			IRow rowProps;
			ArrayList<Integer> rows;
			
			for (int row = spanStart; row <= spanEnd; row++) {
				
				rowProps = source.getRow(row);
				
				// Add row to repeating top rows span
				
				if (topRepeatRows != null && isTopRepeatRow(rowProps)) {
					
					// Close previous span if it ends with a body row
					
					if (row - 1 >= bodyRowStart && row - 1 >= spanStart && "3".equals(source.getRow(row - 1).getPropValue(0))) {
						
						spans.add(new Span(this, spanStart, row - 1));
						spanStart = row;
					}
					
					// Fill span indexer for consistency
					
					int spanIndex = spans.size() - topRepeatRows.size();
					
					if (spanIndex > 0) {
						for (int i = 0; i < spanIndex; i++)
							topRepeatRows.add(null);
						topRepeatRows.add(new ArrayList<Integer>());
					}
					else if (spanIndex == 0)
						topRepeatRows.add(new ArrayList<Integer>());
					
					rows = (ArrayList<Integer>) topRepeatRows.get(topRepeatRows.size() - 1);
					rows.add(new Integer(row));
				
					spanStart++;
					continue;
				}
	
				// Add row to span or start new one
				
				boolean spanClosed = false;
				
				if ("3".equals(rowProps.getPropValue(0))) {
					
					// A span closes after blockRows body rows counted from spanStart. For example,
					// blockRows 20 and spanStart 5 close at row 24. The last body row closes
					// whatever remains.
					if (row - spanStart + 1 >= blockRows || row == spanEnd) {
						
						spans.add(new Span(this, spanStart, row));
						
						spanStart = row + 1;
						spanClosed = true;
					}
				}
				else if (bottomRepeatRows != null && isBottomRepeatRow(rowProps)) {
					
					// Bottom repeating row closes current span
					spans.add(new Span(this, spanStart, row - 1));
					spanStart = row;
					spanClosed = true;
				}
				
				if (!spanClosed || bottomRepeatRows == null)
					continue;
				
				// Collect bottom repeating rows following the closed span
				
				rowProps = source.getRow(spanStart);
				
				while (isBottomRepeatRow(rowProps)) {
					
					if (bottomRepeatRows != null) {
						
						// Fill span indexer for consistency
						
						int spanIndex = spans.size() - bottomRepeatRows.size() - 1;
						
						if (spanIndex > 0) {
							for (int i = 0; i < spanIndex; i++)
								bottomRepeatRows.add(null);
							bottomRepeatRows.add(new ArrayList<Integer>());
						}
						else if (spanIndex == 0)
							bottomRepeatRows.add(new ArrayList<Integer>());
						
						rows = (ArrayList<Integer>) bottomRepeatRows.get(bottomRepeatRows.size() - 1);
						rows.add(new Integer(spanStart));
					}
					
					spanStart++;
						
					if (spanStart > source.getRowCount())
						break;
					
					rowProps = source.getRow(spanStart);
				}
				
				// The loop increments row, so it resumes after the collected bottom repeat rows.
				row = spanStart - 1;
			}
			
			rowPages = spans.toArray(new Span[spans.size()]);
			buildPageSpans();
		}
		else
			rowPages = new Span[]{ new Span(this, bodyRowStart, bodyRowEnd) };
	}
	
	
	/**
	 * Checks if column split needed and splits if so.
	 */
	private void splitByColumns() {
		
		if (blockCols <= 0) {
			colPages = new Span[]{ new Span(this, bodyColStart, bodyColEnd) };
			return;
		}

		List<Span> spans = new ArrayList<Span>();
		int spanStart = bodyColStart;
		int spanEnd = bodyColEnd;
		
		for (int col = spanStart; col <= spanEnd; col++) {
			
			// For example, body columns 1 to 25 with blockCols 10 give spans 1-10, 11-20 and
			// 21-25.
			if (col - spanStart + 1 >= blockCols) {
				
				spans.add(new Span(this, spanStart, col));
				
				spanStart = col + 1;
			}
			else if (col == spanEnd)
				spans.add(new Span(this, spanStart, col));
		}
		
		colPages = spans.toArray(new Span[spans.size()]);
	}

}
