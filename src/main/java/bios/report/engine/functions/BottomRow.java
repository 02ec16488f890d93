/*
 * Picks one record from the data set's record list and returns it. The list can first be narrowed
 * by a condition and reordered by a sort expression, both applied to a clone. The last record of
 * the result becomes the data set's current record and carries the first argument's value as its
 * calc value. TopRow does the same but takes the first record.
 */
package bios.report.engine.functions;

import bios.report.engine.formula.Argument;
import bios.report.engine.formula.CellEvaluator;
import bios.report.engine.formula.ConditionFilter;
import bios.report.engine.formula.DataRecord;
import bios.report.engine.formula.RecordList;
import bios.report.engine.formula.FunctionBase;
import bios.report.engine.exception.ReportException;
import bios.report.engine.utils.RunFlags;

public class BottomRow extends FunctionBase {
    private static final String errorMessage;

    // XOR-decodes the message text
    static {
        char[] chars = "".toCharArray();
        int index = 0;
        while (index < chars.length) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 105;
                    break;
                case 1:
                    key = 100;
                    break;
                case 2:
                    key = 29;
                    break;
                case 3:
                    key = 64;
                    break;
                default:
                    key = 117;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        errorMessage = new String(chars).intern();
    }

	public Object calculate() {
		Argument colArg = null;
		// The column argument is required; the other four positions are optional and are read only
		// when the args list is long enough.
		if (args.size() == 0) {
			throw new ReportException(errorMessage);
		}

		colArg = args.get(0);

		Argument descArg = null;
		if (args.size() > 1) {
			descArg = args.get(1);
		}

		Argument filterArg = null;
		if (args.size() > 2) {
			filterArg = args.get(2);
		}

		Argument orderByArg = null;
		if (args.size() > 3) {
			orderByArg = args.get(3);
		}

		boolean reverse = false;
		if (args.size() > 4) {
			Argument revArg = args.get(4);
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
		// Filtering and sorting work on the object returned by clone(), not on the list from
		// getRecordList. clone is called at most once: before filtering, or before sorting when no
		// filter was given.
		if (null != filterArg) {
			list = (RecordList) list.clone();
			list.filter(new ConditionFilter(filterArg));
		}
		// A sort runs when a descending flag or an order-by argument is present. Without an
		// order-by, the column argument is the sort key. The flag counts only if toBoolean yields
		// a Boolean; otherwise reverse stays false.
		if (null != descArg || null != orderByArg) {
			if (null == orderByArg) {
				orderByArg = colArg;
			}
			reverse = false;
			if (null != descArg) {
				Object tmpObj = RunFlags.toBoolean(descArg.getValue());
				if (tmpObj instanceof Boolean) {
					reverse = (Boolean) tmpObj;
				}
			}
			if (null == filterArg) {
				list = (RecordList) list.clone();
			}
			list.sortBy(new CellEvaluator(orderByArg), reverse);
		}


		// An empty list, such as one where the filter rejected every record, gives null. Otherwise
		// the last record is made current before the column argument is evaluated for its calc
		// value.
		if (list.size() <= 0) {
			return null;
		} else {
			DataRecord rec = list.get(list.size() - 1);
			dataSet.setCurrent(rec);
			rec.setCalcValue(colArg.getValue());
			return rec;
		}
	}

	protected boolean canOptimized() {
		return false;
	}
}
