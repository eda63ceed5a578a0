package BelraNia;

/**
 * A value of a column type (a java.sql.Types code) with the format its dates are written in.
 */
public class FormattedValue {
    private final int dataType;
    private final Object value;
    private final String format;

    public FormattedValue(int dataType, Object value, String format) {
        this.dataType = dataType;
        this.value = value;
        this.format = format;
    }

    public int getDataType() {
        return dataType;
    }

    public Object getValue() {
        return value;
    }

    public String getFormat() {
        return format;
    }

    /** The value as text; dates are written in the format. */
    @Override
    public String toString() {
        if (value instanceof DateTime) {
            return ((DateTime) value).format(format);
        }
        if (value instanceof java.util.Date) {
            return new DateTime((java.util.Date) value).format(format);
        }
        return value == null ? null : String.valueOf(value);
    }
}
