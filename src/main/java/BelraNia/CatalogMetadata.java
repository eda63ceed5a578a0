package BelraNia;

/**
 * The metadata a virtual catalog table lists: the schemas of a catalog, and the tables and the
 * views of a schema (a null catalog means the default one).
 */
interface CatalogMetadata {
  ColumnInfo[] getSchemas(String catalog) throws Exception;

  ProcedureInfo[] getTables(String catalog, String schema) throws Exception;

  ProcedureInfo[] getViews(String catalog, String schema) throws Exception;
}
