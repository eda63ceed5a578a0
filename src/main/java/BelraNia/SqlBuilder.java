package BelraNia;

/**
 * An INSERT being built for the cache: the table and its value columns, rendered by the cache
 * database.
 */
public class SqlBuilder {
    private final SqlDialect dialect;
    private TableReference table;
    private ColumnList2 columns = new ColumnList2();

    public SqlBuilder(SqlDialect dialect) {
        this.dialect = dialect;
    }

    public SqlDialect getDialect() {
        return this.dialect;
    }

    public void setTable(TableReference table) {
        this.table = table;
    }

    public TableReference getTable() {
        return this.table;
    }

    public void setColumns(ColumnList2 columns) {
        this.columns = columns;
    }

    public ColumnList2 getColumns() {
        return this.columns;
    }
}
