package BelraNia;

/**
 * A value computed from a SQL expression: the value itself and the text it is shown as.
 */
public class ScalarValue implements DataValue {
    /** The SQL NULL. */
    public static final ScalarValue NULL_VALUE = new ScalarValue(null, "NULL");

    private final Object value;
    private final String text;

    public ScalarValue(Object value, String text) {
        this.value = value;
        this.text = text != null ? text : value == null ? null : value instanceof DateTime ? ((DateTime) value).format("yyyy-MM-dd'T'HH:mm:ss") : String.valueOf(value);
    }

    public Object getValue() {
        return value;
    }

    public DataType getType() {
        return DataType.of(value);
    }

    /**
     * The text of the value; a date is written in the given format, or ISO form when the format
     * is null.
     */
    public String format(String format) {
        if (value instanceof DateTime) {
            return ((DateTime) value).format(format == null ? "yyyy-MM-dd'T'HH:mm:ss" : format);
        }
        if (value instanceof java.util.Date) {
            return new DateTime((java.util.Date) value).format(format == null ? "yyyy-MM-dd'T'HH:mm:ss" : format);
        }
        return value == null ? null : text;
    }

    @Override
    public DataValue copy() throws Exception {
        return new ScalarValue(value, text);
    }

    @Override
    public String toString() {
        return text;
    }

    /**
     * Equal to another value holding an equal value, or to a plain Java value equal to the one
     * held; numbers compare by their numeric value.
     */
    @Override
    public boolean equals(Object o) {
        Object other = o instanceof ScalarValue ? ((ScalarValue) o).value : o;
        if (value == null || other == null) {
            return value == null && other == null && (o == null || o instanceof ScalarValue);
        }
        if (value instanceof Number && other instanceof Number) {
            if (isNonFinite(value) || isNonFinite(other)) {
                return isNonFinite(value) && isNonFinite(other)
                        && Double.compare(((Number) value).doubleValue(), ((Number) other).doubleValue()) == 0;
            }
            return new java.math.BigDecimal(value.toString()).compareTo(new java.math.BigDecimal(other.toString())) == 0;
        }
        return value.equals(other);
    }

    private static boolean isNonFinite(Object n) {
        return (n instanceof Double || n instanceof Float) && !Double.isFinite(((Number) n).doubleValue());
    }

    @Override
    public int hashCode() {
        return value == null ? 0 : value instanceof Number ? Double.valueOf(((Number) value).doubleValue()).hashCode() : value.hashCode();
    }
}
