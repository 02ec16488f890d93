/*
 * Scans the data set's records for the one whose column value is smallest, optionally skipping
 * records that a condition rejects. It returns that record with the minimum stored as its calc
 * value. Values are normalized with RunFlags.toComparable and ordered with RunFlags.compare.
 * Unlike TopRow and BottomRow, it neither clones nor sorts the list and does not change the data
 * set's current record.
 */
package bios.report.engine.functions;

import bios.report.engine.formula.Argument;
import bios.report.engine.formula.CellEvaluator;
import bios.report.engine.formula.ConditionFilter;
import bios.report.engine.formula.DataRecord;
import bios.report.engine.formula.ValueExtractor;
import bios.report.engine.formula.CellFilter;
import bios.report.engine.formula.RecordList;
import bios.report.engine.formula.FunctionBase;
import bios.report.engine.exception.ReportException;
import bios.report.engine.utils.RunFlags;

public class MinRow extends FunctionBase {
    private static final String errorMessage;

    // XOR-decodes the message text
    static {
        char[] chars = "".toCharArray();
        int index = 0;
        while (index < chars.length) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 28;
                    break;
                case 1:
                    key = 56;
                    break;
                case 2:
                    key = 102;
                    break;
                case 3:
                    key = 46;
                    break;
                default:
                    key = 125;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        errorMessage = new String(chars).intern();
    }

	public Object calculate() {
		Argument colArg = null;
		// Only the column argument is required; a second argument is a filter condition.
		if (args.size() == 0) {
			throw new ReportException(errorMessage);
		}

		colArg = args.get(0);

		Argument condArg = null;
		if (args.size() > 1) {
			condArg = args.get(1);
		}

		boolean reverse = false;
		if (args.size() > 2) {
			Argument revArg = args.get(2);
			if (null != revArg) {
				Object tmpObj = RunFlags.toBoolean(revArg.getValue());
				if (tmpObj instanceof Boolean) {
					reverse = (Boolean) tmpObj;
				}
			}
		}

		RecordList list = null;
		if (reverse) {
			list = dataSet.getRecordList();
		} else {
			list = dataSet.getRecordList();
		}

		Object min = null;
		DataRecord minRec = null;

        int recordSize = list.size();
        CellFilter cellFilter = null;
        if (null != condArg) {
            cellFilter = new ConditionFilter(condArg);
        }
        // The filter and the evaluator are built once, before the loop, and reused for every
        // record.
        ValueExtractor evaluator = new CellEvaluator(colArg);
        for(int index=0; index<recordSize; ++index) {
            DataRecord record = list.get(index);
            Object key;
            if (null == cellFilter || cellFilter.accept(record)) {
                key = RunFlags.toComparable(evaluator.extract(record));
            } else {
                continue;
            }

            // A record with a null key is held only as a placeholder while nothing has been
            // chosen; the first non-null key always replaces it.
            if (key == null) {
                if (minRec == null) {
                    minRec = record;
                }
                continue;
            }
            if (min == null) {
                min = key;
                minRec = record;
                continue;
            }

            // The minimum is replaced only when compare(min, key) is positive, so a key for which
            // compare returns zero keeps the earlier record. Example with keys null, 5, 3, 3:
            // minRec is first the null-key record, then the record with 5, then the first record
            // with 3, since compare(5, 3) is positive. The last 3 compares as zero and leaves that
            // record in place.
            if (RunFlags.compare(min, key) > 0) {
                min = key;
                minRec = record;
            }
        }

        // If no key was non-null, including for an empty or fully filtered list, null is returned
        // even when a null-key record was held.
        if (null != min) {
			minRec.setCalcValue(min);
			return minRec;
		} else {
			return null;
		}
	}

	protected boolean canOptimized() {
		return false;
	}
}
