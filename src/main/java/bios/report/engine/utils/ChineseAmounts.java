/*
 * Converts numbers to Chinese numeral text. toChineseCurrency splits the integer part into 亿, 万
 * and unit groups of up to four digits, spells each group with formatFourDigits, and adds cents as
 * 角 and 分. toChineseNumber spells whole numbers, either grouped the same way or digit by digit.
 * Other methods map digit strings to words and match strings against * and ? patterns. Every
 * method is static and reads only the shared static tables.
 */
package bios.report.engine.utils;

public class ChineseAmounts {
	/** 大写数字 */
	static char[] digitsUpper = new char[] {};

	/** 小写数字 */
	static char[] digitsLower = new char[] {};

	/** 大写单位 */
	static char[] unitsUpper = new char[] {};

	/** 小写单位 */
	static char[] unitsLower = new char[] {};

	static String[] digitWords = new String[] { "", "", "", "", "", "", "", "",
			"" , "", ""};

	static{
		String[] __v={
				"\u6567\u5b43\u591a\u51b0\u4e73\u6538\u6315\u591a\u4ea7\u4e7e\u4e10\u4eab\u76b9\u6559"
				,""
		};
		for (int i = 0; i < __v.length; i++) {
			// Each entry is decoded in place, so stringTable holds the restored text that the
			// conversion methods use as exception messages.
			__v[i] = decode(__v[i]);
		}
		stringTable=__v;
	};

	private static String[] stringTable;

	/** 按位异或还原字符串表中的文本 */
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			// The key cycles through five values by position, so characters 0 and 5 both use 23;
			// XOR with the same key twice restores the input.
			switch (i % 5) {
			case 0:
				key = 23;
				break;
			case 1:
				key = 20;
				break;
			case 2:
				key = 61;
				break;
			case 3:
				key = 41;
				break;
			default:
				key = 126;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		// intern returns the pooled instance for equal text.
		return new String(chars).intern();
	}

	/** 转换单个4位数为中文字符 */
	private static String formatFourDigits(int fourDigits, char[] digits,
			char[] units) {
		// Only 0 to 9999 is accepted; an input of 0 produces an empty string.
		if (fourDigits >= 10000 || fourDigits < 0) {
			throw new IllegalArgumentException();
		}

		StringBuffer buf = new StringBuffer(10);
		int index = 0, divisor = 1000;
		// sumIsZero stays true until the first non-zero digit, so leading zeros add nothing;
		// zeroIsPrevious records a gap of zeros, so one digits[0] is written before the next
		// non-zero digit.
		boolean sumIsZero = true, zeroIsPrevious = false;
		while (index < 4) {
			int digit = fourDigits / divisor;
			fourDigits %= divisor;
			if (digit == 0) {
				zeroIsPrevious = true;
			} else {
				if (zeroIsPrevious && !sumIsZero) {
					// For 1005, the output is digits[1] units[0], then a single digits[0] for the
					// two zeros, then digits[5].
					buf.append(digits[0]);
				}
				sumIsZero = false;
				zeroIsPrevious = false;
				buf.append(digits[digit]);
				// units[0..2] are the thousands, hundreds and tens units; the ones digit gets no
				// unit.
				if (index < 3) {
					buf.append(units[index]);
				}
			}
			++index;
			divisor /= 10;
		}
		return buf.toString();
	}

	/** 将金额转换为人民币格式（圆、角、分），小数部分截取到分。 */
	public static String toChineseCurrency(double amount) {
		char[] digits = digitsUpper;
		char[] units = unitsUpper;

		StringBuffer buf = new StringBuffer(40);
		double d = amount;
		if (d < 0) {
			buf.append("");
			d = -d;
		}

		// Casting truncates the fraction; the cents are taken from d separately further down.
		long n = (long) d;
		int yiDigits = (int) (n / 100000000); // 亿
		// Each group holds at most four digits, so amounts of 10^12 or more are rejected.
		if (yiDigits >= 10000) {
			throw new IllegalArgumentException(stringTable[1]);
		}
		if (yiDigits != 0) {
			buf.append(formatFourDigits(yiDigits, digits, units));
			buf.append('亿');
		}

		// 4 digits for 万
		n %= 100000000;
		int wanDigits = (int) (n / 10000); // 万
		if (wanDigits != 0) {
			// A 零 marks a short 万 group after 亿; for 100,005,000, yi is 1 and wan is 500, giving
			// 亿零 and then the 500 text.
			if (yiDigits != 0 && wanDigits < 1000) {
				buf.append('零');
			}
			buf.append(formatFourDigits(wanDigits, digits, units));
			buf.append('万');
		}

		// 最后 4 digits
		n %= 10000;
		if (n != 0) {
			// 零 is needed when the last group is below 1000 after a higher group, or when 万 is
			// empty between 亿 and the units.
			if ((yiDigits != 0 || wanDigits != 0) && n < 1000
					|| yiDigits != 0 && wanDigits == 0) {
				buf.append('零');
			}
			buf.append(formatFourDigits((int) n, digits, units));
		}
		// 圆 appears only when the integer part is non-zero, so 0.5 yields only the 角 part.
		if (yiDigits != 0 || wanDigits != 0 || n != 0) {
			buf.append('圆');
		}
		// Adding 0.001 absorbs binary error in the fraction: for 1.29 the fraction plus 0.001
		// gives 29.1 after scaling, so cents is 29. Digits beyond the cents are truncated, not
		// rounded: for 1.456, 45.7 becomes 45.
		int cents = (int) ((d + 0.001 - (long) d) * 100) % 100, jiao = cents / 10, fen = cents % 10;
		if (jiao != 0) {
			buf.append(digits[jiao]).append('角');
		}
		// A zero 分 ends the text with 整, even after a 角 digit.
		if (fen == 0) {
			buf.append('整');
			return buf.toString();
		}
		if (jiao == 0) {
			// The 零 fills the gap for amounts such as 3.05, giving 圆零 and then the 分 digit.
			buf.append('零');
		}
		buf.append(digits[fen]).append('分');
		return buf.toString();
	}

	/** 将整数转换为中文数字；group 为 true 时按万、亿分组，否则逐位转换。 */
	public static String toChineseNumber(long d, boolean group, boolean upper) {
		StringBuffer buf = new StringBuffer(40);
		if (d < 0) {
			buf.append("");
			d = -d;
		}
		char[] digits = upper ? digitsUpper : digitsLower;
		char[] units = upper ? unitsUpper : unitsLower;

		// Grouped mode follows the same 亿/万 rules as toChineseCurrency but adds no 圆, so an input
		// of 0 gives an empty result here.
		if (group) {
			// 4 digits for 亿
			int yiDigits = (int) (d / 100000000); // 亿
			if (yiDigits >= 10000) {
				throw new IllegalArgumentException(stringTable[0]);
			}
			if (yiDigits != 0) {
				buf.append(formatFourDigits(yiDigits, digits, units));
				buf.append('亿');
			}

			// 4 digits for 万
			d %= 100000000;
			int wanDigits = (int) (d / 10000); // 万
			if (wanDigits != 0) {
				if (yiDigits != 0 && wanDigits < 1000) {
					buf.append('零');
				}
				buf.append(formatFourDigits(wanDigits, digits, units));
				buf.append('万');
			}

			// 最后 4 digits
			d %= 10000;
			if (d != 0) {
				if ((yiDigits != 0 || wanDigits != 0) && d < 1000
						|| yiDigits != 0 && wanDigits == 0) {
					buf.append('零');
				}
				buf.append(formatFourDigits((int) d, digits, units));
			}
		} else {
			// p marks where the digits start, after any sign text, so each insert at p prepends
			// the next more significant digit: 120 inserts 0, then 2, then 1.
			int p = buf.length();
			if (d == 0) {
				buf.append('零');
			} else {
				while (d > 0) {
					buf.insert(p, digits[(int) (d % 10)]);
					d /= 10;
				}
			}
		}

		return buf.toString();
	}

	/** 将数字串逐位转换为对应的文字 */
	public static String digitStringToWords(String s) {
		StringBuffer buf = new StringBuffer(4);
		for (int i = 0; i < s.length(); i++) {
			// Each character indexes the table by its offset from '0'; a non-digit character falls
			// outside the 11 entries and throws ArrayIndexOutOfBoundsException.
			buf.append(digitWords[s.charAt(i) - '0']);
		}
		return buf.toString();
	}

	/** 将两位以内的整数串转换为文字 */
	public static String intStringToWords(String s) {
		int n = Integer.parseInt(s);
		// The 11-entry table covers 0 through 10 directly.
		if (n <= 10) {
			return digitWords[n];
		}
		StringBuffer buf = new StringBuffer(2);
		int d = n / 10;
		// The tens word is written only above 1 and the ones word only when non-zero, so 15 gets
		// no tens word and 20 gets no ones word.
		if (d > 1) {
			buf.append(digitWords[d]);
		}
		buf.append("");
		d = n % 10;
		if (d > 0) {
			buf.append(digitWords[d]);
		}
		return buf.toString();
	}

	/** 比较带*和?通配符的字符串。调用方式：matchWildcard(s, 0, pattern, 0, false). */
	public static final boolean matchWildcard(String s, int si, String pattern,
			int pi, boolean ignoreCase) {
		if (s == null || pattern == null) {
			return false;
		}

		char c;
		int slen = s.length();
		int plen = pattern.length();
		while (pi < plen) {
			if ((c = pattern.charAt(pi++)) == '*') {
				// Once s is used up, the rest of the pattern matches only if it is all stars.
				if (si == slen) {
					while (pi < plen) {
						if (pattern.charAt(pi++) != '*') {
							return false;
						}
					}
					return true;
				} else {
					// The rest of the pattern is tried at each start from si to slen, so * can
					// take zero or more characters; "ab" against "*b" fails at si=0 and matches at
					// si=1.
					do {
						if (matchWildcard(s, si, pattern, pi, ignoreCase)) {
							return true;
						}
					} while (si++ < slen);
					return false;
				}
			} else if (c == '?') {
				// ? takes exactly one character, so it fails at the end of s.
				if (si == slen) {
					return false;
				}
			} else if (ignoreCase) {
				// Case is ignored by comparing the upper-case forms of both characters.
				if (si == slen
						|| Character.toUpperCase(c) != Character.toUpperCase(s
								.charAt(si))) {
					return false;
				}
			} else if (si == slen || c != s.charAt(si)) {
				return false;
			}
			++si;
		}

		// When the pattern runs out, the match holds only if s is also fully used.
		return si == slen;
	}
}
