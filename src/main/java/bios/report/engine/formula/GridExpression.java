/*
 * Reads the grid's current cell: calculate returns its computed value. The text form is the cell's
 * own expression or its Excel id, depending on parseFlag and cell type.
 */
package bios.report.engine.formula;

import bios.report.engine.ExtCell;
import bios.report.engine.ExtGrid;
import bios.report.engine.FExtCell;

/**
 * GridExpression 格子运算
 * 
 */
public class GridExpression extends Expression {

	protected ExtGrid grid;

	public GridExpression(ExtGrid grid) {
		super();
		this.grid = grid;
	}

	/**
	 * 计算当前表达式的值
	 * 
	 * @return Object，返回的是计算后的值，如果是要显示在单元格中，需要自己转换格式
	 */
	public Object calculate() {
		return (grid.getCurrent()).getCalcValue();
	}

	/**
	 * 返回表达式本身
	 * 
	 * @return String
	 */
	public String toExpression() {
		int flag = FunctionBase.parseFlag;
		ExtCell current = grid.getCurrent();
		// In normal mode with no current cell the text is an empty string. Otherwise an FExtCell
		// yields its expression, and any other cell, or any cell under a non-zero flag, yields its
		// Excel id.
		if (flag == 0) {
			if (current == null) {
				return "";
			}
		}
		return (flag == 0 && current instanceof FExtCell) ? ((FExtCell) current)
				.getExp() : current.getExcelId();
	}

	/**
	 * 是否可直接算出值
	 * 
	 * @return boolean
	 */
	protected boolean canOptimized() {
		// Depends on the grid's current cell, so it is never folded.
		return false;
	}
}
