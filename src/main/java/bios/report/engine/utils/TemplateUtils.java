package bios.report.engine.utils;

/**
 * Helpers for ${...} templates.
 */
class TemplateUtils {

	/**
	 * @return the index of the brace that closes the one at openIndex, braces nesting; -1 when
	 *         there is none
	 */
	static int findClosingBrace(String text, int openIndex) {
		int depth = 0;
		for (int i = openIndex; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '{') {
				depth++;
			} else if (c == '}' && --depth == 0) {
				return i;
			}
		}
		return -1;
	}
}
