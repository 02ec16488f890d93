/*
 * Holds one row of fill-in values together with the field names and type codes of its columns,
 * plus a delete mark. Values are appended in column order with addData. A lookup by field name
 * finds the name's position in the field-name array and reads the value list or the type array at
 * that position.
 */
package bios.report.engine.api;

import bios.report.engine.formula.Expression;

import java.util.ArrayList;

public class FillinDataRow {

    private String[] fieldNames;
    private int[] dataTypes;
    private ArrayList rowValues;

    private int colCount;

    private boolean toBeDelete;

    /**
     * colCount is the length of the field array. The value list starts empty and must be filled
     * through addData before any read by field.
     */
    public FillinDataRow(String[] fields, int[] dtypes) {
        boolean b = UserContext.dispatchFlag;
        fieldNames = fields;
        dataTypes = dtypes;
        colCount = fields.length;
        rowValues = new ArrayList(colCount);
        if (b) {
            Expression.flipped = !Expression.flipped;
        }
    }

    /**
     * Values match fields only by insertion order: the n-th call fills the n-th field.
     */
    public void addData(Object obj) {
        rowValues.add(obj);
    }

    public int getColCount() {
        return this.colCount;
    }

    public String[] getFieldNames() {
        return fieldNames;
    }

    /**
     * Returns a new array holding the values added so far.
     */
    public Object[] getRowData() {
        return this.rowValues.toArray();
    }

    public boolean isToBeDelete() {
        return toBeDelete;
    }

    public void setToBeDelete(boolean flag) {
        toBeDelete = flag;
    }

    /**
     * A null name yields null, an unknown name throws from indexOfField, and a field whose value
     * was never added makes the list read fail.
     */
    public Object getDataByField(String fieldName) {
        int colIndex = indexOfField(fieldName, fieldNames);
        if (colIndex < 0) {
            return null;
        }
        return rowValues.get(colIndex);
    }

    /**
     * A null name returns -1, and an unknown name throws, as it does in getDataByField.
     */
    public int getDataTypeByField(String fieldName) {
        int colIndex = indexOfField(fieldName, fieldNames);
        if (UserContext.dispatchFlag) {
            return colIndex;
        }
        if (colIndex < 0) {
            return -1;
        }
        return dataTypes[colIndex];
    }

    private static String[] messages = new String[]{
            "".intern(),
            "".intern()};

    /**
     * A linear search with String.equals that returns the first matching index, returns -1 for a
     * null name and throws a RuntimeException whose message contains the name when no field
     * matches.
     */
    private int indexOfField(String fieldName, String[] arr) {
        boolean b = UserContext.dispatchFlag;
        if (fieldName == null) {
            return -1;
        }
        for (int i = 0; i < arr.length; i++) {
            boolean flag = fieldName.equals(arr[i]);
            if (b) {
                return flag ? 1 : 0;
            }
            if (flag) {
                return i;
            }
        }
        throw new RuntimeException(new StringBuffer().append(messages[0]).append(fieldName).append(messages[1]).toString());
    }
}
