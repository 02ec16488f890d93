package bios.report.engine;

import bios.report.core.model.core.ICell;
import bios.report.core.model.core.IGrid;
import bios.report.core.model.utils.CellPosition;
import bios.report.engine.exception.ReportException;
import bios.report.engine.formula.Expression;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A cell of an expanded grid. A source cell is a cell of the report's design; it expands into
 * copies, each of which keeps its source. Cells have direct left and top heads, and a head
 * knows its sub cells (the cells whose direct head it is). The copies of a cell that expands
 * ("3" down under its left head, "2" right under its top head) form one expansion group per
 * head copy; a cell that does not expand is a group of one. Head lookups walk the chain of
 * heads and count the cell itself.
 */
public class ExtCell extends Expression implements ICell, Cloneable {

	private IGrid grid;
	private int rowIndex;
	private int colIndex;
	private int rowSpan = 1;
	private int colSpan = 1;
	private String[] props = new String[40];
	private List[] borders = new List[4];
	private int type;
	private Object image;
	private String globalId;
	private String extend = "";

	private Object calcValue;
	private boolean calculated;

	private ExtCell source = this;
	private ExtCell leftHead;
	private ExtCell topHead;
	private ArrayList subCells = new ArrayList();
	private ArrayList extCells;
	private int extIndex;

	public ExtCell() {
		Arrays.fill(props, "");
	}

	public ExtCell(int row, int col) {
		this();
		rowIndex = row;
		colIndex = col;
	}

	/**
	 * Sets the direct heads of the cell and adds it to their sub cells.
	 */
	public void setHeads(ExtCell left, ExtCell top) {
		leftHead = left;
		topHead = top;
		if (left != null) {
			left.subCells.add(this);
		}
		if (top != null && top != left) {
			top.subCells.add(this);
		}
	}

	/**
	 * Creates a copy of this source cell under the given head copies. The copy of a cell that
	 * expands joins the group of its earlier copies under the same head.
	 */
	public ExtCell expand(ExtCell left, ExtCell top) {
		ExtCell head = "3".equals(extend) ? left : top;
		ExtCell sibling = head != null ? head.getSubCell(this) : null;
		ExtCell copy = (ExtCell) clone();
		copy.source = this;
		copy.subCells = new ArrayList();
		copy.extCells = null;
		copy.calculated = false;
		copy.calcValue = null;
		copy.setHeads(left, top);
		if ("2".equals(extend) || "3".equals(extend)) {
			if (extCells == null) {
				extCells = new ArrayList();
			}
			ArrayList group = head == null ? extCells
					: (sibling != null ? sibling.extCells : new ArrayList());
			copy.extIndex = group.size();
			group.add(copy);
			copy.extCells = group;
			if (group != extCells) {
				extCells.add(copy);
			}
		}
		return copy;
	}

	public ExtGrid getExtGrid() {
		return (ExtGrid) grid;
	}

	public ExtCell getSource() {
		return source;
	}

	public String getExtend() {
		return extend;
	}

	public void setExtend(String extend) {
		this.extend = extend;
	}

	public ExtCell getLeftHead() {
		return leftHead;
	}

	public ExtCell getTopHead() {
		return topHead;
	}

	/** @return the cell in this cell's left head chain (itself included) whose source is head */
	public ExtCell getLeftHead(ExtCell head) {
		for (ExtCell c = this; c != null; c = c.leftHead) {
			if (c.source == head) {
				return c;
			}
		}
		return null;
	}

	/** @return the cell in this cell's top head chain (itself included) whose source is head */
	public ExtCell getTopHead(ExtCell head) {
		for (ExtCell c = this; c != null; c = c.topHead) {
			if (c.source == head) {
				return c;
			}
		}
		return null;
	}

	public ExtCell getRootLeftHead() {
		ExtCell c = this;
		while (c.leftHead != null) {
			c = c.leftHead;
		}
		return c;
	}

	public ExtCell getRootTopHead() {
		ExtCell c = this;
		while (c.topHead != null) {
			c = c.topHead;
		}
		return c;
	}

	public boolean isLeftHeadOf(ExtCell cell) {
		for (ExtCell c = cell; c != null; c = c.leftHead) {
			if (c == this) {
				return true;
			}
		}
		return false;
	}

	public boolean isTopHeadOf(ExtCell cell) {
		for (ExtCell c = cell; c != null; c = c.topHead) {
			if (c == this) {
				return true;
			}
		}
		return false;
	}

	public boolean isDirectLeftHeadOf(ExtCell cell) {
		return cell.leftHead == this;
	}

	public boolean isDirectTopHeadOf(ExtCell cell) {
		return cell.topHead == this;
	}

	/** @return the nearest left head of this cell (itself included) that is a left head of cell */
	public ExtCell getCommonLeftHead(ExtCell cell) {
		for (ExtCell c = this; c != null; c = c.leftHead) {
			if (c.isLeftHeadOf(cell)) {
				return c;
			}
		}
		return null;
	}

	/** @return the nearest top head of this cell (itself included) that is a top head of cell */
	public ExtCell getCommonTopHead(ExtCell cell) {
		for (ExtCell c = this; c != null; c = c.topHead) {
			if (c.isTopHeadOf(cell)) {
				return c;
			}
		}
		return null;
	}

	public int getSubSize() {
		return subCells.size();
	}

	public ExtCell getSubCell(int index) {
		return (ExtCell) subCells.get(index);
	}

	/** @return the first sub cell whose source is the given cell, or null */
	public ExtCell getSubCell(ExtCell sourceCell) {
		for (int i = 0; i < subCells.size(); i++) {
			ExtCell cell = (ExtCell) subCells.get(i);
			if (cell.source == sourceCell) {
				return cell;
			}
		}
		return null;
	}

	/** @return the cells of the expansion group, or null when the cell did not expand */
	public List getExtCells() {
		return extCells;
	}

	public int extCellSize() {
		return extCells != null ? extCells.size() : 1;
	}

	/** @return the cell at the index of the expansion group, or null past its ends */
	public ExtCell getExtCell(int index) {
		if (extCells == null) {
			return index == 0 ? this : null;
		}
		return index >= 0 && index < extCells.size() ? (ExtCell) extCells.get(index) : null;
	}

	/** @return the index of this cell in its expansion group */
	public int getExtInex() {
		return extIndex;
	}

	/** Two cells correspond when they lie under the same left head copy. */
	boolean correspondsTo(ExtCell cell) {
		return leftHead == cell.leftHead;
	}

	public Object getCalcValue() {
		return calcValue;
	}

	/** Sets the cell's value; the cell counts as calculated from then on. */
	public void setCellValue(Object value) {
		calcValue = value;
		calculated = true;
	}

	/** @throws ReportException when the cell has not been calculated */
	public void testValue() {
		if (!calculated) {
			throw new ReportException(getExcelId());
		}
	}

	public Object calculate() {
		return calcValue;
	}

	public String toExpression() {
		return getExcelId();
	}

	public String getExcelId() {
		return CellPosition.toExcelId(rowIndex, colIndex);
	}

	public void setGlobalId(String globalId) {
		this.globalId = globalId;
	}

	public void move(int rows, int cols) {
		rowIndex += rows;
		colIndex += cols;
	}

	public String getView() {
		return props[0];
	}

	public void setCellView(String view) {
		props[0] = view;
	}

	public String getPropValue(int index) {
		return props[index];
	}

	public void setPropValue(int index, String value) {
		props[index] = value;
	}

	public String[] getProps() {
		return props;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public Object getImage() {
		return image;
	}

	public void setImage(byte[] image) {
		this.image = image;
	}

	public List getBorder(int side) {
		return borders[side];
	}

	public List[] getSelfBorders() {
		return borders;
	}

	public void setSelfBorders(List[] borders) {
		this.borders = borders;
	}

	public IGrid getGrid() {
		return grid;
	}

	public void setGrid(IGrid grid) {
		this.grid = grid;
	}

	public int getRowIndex() {
		return rowIndex;
	}

	public void setRowIndex(int rowIndex) {
		this.rowIndex = rowIndex;
	}

	public int getColIndex() {
		return colIndex;
	}

	public void setColIndex(int colIndex) {
		this.colIndex = colIndex;
	}

	public int getRowSpan() {
		return rowSpan;
	}

	public void setRowSpan(int rowSpan) {
		this.rowSpan = rowSpan;
	}

	public int getColSpan() {
		return colSpan;
	}

	public void setColSpan(int colSpan) {
		this.colSpan = colSpan;
	}

	public int getWidth() {
		int width = 0;
		for (int c = colIndex; grid != null && c < colIndex + colSpan; c++) {
			width += grid.getCol(c).getColWidth();
		}
		return width;
	}

	public int getHeight() {
		int height = 0;
		for (int r = rowIndex; grid != null && r < rowIndex + rowSpan; r++) {
			height += grid.getRow(r).getRowHeight();
		}
		return height;
	}

	public Object clone() {
		try {
			ExtCell cell = (ExtCell) super.clone();
			cell.props = props.clone();
			cell.borders = borders.clone();
			return cell;
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}
}
