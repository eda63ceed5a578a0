package BelraNia;

/**
 * ALTER TABLE ... ALTER COLUMN: each column takes the data type, size and scale given.
 */
class ModifyColumnClause extends AlterAction {
    public ModifyColumnClause(ColumnList2<ColumnDefinition> columns) {
        super(AlterActionType.ALTER_COLUMN, columns, false, false, false);
    }
}
