package BelraNia;

/**
 * DELETE [FROM] table [WHERE condition].
 */
public class DeleteQuery extends FromClause {
    private Session where;

    public DeleteQuery(SqlDialect dialect, TableReference table) {
        super(dialect);
        this.table = table;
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
        if (where != null) {
            where.accept(visitor);
        }
    }

    @Override
    public String toSql() {
        return "DELETE FROM " + table.toSql() + (where == null ? "" : " WHERE " + where.toSql());
    }

    @Override
    public Object clone() {
        DeleteQuery copy = new DeleteQuery(dialect, null);
        copy.copyFrom(this);
        return copy;
    }

    @Override
    protected void copyFrom(FromClause source) {
        super.copyFrom(source);
        where = ((DeleteQuery) source).where;
    }
}
