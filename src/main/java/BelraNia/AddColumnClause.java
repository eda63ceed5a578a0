package BelraNia;

/**
 * ALTER TABLE ... ADD COLUMN for each of the columns.
 */
class AddColumnClause extends AlterAction {
    public AddColumnClause(ColumnList2<ColumnDefinition> columns, boolean ifNotExists, boolean first) {
        super(AlterActionType.ADD_COLUMN, columns, ifNotExists, first, false);
    }
}
