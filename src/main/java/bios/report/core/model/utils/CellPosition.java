package bios.report.core.model.utils;

/**
 * Converts between 1-based row and column indexes and Excel style cell ids ("A1").
 */
public class CellPosition {

	public static String toExcelId(int row, int col) {
		StringBuffer letters = new StringBuffer();
		for (int c = col; c > 0; c = (c - 1) / 26) {
			letters.insert(0, (char) ('A' + (c - 1) % 26));
		}
		return letters.append(row).toString();
	}

	/**
	 * @return {row, col} of an id such as "B12", or null when the text is no cell id
	 */
	public static int[] parse(String id) {
		int i = 0, col = 0;
		String s = id.trim().toUpperCase();
		while (i < s.length() && s.charAt(i) >= 'A' && s.charAt(i) <= 'Z') {
			col = col * 26 + (s.charAt(i++) - 'A' + 1);
		}
		if (i == 0 || i == s.length()) {
			return null;
		}
		for (int j = i; j < s.length(); j++) {
			if (!Character.isDigit(s.charAt(j))) {
				return null;
			}
		}
		return new int[] { Integer.parseInt(s.substring(i)), col };
	}
}
