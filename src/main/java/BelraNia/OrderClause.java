package BelraNia;

/**
 * One ORDER BY item: an expression and its direction.
 */
public class OrderClause {
    private final Session expression;
    private final boolean descending;

    public OrderClause(Session expression, boolean descending) {
        this.expression = expression;
        this.descending = descending;
    }

    public Session getExpression() {
        return expression;
    }

    public boolean isDescending() {
        return descending;
    }

    public String toSql() {
        return expression.toSql() + (descending ? " DESC" : " ASC");
    }
}
