package bios.report.engine.utils;

import bios.report.engine.formula.CalcValueSource;

import java.util.Date;

/**
 * Conversions and comparisons of the values that formulas compute.
 */
public class RunFlags {

	/** @return the plain value: records, record lists and cell references give their calc value */
	public static Object convert(Object value) {
		while (value instanceof CalcValueSource) {
			value = ((CalcValueSource) value).getCalcValue();
		}
		return value;
	}

	public static Object valueOf(int value) {
		return Integer.valueOf(value);
	}

	/** @return the text of the plain value; empty for null */
	public static String toString(Object value) {
		value = convert(value);
		return value != null ? value.toString() : "";
	}

	/** @return the plain value, ready to be compared */
	public static Object toComparable(Object value) {
		return convert(value);
	}

	/** @return a Boolean for a Boolean, "true"/"false" or a number (non-zero is true), else the value */
	public static Object toBoolean(Object value) {
		value = convert(value);
		if (value instanceof String) {
			String s = ((String) value).trim();
			if (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("false")) {
				return Boolean.valueOf(s);
			}
		} else if (value instanceof Number) {
			return Boolean.valueOf(((Number) value).doubleValue() != 0);
		}
		return value;
	}

	public static boolean isEqual(Object a, Object b) {
		a = convert(a);
		b = convert(b);
		if (a == null || b == null) {
			return a == b;
		}
		if (a instanceof Number && b instanceof Number) {
			return compare(a, b) == 0;
		}
		return a.equals(b);
	}

	/**
	 * Compares numbers by value, dates by time and other values of one class by their own order,
	 * anything else by its text. Null comes first.
	 */
	public static int compare(Object a, Object b) {
		a = convert(a);
		b = convert(b);
		if (a == null || b == null) {
			return a == b ? 0 : (a == null ? -1 : 1);
		}
		if (a instanceof Number && b instanceof Number) {
			if (isIntegral(a) && isIntegral(b)) {
				return Long.compare(((Number) a).longValue(), ((Number) b).longValue());
			}
			return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
		}
		if (a instanceof Date && b instanceof Date) {
			return Long.compare(((Date) a).getTime(), ((Date) b).getTime());
		}
		if (a instanceof Comparable && a.getClass() == b.getClass()) {
			return ((Comparable) a).compareTo(b);
		}
		return a.toString().compareTo(b.toString());
	}

	/** @return whether the value is a whole number type */
	public static boolean isIntegral(Object value) {
		return value instanceof Integer || value instanceof Long || value instanceof Short
				|| value instanceof Byte;
	}
}
