/*
 * Checks ChineseAmounts.matchWildcard: * matches any run of characters, including none, and ?
 * matches exactly one. A flag makes the match ignore case, and a null text or pattern never
 * matches.
 */
package bios.report.engine.utils;

import static org.junit.Assert.*;

import org.junit.Test;

public class ChineseAmountsTest {

    private static boolean m(String s, String p, boolean ignoreCase) {
        // Both text and pattern are matched from offset 0.
        return ChineseAmounts.matchWildcard(s, 0, p, 0, ignoreCase);
    }

    @Test
    public void wildcardsMatch() {
        assertTrue(m("report.xls", "*.xls", false));
        assertTrue(m("abc", "a?c", false));
        assertTrue(m("ReportA", "rep*a", true));
        assertTrue(m("", "**", false));
        // The star must give back characters: the pattern matches only with "bc" at the end, not
        // at the first b.
        assertTrue(m("abxbc", "*b?", false));
    }

    @Test
    public void wildcardMismatchesAndNulls() {
        assertFalse(m("ReportA", "rep*a", false));
        assertFalse(m("ab", "a?c", false));
        // Each ? needs one character, so it cannot match past the end of "ab".
        assertFalse(m("ab", "a??", false));
        // Matching must reach the end of the text; a matching prefix is not enough.
        assertFalse(m("abc", "ab", false));
        assertFalse(m("abc", "*x", true));
        assertFalse(m(null, "*", false));
        assertFalse(m("a", null, false));
    }
}
