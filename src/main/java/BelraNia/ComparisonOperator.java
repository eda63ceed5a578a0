package BelraNia;

/**
 * The comparison operators of SQL conditions, with the text they are written as.
 */
public enum ComparisonOperator {
    EQUAL("="), NOT_EQUAL("<>"), SMALLER("<"), SMALLER_EQUAL("<="), BIGGER(">"), BIGGER_EQUAL(">="), LIKE("LIKE"), NOT_LIKE("NOT LIKE");

    public final String symbol;

    ComparisonOperator(String symbol) {
        this.symbol = symbol;
    }

    /** Whether an ordering result (negative, zero, positive) meets this operator; LIKE ones are not orderings. */
    public boolean holds(int c) {
        switch (this) {
        case EQUAL:
            return c == 0;
        case NOT_EQUAL:
            return c != 0;
        case SMALLER:
            return c < 0;
        case SMALLER_EQUAL:
            return c <= 0;
        case BIGGER:
            return c > 0;
        default:
            return c >= 0;
        }
    }
}
