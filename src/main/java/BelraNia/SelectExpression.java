package BelraNia;

/**
 * A select item that is an expression other than a column or function; its name is its alias or,
 * without one, its SQL text.
 */
public class SelectExpression extends ColumnRef {
    private final Session expression;

    public SelectExpression(Session expression, String alias) {
        super(alias != null ? alias : expression.toSql());
        this.expression = expression;
        this.alias = alias;
    }

    @Override
    public Session getExpression() {
        return expression;
    }

    @Override
    public ScalarValue getValue() {
        return expression.getValue();
    }

    @Override
    public boolean isConstant() {
        return expression.isConstant();
    }

    @Override
    public void accept(NodeVisitor visitor) throws JsonException {
        expression.accept(visitor);
    }

    @Override
    public String toSql() {
        return alias == null ? expression.toSql() : expression.toSql() + " AS " + quoteName(alias);
    }
}
