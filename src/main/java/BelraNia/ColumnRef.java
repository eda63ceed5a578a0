package BelraNia;

/**
 * A named column of a statement: a column of a table, or a select item under its alias.
 */
public class ColumnRef extends Session {
    protected String name;
    protected String alias;
    protected TableReference tableRef;

    public ColumnRef(String name) {
        this(null, name);
    }

    public ColumnRef(TableReference tableRef, String name) {
        this.tableRef = tableRef;
        this.name = name;
    }

    protected ColumnSchema schema;

    /** Sets the schema (name, type, size) of the result column this column is read from. */
    public void setSchema(ColumnSchema schema) {
        this.schema = schema;
    }

    public String getName() {
        return name;
    }

    public String getColumnName() {
        return name;
    }

    /** The alias, or the name when the column has none. */
    public String getAlias() {
        return alias != null ? alias : name;
    }

    public boolean hasAlias() {
        return alias != null;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    /** The table (or table alias) the column is qualified with, or null. */
    public TableReference getTable() {
        return tableRef;
    }

    /** The name of the table the column is qualified with, or null. */
    public String getTableName() {
        return getQualifier();
    }

    /** The function name for a function call; null for anything else. */
    public String getFunctionName() {
        return null;
    }

    /** The expression the column stands for: the column itself unless it is a select expression. */
    public Session getExpression() {
        return this;
    }

    public String getQualifier() {
        return tableRef == null ? null : tableRef.getName();
    }

    @Override
    public void accept(NodeVisitor visitor) throws JsonException {
        visitor.visitExpression(this);
    }

    @Override
    public String toSql() {
        String s = (tableRef == null ? "" : tableRef.toSql() + ".") + quoteName(name);
        return alias == null ? s : s + " AS " + quoteName(alias);
    }
}
