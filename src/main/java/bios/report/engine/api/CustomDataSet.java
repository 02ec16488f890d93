/*
 * Contract for a parameterised row source: apply arguments, then read column names, the row count
 * and rows by index.
 */
package bios.report.engine.api;

public interface CustomDataSet {
    public void applyParams(Object[] args);

    public String[] getMetaData();

    public int getRowCount();

    public Object[] getRowData(int rowIndex);
}
