package BelraNia;

/**
 * Two queries joined by UNION [ALL], INTERSECT or EXCEPT; the result has the columns of the
 * left query.
 */
public class CompoundQuery extends SelectQuery {
    private SelectQuery left;
    private String operator;
    private SelectQuery right;

    public CompoundQuery(SqlDialect dialect, SelectQuery left, String operator, SelectQuery right) {
        super(dialect);
        this.left = left;
        this.operator = operator;
        this.right = right;
        this.table = left == null ? null : left.getTable();
    }

    public SelectQuery getLeft() {
        return left;
    }

    /** UNION, UNION ALL, INTERSECT or EXCEPT. */
    public String getOperator() {
        return operator;
    }

    public SelectQuery getRight() {
        return right;
    }

    @Override
    public ColumnList2<ColumnRef> getColumns() {
        return left.getColumns();
    }

    /** A compound query has no condition of its own. */
    @Override
    public Session getWhere() {
        return null;
    }

    @Override
    public void accept(NodeVisitor visitor) throws Exception {
        left.accept(visitor);
        right.accept(visitor);
    }

    @Override
    public String toSql() {
        return left.toSql() + " " + operator + " " + right.toSql();
    }

    @Override
    public Object clone() {
        CompoundQuery copy = new CompoundQuery(dialect, null, null, null);
        copy.copyFrom(this);
        return copy;
    }

    @Override
    protected void copyFrom(FromClause source) {
        super.copyFrom(source);
        CompoundQuery s = (CompoundQuery) source;
        left = (SelectQuery) s.left.clone();
        operator = s.operator;
        right = (SelectQuery) s.right.clone();
    }
}
