package BelraNia;

/**
 * A SQL text that does not parse: the message, the position in the text where parsing stopped
 * and the text itself.
 */
public class QueryParseException extends JsonException {
    private final int position;
    private final String text;

    public QueryParseException(String message, int position, String text) {
        super("SqlParser", message);
        this.position = position;
        this.text = text;
    }

    public int getPosition() {
        return position;
    }

    public String getText() {
        return text;
    }
}
