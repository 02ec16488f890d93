package bios.report.engine.layout;

import bios.report.core.model.core.IColumn;
import bios.report.core.model.core.IRow;
import bios.report.engine.ExtGrid;
import bios.report.engine.PageSetup;

import java.util.ArrayList;
import java.util.List;

/**
 * Auto-fit page layout.
 */
public class AutoFitLayout extends PagedGrid {
	
	private static final long serialVersionUID = 3003L;
	
	/**
	 * Millimetres per one inch.
	 */
	private static final double MM_PER_INCH = 25.4;
	
	
	/** Pixel size of horizontal spare width */
	private int spareWidth;
	
	/** Pixel size of vertical spare height */
	private int spareHeight;
	
	
	/**
	 * Creates auto-fit page layout instance 
	 * @param grid          source grid to be divided into pages
	 * @param pageSetup     common page setup
	 */
	public AutoFitLayout(ExtGrid grid, PageSetup pageSetup) {
		super(grid, pageSetup);
	}


	/**
	 * Measures the printable area in pixels, finds the header and footer rows and columns around
	 * the body, and splits the body into page blocks. If there is no body row or no body column,
	 * the whole grid goes on one page.
	 */
	protected void initPages() {
		
		double availWidth = propStore.getWidth() - propStore.getMargin(7) - propStore.getMargin(8);
		double availHeight = propStore.getHeight() - propStore.getMargin(9) - propStore.getMargin(10);
		
		// Convert to pixel units
		int widthPx = (int)Math.round(availWidth * 96 / MM_PER_INCH);
		// Uses 96 pixels per inch. For example, 190 mm of printable width gives round(190 × 96 /
		// 25.4) = 718 px.
		int heightPx = (int)Math.round(availHeight * 96 / MM_PER_INCH);
		
		// If auto-fit to width or height, take the grid size in that dimension
		// and scale the other dimension proportionally
		String propValue = propStore.getPropValue(16);
		
		if ("2".equals(propValue)) {
			
			// To width, increase height
			int width = source.getWidth();
			// A ratio above 1 means the grid is wider than the page. For example, a 1436 px grid
			// on a 718 px page gives d = 2, so the page height doubles and the width becomes 1446
			// px. A ratio of 1 or less leaves the page size unchanged.
			double d = (double)width / (double)widthPx;
			
			if (d > 1) {
				heightPx = (int)Math.round(heightPx * d);
				widthPx = width + 10;
			}
		}
		else if ("1".equals(propValue)) {
			
			// To height, increase width
			int height = source.getHeight();
			double d = (double)height / (double)heightPx;
			
			if (d > 1) {
				widthPx = (int)Math.round(widthPx * d);
				heightPx = height + 10;
			}
		}
		
		
		int rowHeightSum = 0, row;
		int colWidthSum = 0, col;
		IRow rowProps;
		IColumn colProps;
		
		
		// First loop will summarize top header variable height
		
		for (row = 1; row <= source.getRowCount(); row++) {
			
			rowProps = source.getRow(row);
			
			if ("3".equals(rowProps.getPropValue(0))) {
				bodyRowStart = row;
				break;
			}
			
			// Rows above the first body row (value 0 "3") are header rows. Their heights are later
			// taken off the page height.
			rowHeightSum += rowProps.getRowHeight();
			
			if (isTopRepeatRow(rowProps) && repeatRowStart == 0) {
				repeatRowStart = row;
				topRepeatRows = new ArrayList<ArrayList<Integer>>();
			}
		}
		
		// With no top repeat row, span building starts at the first body row.
		if (repeatRowStart == 0)
			repeatRowStart = bodyRowStart;
		
		if (bodyRowStart == 0) {
			pageCount = 1;
			return;
		}
			
		
		// Second loop from bottom summarizes bottom header variable height
		
		for (row = source.getRowCount(); row >= bodyRowStart; row--) {
			
			rowProps = source.getRow(row);
			
			if ("3".equals(rowProps.getPropValue(0))) {
				bodyRowEnd = row;
				break;
			}
			
			// Rows below the last body row are footer rows and count against the page height too.
			rowHeightSum += rowProps.getRowHeight();
			
			if (isBottomRepeatRow(rowProps) && bottomRepeatRows == null)
				bottomRepeatRows = new ArrayList<ArrayList<Integer>>();
		}
		
		// This is the height left for body rows on each page. For example, a 1000 px page with 150
		// px of header and footer rows leaves 850.
		spareHeight = heightPx - rowHeightSum;
		
		
		// Find body columns range
		
		for (col = 1; col <= source.getColCount(); col++) {
			
			colProps = source.getCol(col);
			
			if ("1".equals(colProps.getPropValue(0))) {
				bodyColStart = col;
				break;
			}
			
			colWidthSum += colProps.getColWidth();
		}
		
		if (bodyColStart == 0) {
			pageCount = 1;
			return;
		}
			
		for (col = source.getColCount(); col >= bodyColStart; col--) {
			
			colProps = source.getCol(col);
			
			if ("1".equals(colProps.getPropValue(0))) {
				bodyColEnd = col;
				break;
			}
			
			colWidthSum += colProps.getColWidth();
		}
		
		// This is the width left for body columns once the non-body columns on both sides are
		// taken off.
		spareWidth = widthPx - colWidthSum;
		
		// Started page blocks algorithm
		
		buildBlocks();
	}
	
	
	/**
	 * Packs body rows into spans that fit spareHeight and ties repeat rows to spans by index. It
	 * then packs body columns into spareWidth. For example, 3 row spans and 2 column spans give 6
	 * pages.
	 */
	private void buildBlocks() {
		
		List<Span> spans = new ArrayList<Span>();
		int spanStart = repeatRowStart;
		int spanEnd = bodyRowEnd;
		int spanHeight = 0;
		boolean equalHeights = "0".equals(propStore.getPropValue(19));
		IRow rowProps;
		ArrayList<Integer> rows;
		int repeatHeight = 0;
		
		boolean trPacked = "6".equals(propStore.getPropValue(0));
		
		for (int row = spanStart; row <= spanEnd; row++) {
			
			rowProps = source.getRow(row);
			
			// Save current row height used by equal rows spaning
			if (equalHeights)
				repeatHeight = Integer.parseInt(rowProps.getProps()[2]);
			
			// Add row to repeating top rows span
			
			if (topRepeatRows != null && isTopRepeatRow(rowProps)) {
				
				// Close previous span if it ends with a body row
				
				if (row - 1 >= bodyRowStart && row - 1 >= spanStart) {
					
					IRow prevProps = source.getRow(row - 1);
					
					if ("3".equals(prevProps.getPropValue(0))) {
						
						Span span = new Span(this, spanStart, row - 1);
						spans.add(span);
						
						// if previous builded span is for an equal rows
						// than use height attr of last row to set appropriate rows count
						if (equalHeights) {
							// Depth is how many more rows of the last body row's height still fit.
							// For example, (850 - 600) / 25 = 10.
							span.depth = (spareHeight - spanHeight) / Integer.parseInt(prevProps.getProps()[2]);
						}
						
						spanStart = row;
						spanHeight = 0;
					}
				}
				
				// Fill span indexer for consistency
				
				int spanIndex = spans.size() - topRepeatRows.size();
				
				// topRepeatRows is indexed by span, and nulls pad spans that got no repeat rows. A
				// negative index means the entry for the coming span already exists, so
				// consecutive repeat rows join it.
				if (spanIndex > 0) {
					for (int i = 0; i < spanIndex; i++)
						topRepeatRows.add(null);
					topRepeatRows.add(new ArrayList<Integer>());
				}
				else if (spanIndex == 0)
					topRepeatRows.add(new ArrayList<Integer>());
				
				rows = (ArrayList<Integer>) topRepeatRows.get(topRepeatRows.size() - 1);
				rows.add(new Integer(row));
			
				// Repeat rows are kept out of the body span.
				spanStart++;
				continue;
			}
			
			// Add current row to span or start new one
			
			boolean spanClosed = false;
			
			if ("3".equals(rowProps.getPropValue(0))) {
				
				int rowHeight = rowProps.getRowHeight();
				
				// Current row dont fit vertical size at all
				if (rowHeight > spareHeight) {
					pageCount = 1;
					return;
				}
				
				if (spanHeight + rowHeight > spareHeight) {
					
					// spanHeight does not include the current row, so that row is retried as the
					// first row of the next span.
					spans.add(new Span(this, spanStart, row - 1));
					
					spanStart = row;
					spanHeight = 0;
					row--;  // process current row again within next span
					spanClosed = true;
				}
				else if (row == spanEnd || trPacked && "0".equals(rowProps.getPropValue(4))) {
					
					// Close current span with last row
					Span span = new Span(this, spanStart, row);
					spans.add(span);
					
					// Fill equal height span with appropriate row count
					if (equalHeights) {
						// For example, with 850 spare, 600 used and a 25 px row, (850 - 600 - 25)
						// / 25 = 9 extra rows.
						span.depth = (spareHeight - spanHeight - rowHeight) / repeatHeight;
					}
					
					spanStart = row + 1;
					spanHeight = 0;
					spanClosed = true;
				}
				else
					spanHeight += rowHeight;
			}
			else if (bottomRepeatRows != null && isBottomRepeatRow(rowProps)) {
				
				// Bottom repeating row closes current span
				Span span = new Span(this, spanStart, row - 1);
				spans.add(span);
				
				if (equalHeights) {
					span.depth = (spareHeight - spanHeight) / source.getRow(row - 1).getRowHeight();
				}
				
				spanStart = row;
				spanHeight = 0;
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
			
			// The loop increments row, so it resumes at the first row after the collected bottom
			// repeat rows.
			row = spanStart - 1;
		}
		
		this.rowPages = spans.toArray(new Span[spans.size()]);
		buildPageSpans();
		
		spans = new ArrayList<Span>();
		spanStart = bodyColStart;
		spanEnd = bodyColEnd;
		int spanWidth = 0;
		
		for (int col = spanStart; col <= spanEnd; col++) {

			int colWidth = source.getCol(col).getColWidth();
			
			// As with rows, a single column wider than spareWidth forces a single page.
			if (colWidth > spareWidth) {
				pageCount = 1;
				return;
			}

			if (spanWidth + colWidth > spareWidth) {
				
				spans.add(new Span(this, spanStart, col - 1));
				
				spanStart = col;
				spanWidth = 0;
				col--;
			}
			else if (col == spanEnd)
				spans.add(new Span(this, spanStart, spanEnd));
			else
				spanWidth += colWidth;
		}
		
		this.colPages = spans.toArray(new Span[spans.size()]);
		
		pageCount = rowPages.length * colPages.length;
	}

}
