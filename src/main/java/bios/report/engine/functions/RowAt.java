/*
 * Looks up a record, or a single cell, in the data set's record list by position. Both position
 * arguments accept numbers, numeric strings, or CalcValueSource values, which are first unwrapped
 * to their calc value; anything else raises a ReportException. Positions outside the list or
 * column range yield null rather than an error. Only the whole-record form changes the data set's
 * current record.
 */
package bios.report.engine.functions;

import bios.report.engine.formula.CalcValueSource;
import bios.report.engine.formula.DataRecord;
import bios.report.engine.formula.RecordList;
import bios.report.engine.formula.FunctionBase;
import bios.report.engine.exception.ReportException;

public class RowAt extends FunctionBase
{
    /**
     * Index 0 is raised for an unusable row index, 1 when no argument is given, and 2 for an
     * unusable column index.
     */
    private static final String[] errorMessages;

    // XOR-decodes the message texts
    static {
        String[] messages = new String[3];
        char[] chars = "".toCharArray();
        int index = 0;
        // Each character is XORed with a key chosen by its position modulo 5; all three messages
        // use the same five-key cycle.
        while (index < chars.length) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 56;
                    break;
                case 1:
                    key = 94;
                    break;
                case 2:
                    key = 87;
                    break;
                case 3:
                    key = 66;
                    break;
                default:
                    key = 25;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        messages[0] = new String(chars).intern();

        chars = "".toCharArray();
        index = 0;
        while (index < chars.length) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 56;
                    break;
                case 1:
                    key = 94;
                    break;
                case 2:
                    key = 87;
                    break;
                case 3:
                    key = 66;
                    break;
                default:
                    key = 25;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        messages[1] = new String(chars).intern();

        chars = "".toCharArray();
        index = 0;
        while (index < chars.length) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 56;
                    break;
                case 1:
                    key = 94;
                    break;
                case 2:
                    key = 87;
                    break;
                case 3:
                    key = 66;
                    break;
                default:
                    key = 25;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        messages[2] = new String(chars).intern();
        errorMessages = messages;
    }

	/**
	 * Numbers are truncated by intValue, so 2.9 gives row 2. Strings must parse as whole integers,
	 * so "2.0" raises the row-index error.
	 */
	private int toRowIndex(Object value) {
		if (value instanceof CalcValueSource) {
			value = ((CalcValueSource) value).getCalcValue();
		}

		if (value instanceof Number) {
			return ((Number) value).intValue();
		} else if (value instanceof String) {
			try {
				return Integer.parseInt((String) value);
			} catch (NumberFormatException e) {
				throw new ReportException(errorMessages[0]);
			}
		} else {
			throw new ReportException(errorMessages[0]);
		}
	}

	public Object calculate() {
		int rowIndex = 0;
		int columnIndex = 0;
		if (args.size() == 0) {
			throw new ReportException(errorMessages[1]);
		}

		rowIndex = toRowIndex(args.get(0).getValue());

		// columnValue stays null only when there is no second argument. A second argument that
		// evaluates to null fails both instanceof checks and raises the column error.
		Object columnValue = null;
		if (args.size() > 1) {
			columnValue = args.get(1).getValue();
			if (columnValue instanceof CalcValueSource) {
				columnValue = ((CalcValueSource) columnValue).getCalcValue();
			}
			if (columnValue instanceof Number) {
				columnIndex = ((Number) columnValue).intValue();
			} else if (columnValue instanceof String) {
				try {
					columnIndex = Integer.parseInt((String) columnValue);
				} catch (NumberFormatException e) {
					throw new ReportException(errorMessages[2]);
				}
			} else {
				throw new ReportException(errorMessages[2]);
			}
		}

		RecordList list = dataSet.getRecordList();

		// Rows are zero-based, valid from 0 to size minus 1; anything outside that range returns
		// null.
		if (rowIndex < 0) {
			return null;
		}
		if (rowIndex >= list.size()) {
			return null;
		}
		// When no column was given, columnIndex stays 0, so a data set with zero columns still
		// returns null here.
		if (columnIndex < 0) {
			return null;
		}
		if (columnIndex >= dataSet.getColumnCount()) {
			return null;
		}

		// Without a column argument, the whole record is returned and made current, with its
		// getValue(1) as calc value. With one, the zero-based column is shifted by one for
		// getValue, so RowAt(0, 2) returns getValue(3) of the first record.
		if (columnValue == null) {
			DataRecord rec = list.get(rowIndex);
			dataSet.setCurrent(rec);
			rec.setCalcValue(rec.getValue(1));
			return rec;
		} else {
			return list.get(rowIndex).getValue(columnIndex + 1);
		}
	}

	protected boolean canOptimized() {
		return false;
	}
}
