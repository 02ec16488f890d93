package bios.report.engine.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits a parameter text at the separators that stand outside quotes and brackets into
 * trimmed tokens. Each separator ends a token, so "a,,b" gives three tokens, the middle one
 * empty; a null or empty text gives none.
 */
public class ParamsTokenizer {

	private List tokens = new ArrayList();
	private int next;

	public ParamsTokenizer(String text, char separator) {
		if (text == null || text.length() == 0) {
			return;
		}
		int depth = 0, start = 0;
		boolean quoted = false;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '"') {
				quoted = !quoted;
			} else if (quoted) {
				continue;
			} else if (c == '(' || c == '[' || c == '{') {
				depth++;
			} else if (c == ')' || c == ']' || c == '}') {
				depth--;
			} else if (c == separator && depth == 0) {
				tokens.add(text.substring(start, i).trim());
				start = i + 1;
			}
		}
		tokens.add(text.substring(start).trim());
	}

	public boolean hasMoreTokens() {
		return next < tokens.size();
	}

	public boolean hasMoreElements() {
		return hasMoreTokens();
	}

	public String nextToken() {
		return (String) tokens.get(next++);
	}
}
