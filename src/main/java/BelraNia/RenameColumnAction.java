package BelraNia;

/**
 * Renames a single column from a source column reference to a target one.
 * 
 */
public final class RenameColumnAction extends AlterAction {

	private final ColumnRef source;
	private final ColumnRef target;

	public RenameColumnAction(ColumnRef source, ColumnRef target) {
		super(AlterActionType.RENAME_COLUMN, new ColumnList2<ColumnDefinition>(), false, false, false);
		this.source = source;
		this.target = target;
	}
	
	public ColumnRef getSource() {
		return source;
	}
	
	public ColumnRef getTarget() {
		return target;
	}
	


}
