package bios.report.core.model.core;

import java.io.Serializable;

/**
 * Page settings. Props: 0 layout mode, 1 rows a page, 2 columns a page, 3 paper code,
 * 4/5 paper width/height (mm), 6 orientation ("1" landscape), 7..10 margins left, right,
 * top, bottom (mm), 15 page order, 16 fit ("1" height, "2" width), 19 fill mode.
 */
public interface IPage extends Cloneable, Serializable {

	String[] PROP_NAMES = { "layoutMode", "pageRows", "pageCols", "paperCode", "paperWidth",
			"paperHeight", "orientation", "leftMargin", "rightMargin", "topMargin", "bottomMargin",
			"headerMargin", "footerMargin", "horizontalCenter", "verticalCenter", "pageOrder",
			"fitMode", "scale", "printGridLines", "fillMode" };

	String[] PROP_DEFAULT_VALUES = { "0", "0", "0", "4", "", "", "0", "10", "10", "10", "10",
			"", "", "", "", "0", "0", "", "", "" };
}
