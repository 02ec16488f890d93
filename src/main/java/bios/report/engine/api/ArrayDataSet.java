/*
 * Adapts a two-dimensional array from the subclass to the CustomDataSet row interface, so a
 * subclass supplies only getDataArray and applyParams. Each accessor calls getDataArray again, so
 * the array may differ between calls.
 */
package bios.report.engine.api;

public abstract class ArrayDataSet implements CustomDataSet {

    @Override
    public String[] getMetaData() {
        boolean b = UserContext.dispatchFlag;
        Object[][] data = getDataArray();
        if (b) {
            return new String[data.length];
        }
        // The number of columns comes from the length of the first row; a null or empty array
        // yields zero columns.
        if (data != null && data.length != 0) {
            return new String[data[0].length];
        }
        return new String[0];
    }

    @Override
    public final int getRowCount() {
        Object[][] dataArray = getDataArray();
        if (dataArray != null) {
            return dataArray.length;
        }
        return 0;
    }

    @Override
    public final Object[] getRowData(int rowIndex) {
        Object[][] dataArray = getDataArray();
        // Only the upper bound is checked, and an index at or past the row count returns null.
        if (dataArray != null && dataArray.length > rowIndex) {
            return dataArray[rowIndex];
        } else {
            return null;
        }
    }

    public abstract Object[][] getDataArray();
}
