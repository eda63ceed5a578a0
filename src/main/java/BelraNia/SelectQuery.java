package BelraNia;

/**
 * A query that yields rows: its columns, its condition and the table it reads.
 */
public abstract class SelectQuery extends FromClause {

    public SelectQuery(SqlDialect dialect) {
        super(dialect);
    }

    public abstract Session getWhere();

    /** True for a SELECT without FROM. */
    public boolean isFromless() {
        return table == null;
    }
}
