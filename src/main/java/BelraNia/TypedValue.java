package BelraNia;

/**
 * A literal value of a statement, or a parameter (? or @name) whose value comes with the
 * statement's parameters.
 */
public class TypedValue extends Session {
    private final DataType dataType;
    private final Object value;
    private final String name;

    public TypedValue(DataType dataType, Object value) {
        this.dataType = dataType;
        this.value = value;
        this.name = null;
    }

    /** A parameter by its name as written, ? or @name. */
    public TypedValue(String parameterName) {
        this.dataType = DataType.PARAMETER;
        this.value = null;
        this.name = parameterName;
    }

    /** A parameter by its name with the value bound to it. */
    public TypedValue(String parameterName, Object value) {
        this.dataType = DataType.PARAMETER;
        this.value = value;
        this.name = parameterName;
    }

    public boolean isParameter() {
        return name != null;
    }

    /** The parameter name, or null for a literal. */
    public String getName() {
        return name;
    }

    public DataType getDataType() {
        return dataType;
    }

    /** The java.sql.Types code of the value. */
    public int getType() {
        switch (dataType) {
        case STRING:
            return 12;
        case NUMBER:
            if (value instanceof Integer) {
                return 4;
            }
            if (value instanceof Long) {
                return -5;
            }
            if (value instanceof Double || value instanceof Float) {
                return 8;
            }
            return 3;
        case BOOLEAN:
            return 16;
        case DATETIME:
            return 93;
        case BINARY:
            return -3;
        case NULL:
            return 0;
        default:
            return 1111;
        }
    }

    public String getString() {
        return value == null ? null : getValue().format((String) null);
    }

    @Override
    public ScalarValue getValue() {
        if (isParameter()) {
            return value == null ? TriState.UNKNOWN : new ScalarValue(value, null);
        }
        return value == null ? ScalarValue.NULL_VALUE : new ScalarValue(value, null);
    }

    @Override
    public boolean isConstant() {
        return !isParameter();
    }

    @Override
    public String toSql() {
        if (isParameter()) {
            return name;
        }
        if (value == null) {
            return "NULL";
        }
        switch (dataType) {
        case NUMBER:
            return value instanceof java.math.BigDecimal ? ((java.math.BigDecimal) value).toPlainString() : value.toString();
        case BOOLEAN:
            return ((Boolean) value).booleanValue() ? "TRUE" : "FALSE";
        default:
            return "'" + getString().replace("'", "''") + "'";
        }
    }
}
