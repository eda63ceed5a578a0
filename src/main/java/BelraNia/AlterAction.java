package BelraNia;

/**
 * One action of an ALTER TABLE statement: its kind, the columns it defines, and three flags
 * kept in the order the subclass gives them.
 */
public abstract class AlterAction {
    private final AlterActionType type;
    private final ColumnList2<ColumnDefinition> columns;
    private final boolean[] flags;

    protected AlterAction(AlterActionType type, ColumnList2<ColumnDefinition> columns, boolean flag1, boolean flag2, boolean flag3) {
        this.type = type;
        this.columns = columns;
        this.flags = new boolean[] { flag1, flag2, flag3 };
    }

    public AlterActionType getType() {
        return type;
    }

    public ColumnList2<ColumnDefinition> getColumns() {
        return columns;
    }
}
