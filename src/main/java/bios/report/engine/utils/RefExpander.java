package bios.report.engine.utils;

import bios.report.core.model.utils.CellPosition;

import java.util.ArrayList;

/**
 * Expands the cell ranges ("A1:B3") of a comma separated reference to the visible cells inside
 * them, and collects the visible cells the reference names.
 */
public class RefExpander {

	private String result;

	/**
	 * @param ref the reference
	 * @param visibleCells the upper-case ids of the visible cells
	 * @param includedVisibleCells receives the visible cells the reference names
	 * @param start the index in ref where the reference begins
	 */
	public RefExpander(String ref, ArrayList visibleCells, ArrayList includedVisibleCells,
			int start) {
		StringBuffer buf = new StringBuffer();
		ParamsTokenizer parts = new ParamsTokenizer(ref.substring(start), ',');
		while (parts.hasMoreTokens()) {
			String part = parts.nextToken().toUpperCase();
			int colon = part.indexOf(':');
			int[] from = CellPosition.parse(colon < 0 ? part : part.substring(0, colon));
			int[] to = colon < 0 ? from : CellPosition.parse(part.substring(colon + 1));
			if (from == null || to == null) {
				append(buf, part);
				continue;
			}
			for (int r = Math.min(from[0], to[0]); r <= Math.max(from[0], to[0]); r++) {
				for (int c = Math.min(from[1], to[1]); c <= Math.max(from[1], to[1]); c++) {
					String id = CellPosition.toExcelId(r, c);
					if (visibleCells.contains(id)) {
						append(buf, id);
						includedVisibleCells.add(id);
					}
				}
			}
		}
		result = buf.toString();
	}

	private static void append(StringBuffer buf, String id) {
		if (buf.length() > 0) {
			buf.append(',');
		}
		buf.append(id);
	}

	/** @return the expanded reference */
	public String toString() {
		return result;
	}
}
