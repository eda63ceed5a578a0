package BelraNia;

/**
 * left AND right, left OR right, or NOT left (right is null).
 */
public class LogicalExpression extends BinaryCondition<LogicalOperator> {

    public LogicalExpression(Session left, LogicalOperator operator, Session right) {
        super(left, operator, right);
    }

    @Override
    public ScalarValue getValue() {
        ScalarValue a = left.getValue();
        switch (operator) {
        case And:
            return TriState.and(a, right.getValue());
        case Or:
            return TriState.or(a, right.getValue());
        default:
            return a.equals(TriState.TRUE) ? TriState.FALSE : a.equals(TriState.FALSE) ? TriState.TRUE : TriState.UNKNOWN;
        }
    }

    @Override
    public String toSql() {
        if (operator == LogicalOperator.Not) {
            return "NOT (" + left.toSql() + ")";
        }
        return "(" + left.toSql() + ") " + operator.name().toUpperCase() + " (" + right.toSql() + ")";
    }
}
