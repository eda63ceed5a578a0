package BelraNia;

/**
 * CAST(expression AS type).
 */
public class CastExpression extends Session {
    private final Session expression;
    private final String typeName;

    public CastExpression(Session expression, String typeName) {
        this.expression = expression;
        this.typeName = typeName;
    }

    public Session getExpression() {
        return expression;
    }

    public String getTypeName() {
        return typeName;
    }

    @Override
    public void accept(NodeVisitor visitor) throws JsonException {
        expression.accept(visitor);
    }

    @Override
    public String toSql() {
        return "CAST(" + expression.toSql() + " AS " + typeName + ")";
    }
}
