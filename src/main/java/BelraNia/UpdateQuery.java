package BelraNia;

/**
 * UPDATE table SET column = value, ... [WHERE condition].
 */
public class UpdateQuery extends FromClause {
    private ColumnList2<ColumnRef> targetColumns = new ColumnList2<ColumnRef>();
    private ColumnList2<Session> sourceColumns = new ColumnList2<Session>();
    private Session where;

    public UpdateQuery(SqlDialect dialect, TableReference table) {
        super(dialect);
        this.table = table;
    }

    /** The columns set, in the order of the SET list. */
    public ColumnList2<ColumnRef> getTargetColumns() {
        return targetColumns;
    }

    /** The values they are set to, one for each target column. */
    public ColumnList2<Session> getSourceColumns() {
        return sourceColumns;
    }

    public Session getWhere() {
        return where;
    }

    void setWhere(Session where) {
        this.where = where;
    }

    @Override
    public void accept(NodeVisitor visitor) throws Exception {
        super.accept(visitor);
        for (Session s : sourceColumns) {
            s.accept(visitor);
        }
        if (where != null) {
            where.accept(visitor);
        }
    }

    @Override
    public String toSql() {
        StringBuilder sb = new StringBuilder("UPDATE ").append(table.toSql()).append(" SET ");
        for (int i = 0; i < targetColumns.size(); i++) {
            sb.append(i > 0 ? ", " : "").append(targetColumns.get(i).toSql()).append(" = ").append(sourceColumns.get(i).toSql());
        }
        if (where != null) {
            sb.append(" WHERE ").append(where.toSql());
        }
        return sb.toString();
    }

    @Override
    public Object clone() {
        UpdateQuery copy = new UpdateQuery(dialect, null);
        copy.copyFrom(this);
        return copy;
    }

    @Override
    protected void copyFrom(FromClause source) {
        super.copyFrom(source);
        UpdateQuery s = (UpdateQuery) source;
        targetColumns = new ColumnList2<ColumnRef>(s.targetColumns);
        sourceColumns = new ColumnList2<Session>(s.sourceColumns);
        where = s.where;
    }
}
