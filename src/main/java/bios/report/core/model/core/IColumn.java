package bios.report.core.model.core;

/**
 * A grid column. Prop 0 is the column type (body column "1"), prop 2 the width in pixels.
 */
public interface IColumn {

	Object clone();

	String getPropValue(int index);

	int getColWidth();
}
