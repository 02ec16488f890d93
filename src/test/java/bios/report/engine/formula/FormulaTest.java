/*
 * Checks that formula text is parsed and evaluated against the data set's current record. It
 * covers column values, operator priority, how mixed value types combine, nested function calls,
 * and the ReportException raised for malformed text. Each test builds its own data set, so moving
 * the current record in one test does not leak into another.
 */
package bios.report.engine.formula;

import static bios.report.engine.formula.Sales.*;
import static org.junit.Assert.*;

import bios.report.engine.dataset.DataSetEntity;
import bios.report.engine.exception.ReportException;

import org.junit.Test;

public class FormulaTest {

	@Test
	public void formulaIsCalculatedOnTheCurrentRecord() {
		DataSetEntity ds = named();
		// The first record is current by default, so its amount of 120 gives 120 * 2 + 1 = 241.
		assertEquals(241, eval(ds, "amount * 2 + 1"));
		assertEquals(true, eval(ds, "region == \"East\""));
		assertEquals("xA", eval(ds, "\"x\" + product"));
		// The numbered data set has no column names, so columns are addressed by position; #3 is
		// the amount column, and 120 > 100.
		assertEquals(true, eval(numbered(), "#3 > 100"));
		// get(3) is the fourth record (North, A, 50); after it becomes current the same text gives
		// 50 * 2 + 1 = 101.
		ds.setCurrent(ds.getRecordList().get(3));
		assertEquals(101, eval(ds, "amount * 2 + 1"));
	}

	@Test
	public void operatorsFollowPrioritiesAndValueRules() {
		DataSetEntity ds = named();
		// The values are worked from amount 120. 120 / 8 yields a double even when exact, and 120
		// % 7 = 1. 100000 * 100000 widens to a long. Column names ignore case, and a single =
		// compares 120 with 120.0 as equal. Null sorts below 1, and 0 and the text "false" both
		// count as false. A short-circuited side is never looked up, so nosuch raises nothing.
		// Null plus a number gives null, null plus text gives the text, and text plus a number
		// joins them.
		Object[][] cases = { { "(amount + 1) * 2", 242 }, { "-amount + 1", -119 }, { "amount - 20 - 100", 0 },
				{ "amount / 8", 15.0 }, { "amount % 7", 1 }, { "amount * 0.5", 60.0 },
				{ "100000 * 100000", 10000000000L }, { "AMOUNT >= 120", true }, { "amount <= 119", false },
				{ "amount = 120.0", true }, { "amount <> 120", false }, { "!(amount < 100)", true },
				{ "region < \"F\"", true }, { "null < 1", true }, { "!0", true }, { "1 && \"false\"", false },
				{ "true || nosuch", true }, { "false && nosuch", false }, { "null + 1", null },
				{ "\"a\" + null", "a" }, { "product + 1", "A1" } };
		for (Object[] c : cases) {
			// The formula text is the assertion message, so a failure names the case that broke.
			assertEquals((String) c[0], c[1], eval(ds, (String) c[0]));
		}
	}

	@Test
	public void functionCallsNestAndGivePlainValuesToOperators() {
		DataSetEntity ds = named();
		// ArgMax yields a record, but the + operator takes its calc value of 200, giving 201;
		// function names ignore case.
		assertEquals(201, eval(ds, "ArgMax(amount) + 1"));
		// The inner argmax gives 80 for product B, and the first record with amount below 80 is
		// record 4 (North, 50). Adding "" turns that record into its region text.
		assertEquals("North", eval(ds, "findfirst(region, amount < argmax(amount, product == \"B\")) + \"\""));
		// The comma and parenthesis inside the quoted text do not split the arguments; no region
		// equals it, so the result is null.
		assertNull(eval(ds, "findfirst(product, region == \"a,b)\")"));
	}

	@Test
	public void malformedFormulasAndUnknownColumnsThrow() {
		DataSetEntity ds = named();
		// The cases are, in order: an unclosed string, a missing operand, two operands with no
		// operator, a leading operator, an unknown operator, a dangling !, empty parentheses,
		// unbalanced parentheses, a bare #, a number with two dots, an unknown function, an
		// unclosed call and an unknown column.
		String[] bad = { "\"abc", "1 +", "1 2", "* 2", "amount $ 2", "amount !", "()", "(1 + 2", "1 + 2)",
				"#", "1.2.3", "nosuch(1)", "argmax(amount", "nosuch" };
		for (String text : bad) {
			assertThrows(text, ReportException.class, () -> eval(ds, text));
		}
		// Without column names, a name such as region cannot be resolved.
		assertThrows(ReportException.class, () -> eval(numbered(), "region"));
	}
}
