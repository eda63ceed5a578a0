package BelraNia;

/**
 * A table the INFORMATION_SCHEMA of the remoting server describes: its catalog, schema and name,
 * its type (TABLE or VIEW), its columns and its index columns.
 */
class TableDefinition {
  private final String catalog;
  private final String schema;
  private final String name;
  private final String type;
  private final TableInfo[] columns;
  private final ForeignKeyInfo[] indexes;

  public TableDefinition(String catalog, String schema, String name, String type, TableInfo[] columns,
      ForeignKeyInfo[] indexes) {
    this.catalog = catalog;
    this.schema = schema;
    this.name = name;
    this.type = type;
    this.columns = columns == null ? new TableInfo[0] : columns;
    this.indexes = indexes == null ? new ForeignKeyInfo[0] : indexes;
  }

  public String getCatalog() {
    return catalog;
  }

  public String getSchema() {
    return schema;
  }

  public String getName() {
    return name;
  }

  public boolean isView() {
    return "VIEW".equalsIgnoreCase(type);
  }

  public TableInfo[] getColumns() {
    return columns;
  }

  public ForeignKeyInfo[] getIndexes() {
    return indexes;
  }
}
