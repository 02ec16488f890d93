/*
 * Exercises RecordList operations on the four sales records: filtering, stable sorting by one or
 * several keys, grouping, partitioning by boundary values, and intersection. Filtering and sorting
 * change the list in place. Results are compared as record numbers, which count from 1 in the
 * original row order.
 */
package bios.report.engine.formula;

import static bios.report.engine.formula.Sales.*;
import static org.junit.Assert.*;

import bios.report.engine.dataset.DataSetEntity;
import bios.report.engine.exception.ReportException;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class RecordListTest {

	private static ValueExtractor key(DataSetEntity ds, String text) {
		// The parsed formula is wrapped in a CellEvaluator so it can serve as a sort or group key.
		return new CellEvaluator(arg(ds, text));
	}

	private static ConditionFilter cond(DataSetEntity ds, String text) {
		return new ConditionFilter(arg(ds, text));
	}

	/** @return each group as value:record numbers */
	private static String groups(List<?> groups) {
		StringBuilder b = new StringBuilder();
		// Each element is a RecordList whose calc value is the shared key or bucket number.
		for (Object g : groups) {
			b.append(((RecordList) g).getCalcValue()).append(':').append(numbers(g)).append(' ');
		}
		return b.toString().trim();
	}

	@Test
	public void filterKeepsTheRecordsWhoseConditionHolds() {
		DataSetEntity ds = named();
		RecordList list = ds.getRecordList();
		// Only records 1 (120) and 3 (200) exceed 100, and the list itself is narrowed.
		list.filter(cond(ds, "amount > 100"));
		assertEquals("1,3", numbers(list));
		// A condition giving a number rather than a boolean is rejected, as is a condition on an
		// unknown column.
		assertThrows(ReportException.class, () -> list.filter(cond(ds, "amount + 1")));
		assertThrows(ReportException.class, () -> list.filter(cond(ds, "nosuch > 1")));
	}

	@Test
	public void sortByOneKeyIsStableBothWays() {
		DataSetEntity ds = named();
		RecordList list = ds.getRecordList();
		// The two A records, 1 and 4, keep their original relative order.
		list.sortBy(key(ds, "product"));
		assertEquals("1,4,2,3", numbers(list));
		// Passing true sorts descending: 200, 120, 80, 50.
		list.sortBy(key(ds, "amount"), true);
		assertEquals("3,1,2,4", numbers(list));
		// This sort starts from 3,1,2,4, so the two East records stay as 3 then 1; the descending
		// order is West, North, East.
		list.sortBy(key(ds, "region"), true);
		assertEquals("2,4,3,1", numbers(list));
	}

	@Test
	public void sortByMultipleGivesEachKeyItsOwnDirection() {
		DataSetEntity ds = named();
		RecordList list = ds.getRecordList();
		ValueExtractor[] keys = { key(ds, "product"), key(ds, "amount") };
		// The sort is by product and then by amount, both ascending. Among the A records, 4 (50)
		// comes before 1 (120).
		list.sortByMultiple(keys, new boolean[] { false, false });
		assertEquals("4,1,2,3", numbers(list));
		// Product is descending (C, B, A) while amount stays ascending within A.
		list.sortByMultiple(keys, new boolean[] { true, false });
		assertEquals("3,2,4,1", numbers(list));
	}

	@Test
	public void groupByJoinsOnlyConsecutiveEqualValues() {
		DataSetEntity ds = named();
		RecordList list = ds.getRecordList();
		// The unsorted regions run East, West, East, North; the two East records are not adjacent,
		// so they form two groups.
		assertEquals("East:1 West:2 East:3 North:4", groups(list.groupBy(key(ds, "region"))));
		list.sortBy(key(ds, "region"));
		assertEquals("East:1,3 North:4 West:2", groups(list.groupBy(key(ds, "region"))));
	}

	@Test
	public void partitionByValuesPutsBoundaryValuesByTheFlags() {
		DataSetEntity ds = named();
		RecordList list = ds.getRecordList();
		Argument amount = arg(ds, "amount");
		DataRecord current = ds.getCurrent();
		List<Integer> up = Arrays.asList(80, 150), down = Arrays.asList(150, 80);
		// The amounts are 120, 80, 200 and 50, and the calc value is the bucket index. With true
		// as the third argument, the boundary value 80 falls in the earlier bucket 0. With false,
		// as in the next case, it falls in the later bucket 1.
		assertEquals("0:2,4 1:1 2:3", groups(list.partitionByValues(amount, up, true, true)));
		assertEquals("0:4 1:1,2 2:3", groups(list.partitionByValues(amount, up, false, true)));
		// With descending bounds, bucket 0 holds values above 150 and bucket 2 holds values below
		// 80. Here true again keeps 80 in the earlier bucket.
		assertEquals("0:3 1:1,2 2:4", groups(list.partitionByValues(amount, down, true, false)));
		assertEquals("0:3 1:1 2:2,4", groups(list.partitionByValues(amount, down, false, false)));
		// Partitioning evaluates amount on every record but leaves the same record current
		// afterwards.
		assertSame(current, ds.getCurrent());
	}

	@Test
	public void intersectKeepsTheOtherListsOrder() {
		DataSetEntity ds = named();
		RecordList b = new RecordList(ds);
		// b holds records 4, 3 and 1, in that order.
		for (int i : new int[] { 3, 2, 0 }) {
			b.add(ds.getRecordList().get(i));
		}
		RecordList a = ds.getRecordList();
		a.filter(cond(ds, "amount > 60"));
		// The shared records are 1 and 3; they come out in b's order (3 before 1), not a's.
		assertEquals("3,1", numbers(a.intersect(b)));
		assertEquals("1,3", numbers(b.intersect(a)));
	}
}
