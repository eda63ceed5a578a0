package BelraNia;

/**
 * A column whose value is a parameter, e.g. the select item @id AS Id; its column name is the
 * alias, or the parameter name without one.
 */
public class ParamColumnRef extends ColumnRef {
    private final int dataType;
    private final TypedValue parameter;

    public ParamColumnRef(int dataType, TypedValue parameter) {
        super(parameter.getName());
        this.dataType = dataType;
        this.parameter = parameter;
    }

    /** The java.sql.Types code of the column, 0 when not known. */
    public int getDataType() {
        return dataType;
    }

    public TypedValue getParameter() {
        return parameter;
    }

    @Override
    public String getColumnName() {
        return getAlias();
    }

    @Override
    public Session getExpression() {
        return parameter;
    }

    @Override
    public String toSql() {
        return alias == null ? parameter.toSql() : parameter.toSql() + " AS " + quoteName(alias);
    }
}
