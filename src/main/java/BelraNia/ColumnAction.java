package BelraNia;

/**
 * ALTER TABLE ... ADD, DROP or ALTER a column.
 */
public class ColumnAction extends AlterAction {
    public ColumnAction(AlterActionType type, ColumnDefinition column) {
        super(type, single(column), false, false, false);
    }

    private static ColumnList2<ColumnDefinition> single(ColumnDefinition column) {
        ColumnList2<ColumnDefinition> list = new ColumnList2<ColumnDefinition>();
        list.add(column);
        return list;
    }
}
