package BelraNia;

/**
 * Base of the parsed statements and their clauses: the dialect they were read in, a name, the
 * table they work on and the parameters they take.
 */
public abstract class FromClause implements Cloneable {
    protected SqlDialect dialect;
    protected String name;
    protected TableReference table;
    protected ColumnList2<TypedValue> parameters = new ColumnList2<TypedValue>();

    public FromClause(SqlDialect dialect) {
        this.dialect = dialect;
    }

    public SqlDialect getDialect() {
        return dialect;
    }

    protected ResultMetadata metadata;

    /** The metadata of the statement's result as its source reported it (set on the statement a cache table is filled from). */
    public void setMetadata(ResultMetadata metadata) {
        this.metadata = metadata;
    }

    public ResultMetadata getMetadata() {
        return metadata;
    }

    public String getName() {
        return name;
    }

    public TableReference getTable() {
        return table;
    }

    public ColumnList2<TypedValue> getParameters() {
        return parameters;
    }

    /** The columns of the statement's result; none unless a query says otherwise. */
    public ColumnList2<ColumnRef> getColumns() {
        return new ColumnList2<ColumnRef>();
    }

    /** The columns the statement reads: those of its result. */
    public ColumnList2<ColumnRef> getSource() {
        return getColumns();
    }

    /** The name of the table the statement works on, or "" when it has none. */
    public String getTableName() {
        return table == null || table.getName() == null ? "" : table.getName();
    }

    /** The tables joined to the statement's table, in order. */
    public ColumnList2<TableReference> getJoins() {
        ColumnList2<TableReference> joins = new ColumnList2<TableReference>();
        for (TableReference t = table == null ? null : table.getJoinTable(); t != null; t = t.getJoinTable()) {
            joins.add(t);
        }
        return joins;
    }

    /** The name of the table an alias stands for; a name that is no alias is returned as it is. */
    public String resolveTableName(String alias) {
        for (TableReference t = table; t != null; t = t.getJoinTable()) {
            if (alias != null && alias.equalsIgnoreCase(t.getAlias()) && t.getName() != null) {
                return t.getName();
            }
        }
        return alias;
    }

    /**
     * Shows the statement to a visitor: its table, then the statement itself.
     */
    public void accept(NodeVisitor visitor) throws Exception {
        if (table != null) {
            visitor.visitTable(table);
        }
        visitor.visitColumn(this);
    }

    public void validate(NodeVisitor visitor) throws Exception {
        accept(visitor);
    }

    /** The SQL text of the statement. */
    public String toSql() {
        return name == null ? "" : name;
    }

    @Override
    public abstract Object clone();

    protected void copyFrom(FromClause source) {
        dialect = source.dialect;
        name = source.name;
        table = source.table == null ? null : (TableReference) source.table.clone();
        parameters = new ColumnList2<TypedValue>(source.parameters);
    }

    @Override
    public String toString() {
        return toSql();
    }
}
