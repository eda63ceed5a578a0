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
}
