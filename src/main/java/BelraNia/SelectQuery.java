package BelraNia;

/**
 * A query that yields rows: its columns, its condition and the table it reads.
 */
public abstract class SelectQuery extends FromClause {

    public SelectQuery(SqlDialect dialect) {
        super(dialect);
    }

    public abstract ColumnList2<ColumnRef> getColumns();

    public abstract Session getWhere();

    /** The name of the table read, or "" when the query reads none. */
    public String getTableName() {
        return table == null || table.getName() == null ? "" : table.getName();
    }

    /** True for a SELECT without FROM. */
    public boolean isFromless() {
        return table == null;
    }
}
