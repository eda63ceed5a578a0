package BelraNia;

/**
 * ALTER TABLE table action [, action ...].
 */
public class AlterTableCommand extends FromClause {
    private ColumnList2<AlterAction> clauses = new ColumnList2<AlterAction>();

    public AlterTableCommand(SqlDialect dialect) {
        super(dialect);
    }

    public void setTable(TableReference table) {
        this.table = table;
    }

    public void addClause(AlterAction clause) {
        clauses.add(clause);
    }

    public ColumnList2<AlterAction> getClauses() {
        return clauses;
    }

    @Override
    public String toSql() {
        StringBuilder sb = new StringBuilder("ALTER TABLE ").append(table.toSql());
        for (int i = 0; i < clauses.size(); i++) {
            AlterAction a = clauses.get(i);
            sb.append(i > 0 ? ", " : " ");
            if (a instanceof RenameColumnAction) {
                RenameColumnAction r = (RenameColumnAction) a;
                sb.append("RENAME COLUMN ").append(r.getSource().toSql()).append(" TO ").append(r.getTarget().toSql());
            } else for (int j = 0; j < a.getColumns().size(); j++) {
                ColumnDefinition c = a.getColumns().get(j);
                sb.append(j > 0 ? ", " : "").append(a.getType().name().replace('_', ' ')).append(' ').append(Session.quoteName(c.name));
                if (c.dataType != null) {
                    sb.append(' ').append(c.dataType);
                }
            }
        }
        return sb.toString();
    }

    @Override
    public Object clone() {
        AlterTableCommand copy = new AlterTableCommand(dialect);
        copy.copyFrom(this);
        return copy;
    }

    @Override
    protected void copyFrom(FromClause source) {
        super.copyFrom(source);
        clauses = new ColumnList2<AlterAction>(((AlterTableCommand) source).clauses);
    }
}
