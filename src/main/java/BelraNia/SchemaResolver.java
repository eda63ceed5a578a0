package BelraNia;

/**
 * Describes class that is able to resolve given object names into table
 * or view schemas.
 */
public interface SchemaResolver {
    /**
     * Resolves a table schema.
     *
     * @param name table identifier
     * @return table schema
     */
    public TableSchema resolveTable(String name);

    /**
     * Resolves a view schema.
     *
     * @param name view identifier
     * @return view schema
     */
    public ViewSchema resolveView(String name);
}
