package BelraNia;

/**
 * Handler for the schema editing.
 * 
 */
abstract class SchemaEditor extends StatementHandler {
    /**
     * Simple constructor.
     * 
     * @param context
     *            context
     */
    public SchemaEditor(Object context) {
        super(context);
    }

    /**
     * Set the schema, which should be used.
     * 
     * @param name
     *            name of the schema
     */
    public abstract void setSchema(String name);

    /**
     * Add a column to the table.
     */
    public abstract void addColumn(String id, String type, String width, String name, String trim, String schema, String tablename, String show, boolean invisible);

    /**
     * Get the table for editing.
     * 
     * @param tableId
     *            Table ID.
     */
    public abstract TableDefinition getTable(String tableId);

    /**
     * Add an index to the table.
     */
    public abstract void addIndex(String id, String route, String name, String columnNames, String updateLevel, String insertLevel, int pintervalMinutes, int intervalCount);

    /**
     * Drop the table with the given name.
     * 
     * @param name
     *            name of the table to delete
     */
    public abstract void dropTable(String name);

    /**
     * Rename a table in the metadata.
     * 
     * @param name
     *            name of the table
     */
    public abstract void renameTable(String name);

    /**
     * Update the table settings.
     * 
     * @param table
     *            table to update
     */
    public abstract void updateTable(TableDefinition table, boolean dropTable, boolean truncateTable);
}
