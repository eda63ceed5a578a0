package BelraNia;

/**
 * A subquery in an expression: operand [NOT] IN (SELECT ...), or a scalar (SELECT ...) with no
 * operand.
 */
public class SubqueryClause extends Condition {
    private final Session operand;
    private final SelectQuery subquery;
    private final boolean not;

    public SubqueryClause(Session operand, SelectQuery subquery, boolean not) {
        this.operand = operand;
        this.subquery = subquery;
        this.not = not;
    }

    public Session getOperand() {
        return operand;
    }

    public SelectQuery getSubquery() {
        return subquery;
    }

    public boolean isNot() {
        return not;
    }

    @Override
    protected Session[] getParts() {
        return new Session[] { operand };
    }

    @Override
    public boolean isConstant() {
        return false;
    }

    @Override
    public String toSql() {
        String sub = "(" + subquery.toSql() + ")";
        return operand == null ? sub : operand.toSql() + (not ? " NOT IN " : " IN ") + sub;
    }
}
