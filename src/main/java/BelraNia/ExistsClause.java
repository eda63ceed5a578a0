package BelraNia;

/**
 * EXISTS (SELECT ...).
 */
public class ExistsClause extends Condition {
    private final SelectQuery subquery;

    public ExistsClause(SelectQuery subquery) {
        this.subquery = subquery;
    }

    public SelectQuery getSubquery() {
        return subquery;
    }

    @Override
    protected Session[] getParts() {
        return new Session[0];
    }

    @Override
    public boolean isConstant() {
        return false;
    }

    @Override
    public String toSql() {
        return "EXISTS (" + subquery.toSql() + ")";
    }
}
