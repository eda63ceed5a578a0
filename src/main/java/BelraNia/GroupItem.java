package BelraNia;

/**
 * One GROUP BY item.
 */
public class GroupItem {
    private final Session expression;

    public GroupItem(Session expression) {
        this.expression = expression;
    }

    public Session getExpression() {
        return expression;
    }

    public String toSql() {
        return expression.toSql();
    }
}
