/*
 * Tests the template parser by replacing each ${...} placeholder with its name in angle brackets,
 * checking the output and the names found in order.
 */
package bios.report.engine.utils;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class TemplateParserTest {

    /**
     * Calls getVariable and append once per match; vars keeps growing across calls.
     */
    private static String fill(String text, List<String> vars) {
        TemplateParser tp = new TemplateParser(text);
        while (tp.findNextVariable()) {
            vars.add(tp.getVariable());
            tp.append("<" + tp.getVariable() + ">");
        }
        return tp.getResult();
    }

    @Test
    public void fillsNestedPlaceholders() {
        List<String> vars = new ArrayList<String>();
        // Nested braces stay in the name, so ${a{b}} gives a{b}.
        assertEquals("Dear <name>, you owe <a{b}>.", fill("Dear ${name}, you owe ${a{b}}.", vars));
        assertEquals("[name, a{b}]", vars.toString());
    }

    @Test
    public void unclosedPlaceholderAndPlainTextStayAsTheyAre() {
        List<String> vars = new ArrayList<String>();
        assertEquals("a ${x", fill("a ${x", vars));
        // Only ${v} is closed, so vars gains just v.
        assertEquals("$5 <v> and $ ${z", fill("$5 ${v} and $ ${z", vars));
        assertEquals("[v]", vars.toString());
        String plain = new String("no placeholder $ {here}");
        // assertSame expects the same String object back when nothing matches.
        assertSame(plain, fill(plain, vars));
    }
}
