package BelraNia;

/**
 * The kinds of value a SQL literal or computed value has.
 */
public enum DataType {
    NULL, STRING, NUMBER, BOOLEAN, DATETIME, BINARY, PARAMETER;

    /**
     * The kind of a Java value.
     */
    public static DataType of(Object value) {
        if (value == null) {
            return NULL;
        }
        if (value instanceof Number) {
            return NUMBER;
        }
        if (value instanceof Boolean) {
            return BOOLEAN;
        }
        if (value instanceof java.util.Date || value instanceof DateTime) {
            return DATETIME;
        }
        if (value instanceof byte[]) {
            return BINARY;
        }
        return STRING;
    }
}
