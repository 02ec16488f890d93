package bios.report.engine.formula;

import bios.report.engine.ExtGrid;
import bios.report.engine.api.ArrayDataSet;
import bios.report.engine.dataset.DataSetEntity;

import java.util.List;

/** The sales rows of issue 3, loaded afresh for each case. */
public class Sales {

	static final Object[][] ROWS = { { "East", "A", 120 }, { "West", "B", 80 }, { "East", "C", 200 },
			{ "North", "A", 50 } };

	/** The rows without column names: #1, #2, #3. */
	static class Rows extends ArrayDataSet {
		public void applyParams(Object[] args) {
		}

		public Object[][] getDataArray() {
			return ROWS;
		}
	}

	/** @return the rows with the columns region, product, amount */
	public static DataSetEntity named() {
		return new DataSetEntity("sales", new Rows() {
			public String[] getMetaData() {
				return new String[] { "region", "product", "amount" };
			}
		});
	}

	public static DataSetEntity numbered() {
		return new DataSetEntity("sales", new Rows());
	}

	public static Argument arg(DataSetEntity ds, String text) {
		return new Argument((ExtGrid) null, ds, text);
	}

	public static Object eval(DataSetEntity ds, String text) {
		return arg(ds, text).getValue();
	}

	/** @return the record numbers of a record, a list of records or a record list */
	public static String numbers(Object result) {
		if (result instanceof DataRecord) {
			return String.valueOf(((DataRecord) result).getIndex());
		}
		List<?> list = result instanceof RecordList ? ((RecordList) result).getRecords() : (List<?>) result;
		StringBuilder b = new StringBuilder();
		for (Object r : list) {
			b.append(b.length() > 0 ? "," : "").append(((DataRecord) r).getIndex());
		}
		return b.toString();
	}
}
