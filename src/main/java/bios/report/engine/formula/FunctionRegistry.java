package bios.report.engine.formula;

import bios.report.engine.functions.ArgMaxFunction;
import bios.report.engine.functions.ArgMinFunction;
import bios.report.engine.functions.BottomRow;
import bios.report.engine.functions.FindFirstFunction;
import bios.report.engine.functions.MinRow;
import bios.report.engine.functions.MultiCriteriaFunction;
import bios.report.engine.functions.RankFunction;
import bios.report.engine.functions.RowAt;
import bios.report.engine.functions.TopRow;
import bios.report.engine.range.CellRangeFunction;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The functions formulas can call, each class under its name. Names are compared ignoring case.
 */
public class FunctionRegistry {

	/** The built-in functions: class to name. */
	public static final Map functionNames = new HashMap();

	/** The caller's functions (CustomFunction subclasses): class to name. */
	public static final Map fallbackNames = new HashMap();

	static {
		functionNames.put(ArgMaxFunction.class, "argmax");
		functionNames.put(ArgMinFunction.class, "argmin");
		functionNames.put(BottomRow.class, "bottomrow");
		functionNames.put(FindFirstFunction.class, "findfirst");
		functionNames.put(MinRow.class, "minrow");
		functionNames.put(MultiCriteriaFunction.class, "multicriteria");
		functionNames.put(RankFunction.class, "rank");
		functionNames.put(RowAt.class, "rowat");
		functionNames.put(TopRow.class, "toprow");
		functionNames.put(CellRangeFunction.class, "range");
	}

	/** @return the class of the named function, built-in ones first, or null */
	static Class find(String name) {
		Class cls = find(functionNames, name);
		return cls != null ? cls : find(fallbackNames, name);
	}

	private static Class find(Map names, String name) {
		for (Iterator it = names.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			if (name.equalsIgnoreCase((String) entry.getValue())) {
				return (Class) entry.getKey();
			}
		}
		return null;
	}
}
