/*
 * Checks each built-in record function on the four sales records. It covers what each returns (a
 * record with a calc value, a sorted list, null or an EmptyRecord), how conditions and sort flags
 * change that result, and that none reorders the data set's own record list. It ends with a user
 * function registered through FunctionRegistry.fallbackNames.
 */
package bios.report.engine.functions;

import static bios.report.engine.formula.Sales.*;
import static org.junit.Assert.*;

import bios.report.engine.api.CustomFunction;
import bios.report.engine.dataset.DataSetEntity;
import bios.report.engine.exception.ReportException;
import bios.report.engine.formula.DataRecord;
import bios.report.engine.formula.EmptyRecord;
import bios.report.engine.formula.FunctionRegistry;

import org.junit.Test;

public class FunctionsTest {

	/**
	 * Each call builds a fresh data set, so no current record or order carries over between calls.
	 */
	private static Object calc(String text) {
		return eval(named(), text);
	}

	/** Asserts the record number and the calc value of a function's record. */
	private static void check(Object result, int index, Object value) {
		assertEquals(index, ((DataRecord) result).getIndex());
		assertEquals(value, ((DataRecord) result).getCalcValue());
	}

	@Test
	public void argmaxKeepsTheLargestValue() {
		// The result is the record holding the value, and its calc value is the value found:
		// record 3 with 200. A condition matching nothing yields null.
		check(calc("argmax(amount)"), 3, 200);
		check(calc("argmax(amount, region == \"West\")"), 2, 80);
		assertNull(calc("argmax(amount, amount > 1000)"));
	}

	@Test
	public void minrowKeepsTheSmallestValue() {
		check(calc("minrow(amount)"), 4, 50);
		check(calc("minrow(amount, region == \"East\")"), 1, 120);
		assertNull(calc("minrow(amount, amount > 1000)"));
	}

	@Test
	public void argminAndRankSortAFilteredCopy() {
		for (String f : new String[] { "argmin(", "rank(" }) {
			DataSetEntity ds = named();
			// This gives ascending amounts 50, 80, 120, 200. The next line shows that the data
			// set's own list stays in its original order, so the sort works on a copy.
			assertEquals("4,2,1,3", numbers(eval(ds, f + "amount)")));
			assertEquals("1,2,3,4", numbers(ds.getRecordList()));
			assertEquals("1,3", numbers(eval(ds, f + "amount, , region == \"East\")")));
			// A single surviving record comes back as a DataRecord rather than a list.
			assertEquals(2, ((DataRecord) eval(ds, f + "amount, , region == \"West\")")).getIndex());
			// No match gives an EmptyRecord here, unlike argmax and minrow, which give null.
			assertTrue(eval(ds, f + "amount, , amount > 1000)") instanceof EmptyRecord);
			// Region orders the result (East, North, West). The fourth argument only orders the
			// two East records: true puts 3 (200) before 1 (120), and false reverses them.
			assertEquals("3,1,4,2", numbers(eval(ds, f + "region, true, , amount)")));
			assertEquals("1,3,4,2", numbers(eval(ds, f + "region, false, , amount)")));
		}
	}

	@Test
	public void multicriteriaSortsByItsPairsThenByTheFirstArgument() {
		// The same order as a stable sort, first by the amount;true pair and then by region. The
		// descending amounts 3, 1, 2, 4 regroup by region into 3,1,4,2.
		assertEquals("3,1,4,2", numbers(calc("multicriteria(region, , amount;true)")));
		// The condition drops record 2 (80).
		assertEquals("1,3,4", numbers(calc("multicriteria(region, amount != 80, amount)")));
		assertTrue(calc("multicriteria(region, amount > 1000, amount)") instanceof EmptyRecord);
		// A missing pair or a pair without a key is rejected.
		assertThrows(ReportException.class, () -> calc("multicriteria(region, , )"));
		assertThrows(ReportException.class, () -> calc("multicriteria(region, , ;true)"));
	}

	@Test
	public void findfirstGivesTheFirstMatchingRecord() {
		check(calc("findfirst(product, amount > 100)"), 1, "A");
		check(calc("findfirst(product, amount < 100)"), 2, "B");
		assertNull(calc("findfirst(product, amount > 1000)"));
		DataSetEntity ds = named();
		// The current record is moved to the third one, yet the search still returns record 1, so
		// it does not start from the current record.
		ds.setCurrent(ds.getRecordList().get(2));
		check(eval(ds, "findfirst(product)"), 1, "A");
	}

	@Test
	public void toprowAndBottomrowTakeTheEndsOfTheOrder() {
		check(calc("toprow(product)"), 1, "A");
		// Sorting ascending by amount puts record 4 (50) first, and its product A is the calc
		// value.
		check(calc("toprow(product, false, , amount)"), 4, "A");
		check(calc("bottomrow(product)"), 4, "A");
		DataSetEntity ds = named();
		// With no ordering argument the first argument is the sort key, and true makes it
		// descending, so 200 comes first.
		check(eval(ds, "toprow(amount, true)"), 3, 200);
		check(eval(ds, "bottomrow(amount, true)"), 4, 50);
		// The East amounts 120 and 200 sort ascending, so the bottom one is record 3.
		check(eval(ds, "bottomrow(amount, false, region == \"East\")"), 3, 200);
		// None of these calls reordered the data set's own list.
		assertEquals("1,2,3,4", numbers(ds.getRecordList()));
		assertNull(calc("toprow(product, , amount > 1000)"));
		assertNull(calc("bottomrow(product, , amount > 1000)"));
	}

	@Test
	public void rowatReadsByZeroBasedPosition() {
		// Both positions start at 0: row 1 is the second record and column 2 is amount, which
		// gives 80.
		assertEquals(80, calc("rowat(1, 2)"));
		// Without a column, the record comes back with its first column as the calc value.
		check(calc("rowat(1)"), 2, "West");
		// Numeric text is accepted for either position.
		assertEquals(80, calc("rowat(\"1\", \"2\")"));
		// Positions outside the rows or columns give null, while text that is not a number, or a
		// null column, throws.
		assertNull(calc("rowat(9)"));
		assertNull(calc("rowat(-1)"));
		assertNull(calc("rowat(0, 3)"));
		assertThrows(ReportException.class, () -> calc("rowat(\"x\")"));
		assertThrows(ReportException.class, () -> calc("rowat(0, \"x\")"));
		assertThrows(ReportException.class, () -> calc("rowat(0, null)"));
	}

	@Test
	public void everyFunctionNeedsAnArgument() {
		for (String f : new String[] { "argmax", "argmin", "bottomrow", "findfirst", "minrow", "multicriteria",
				"rank", "rowat", "toprow" }) {
			assertThrows(f, ReportException.class, () -> calc(f + "()"));
		}
	}

	public static class Twice extends CustomFunction {
		public Object calc(Object[] args) {
			// The cast succeeds only for Integer arguments, so the tests below also show what
			// value a function receives.
			return ((Integer) args[0]) * 2;
		}
	}

	@Test
	@SuppressWarnings("unchecked")
	public void userFunctionIsFoundByItsRegisteredName() {
		// fallbackNames is static, so the entry is removed in finally to keep other tests
		// unaffected.
		FunctionRegistry.fallbackNames.put(Twice.class, "twice");
		try {
			assertEquals(240, calc("twice(amount)"));
			// The name matches despite case. Twice receives the plain value 200 rather than
			// argmax's record, giving 400.
			assertEquals(400, calc("TWICE(argmax(amount))"));
			// Registering the user function under a built-in name does not displace the built-in
			// argmax.
			FunctionRegistry.fallbackNames.put(Twice.class, "argmax");
			check(calc("argmax(amount)"), 3, 200);
		} finally {
			FunctionRegistry.fallbackNames.remove(Twice.class);
		}
	}
}
