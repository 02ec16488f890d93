package bios.report.core.model.core;

import java.util.List;

/**
 * A cell of a report grid. Row and column indexes are 1-based; prop 0 is the cell's view text.
 */
public interface ICell {

	Object clone();

	int getRowIndex();

	void setRowIndex(int rowIndex);

	int getColIndex();

	void setColIndex(int colIndex);

	int getRowSpan();

	void setRowSpan(int rowSpan);

	int getColSpan();

	void setColSpan(int colSpan);

	IGrid getGrid();

	void setGrid(IGrid grid);

	/** Border lines of one side: 0 top, 1 bottom, 2 left, 3 right. */
	List getBorder(int side);

	void setSelfBorders(List[] borders);

	String getPropValue(int index);

	String[] getProps();

	int getType();

	String getView();

	Object getImage();

	/** Width in pixels of the columns the cell spans. */
	int getWidth();

	/** Height in pixels of the rows the cell spans. */
	int getHeight();
}
