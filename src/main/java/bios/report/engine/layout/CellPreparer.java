package bios.report.engine.layout;

import bios.report.engine.ExtCell;
import bios.report.engine.utils.TemplateParser;

/**
 * Readies the header and footer cells of a page.
 */
class CellPreparer {

	/**
	 * Fills the page variables ${page} and ${pages} of the cell's view with the page number and
	 * the page count of the page grid the cell lies in.
	 */
	static void prepare(ExtCell cell) {
		PagedGrid page = (PagedGrid) cell.getGrid();
		TemplateParser parser = new TemplateParser(cell.getView());
		while (parser.findNextVariable()) {
			String variable = parser.getVariable();
			if (variable.equals("page")) {
				parser.append(String.valueOf(page.getSpanStart()));
			} else if (variable.equals("pages")) {
				parser.append(String.valueOf(page.getSpanLength()));
			} else {
				parser.append("${" + variable + "}");
			}
		}
		cell.setCellView(parser.getResult());
	}
}
