/*
 * Serves rows held in memory through a movable cursor. Rows are appended with addRow, each a
 * Vector of column values. rowIndex starts before the first row, next and previous move it, and
 * the getters read the row it points at. getConvertedValue converts through the default
 * LocaleFormat when the requested type differs from the column's declared type.
 */
package BelraNia;

import java.util.ArrayList;
import java.util.Vector;

public class RowCursor2 implements ResultSetWrapper {
    private TableInfo[] columns;
    private LocaleFormat converter;
    private ArrayList<Vector> rows = new ArrayList<>();
    /**
     * -1 places the cursor before the first row, so the first next() moves to row 0, and the
     * getters need a successful next() first.
     */
    private int rowIndex = -1;

    public RowCursor2(TableInfo[] columns) {
        this.columns = columns;
        this.converter = LocaleFormat.DEFAULT;
    }

    public void addRow(Vector vec) {
        this.rows.add(vec);
    }

    @Override // BelraNia.ResultSetWrapper
    public boolean previous() throws Exception {
        // Stops at row 0 and returns false there.
        if (this.rowIndex == 0) {
            return false;
        }
        this.rowIndex--;
        return true;
    }

    @Override // BelraNia.ResultSetWrapper
    public boolean next() throws Exception {
        // Stops at the last row. With no rows, the index -1 already equals size - 1, so next()
        // returns false at once.
        if (this.rowIndex == this.rows.size() - 1) {
            return false;
        }
        this.rowIndex++;
        return true;
    }

    @Override // BelraNia.ResultSetWrapper
    public boolean isBeforeCurrent(int row) throws Exception {
        // True for rows strictly before the current one, e.g. rows 0 and 1 when at index 2.
        return row >= 0 && row < this.rowIndex;
    }

    @Override // BelraNia.ResultSetWrapper
    public void reset() throws Exception {
        // Discards all rows as well as rewinding, so rows must be added again before the cursor is
        // reused.
        this.rowIndex = -1;
        this.rows = new ArrayList<>();
    }

    @Override // BelraNia.ResultSetWrapper
    public TableInfo[] getColumns() throws Exception {
        return this.columns;
    }

    @Override // BelraNia.ResultSetWrapper
    public Object getValue(int columnOrdinal) throws Exception {
        return this.rows.get(this.rowIndex).get(columnOrdinal);
    }

    @Override // BelraNia.ResultSetWrapper
    public Object getConvertedValue(int columnOrdinal, int columnType) throws Exception {
        Object val = this.rows.get(this.rowIndex).get(columnOrdinal);
        if (val == null) {
            return val;
        }
        // values are held as text and converted when another type is requested
        if (columnType != this.columns[columnOrdinal].getType()) {
            Object val2 = this.converter.convert(String.valueOf(val), columnType, this.columns[columnOrdinal].getScale());
            return val2;
        }
        return val;
    }

    @Override // BelraNia.ResultSetWrapper
    public int getColumnCount() {
        // The count comes from the current row's size, not the column definitions, so the cursor
        // must be on a row.
        return this.rows.get(this.rowIndex).size();
    }

    @Override // BelraNia.ResultSetWrapper
    public int getRowCount() {
        // Always returns -1 rather than the number of stored rows.
        return -1;
    }

    @Override // BelraNia.ResultSetWrapper
    public void setConnection(ConnectionService connection) {
    }
}
