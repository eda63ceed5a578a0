package BelraNia;

/**
 * The kinds of action of an ALTER TABLE statement.
 */
public enum AlterActionType {
    ADD_COLUMN, DROP_COLUMN, ALTER_COLUMN, RENAME_COLUMN
}
