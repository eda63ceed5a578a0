package BelraNia;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;

/**
 * The rows of a JDBC result set as cache rows; the column descriptors come from its metadata.
 */
public class JdbcRowReader implements CacheRowReader {
    private final ResultSet rs;
    private TableInfo[] columns;

    public JdbcRowReader(ResultSet rs) {
        this.rs = rs;
    }

    public TableInfo[] getColumns() throws Exception {
        if (this.columns == null) {
            ResultSetMetaData md = this.rs.getMetaData();
            TableInfo[] cols = new TableInfo[md.getColumnCount()];
            for (int i = 0; i < cols.length; i++) {
                int c = i + 1;
                cols[i] = new TableInfo(c, md.getColumnType(c), md.getCatalogName(c), md.getSchemaName(c),
                        md.getTableName(c), md.getTableName(c), md.getColumnLabel(c), md.getColumnName(c),
                        md.getColumnTypeName(c), 0, md.getPrecision(c), md.getPrecision(c), md.getScale(c), null,
                        md.isAutoIncrement(c), md.isReadOnly(c), false,
                        md.isNullable(c) != ResultSetMetaData.columnNoNulls, false, false, false, null, null);
            }
            this.columns = cols;
        }
        return this.columns;
    }

    public boolean next() throws Exception {
        return this.rs.next();
    }

    public Object getValue(int index) throws Exception {
        return this.rs.getObject(index + 1);
    }

    public void close() throws Exception {
        this.rs.close();
    }
}
