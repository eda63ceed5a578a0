package BelraNia;

/**
 * The punctuation symbols of the SQL grammar.
 */
public enum Punctuation {
    OPEN_PAREN("("), CLOSE_PAREN(")");

    public final String symbol;

    Punctuation(String symbol) {
        this.symbol = symbol;
    }
}
