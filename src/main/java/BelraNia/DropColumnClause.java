package BelraNia;

/**
 * ALTER TABLE ... DROP COLUMN for each of the columns.
 */
class DropColumnClause extends AlterAction {
    public DropColumnClause(ColumnList2<ColumnDefinition> columns, boolean ifExists) {
        super(AlterActionType.DROP_COLUMN, columns, ifExists, false, false);
    }
}
