package BelraNia;

/**
 * INSERT INTO table [(columns)] VALUES (values)[, (values) ...] | SELECT ...
 */
public class InsertQuery extends FromClause {
    private ColumnList2<ColumnRef> columns = new ColumnList2<ColumnRef>();
    private ColumnList2<ColumnList2<Session>> rows = new ColumnList2<ColumnList2<Session>>();
    private SelectQuery select;
    private boolean replace;

    public InsertQuery(SqlDialect dialect, TableReference table) {
        super(dialect);
        this.table = table;
    }

    public ColumnList2<ColumnRef> getColumns() {
        return columns;
    }

    /** The VALUES rows; empty for INSERT ... SELECT. */
    public ColumnList2<ColumnList2<Session>> getRows() {
        return rows;
    }

    /** REPLACE INTO: a row whose key exists replaces it. */
    public boolean isReplace() {
        return replace;
    }

    void setReplace(boolean replace) {
        this.replace = replace;
    }

    public SelectQuery getSelect() {
        return select;
    }

    void setSelect(SelectQuery select) {
        this.select = select;
    }

    @Override
    public String toSql() {
        StringBuilder sb = new StringBuilder(replace ? "REPLACE INTO " : "INSERT INTO ").append(table.toSql());
        for (int i = 0; i < columns.size(); i++) {
            sb.append(i == 0 ? " (" : ", ").append(columns.get(i).toSql());
        }
        if (!columns.isEmpty()) {
            sb.append(')');
        }
        if (select != null) {
            return sb.append(' ').append(select.toSql()).toString();
        }
        sb.append(" VALUES ");
        for (int r = 0; r < rows.size(); r++) {
            sb.append(r > 0 ? ", (" : "(");
            for (int i = 0; i < rows.get(r).size(); i++) {
                sb.append(i > 0 ? ", " : "").append(rows.get(r).get(i).toSql());
            }
            sb.append(')');
        }
        return sb.toString();
    }

    @Override
    public Object clone() {
        InsertQuery copy = new InsertQuery(dialect, null);
        copy.copyFrom(this);
        return copy;
    }

    @Override
    protected void copyFrom(FromClause source) {
        super.copyFrom(source);
        InsertQuery s = (InsertQuery) source;
        columns = new ColumnList2<ColumnRef>(s.columns);
        rows = new ColumnList2<ColumnList2<Session>>(s.rows);
        select = s.select;
        replace = s.replace;
    }
}
