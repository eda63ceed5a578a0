package BelraNia;

/**
 * CREATE TABLE [IF NOT EXISTS] table (column definitions [, PRIMARY KEY (columns)]).
 */
public class CreateTableCommand extends FromClause {
    private ColumnList2<ColumnDefinition> columns = new ColumnList2<ColumnDefinition>();
    private boolean ifNotExists;

    public CreateTableCommand(SqlDialect dialect) {
        super(dialect);
    }

    public void setTable(TableReference table) {
        this.table = table;
    }

    public ColumnList2<ColumnDefinition> getColumnDefinitions() {
        return columns;
    }

    public void setColumns(ColumnList2<ColumnDefinition> columns) {
        this.columns = columns;
    }

    void setIfNotExists(boolean ifNotExists) {
        this.ifNotExists = ifNotExists;
    }

    @Override
    public String toSql() {
        StringBuilder sb = new StringBuilder("CREATE TABLE ");
        if (ifNotExists) {
            sb.append("IF NOT EXISTS ");
        }
        sb.append(table.toSql()).append(" (");
        for (int i = 0; i < columns.size(); i++) {
            ColumnDefinition c = columns.get(i);
            sb.append(i > 0 ? ", " : "").append(Session.quoteName(c.name)).append(' ').append(c.dataType);
            if (c.size != null) {
                sb.append('(').append(c.size).append(c.scale == null ? "" : "," + c.scale).append(')');
            }
            if (!c.nullable) {
                sb.append(" NOT NULL");
            }
            if (c.primaryKey) {
                sb.append(" PRIMARY KEY");
            }
            if (c.unique) {
                sb.append(" UNIQUE");
            }
        }
        return sb.append(')').toString();
    }

    @Override
    public Object clone() {
        CreateTableCommand copy = new CreateTableCommand(dialect);
        copy.copyFrom(this);
        return copy;
    }

    @Override
    protected void copyFrom(FromClause source) {
        super.copyFrom(source);
        CreateTableCommand s = (CreateTableCommand) source;
        columns = new ColumnList2<ColumnDefinition>(s.columns);
        ifNotExists = s.ifNotExists;
    }
}
