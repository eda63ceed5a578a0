package BelraNia;

/**
 * The name of an INFORMATION_SCHEMA table and the catalog and schema it was qualified with.
 */
class TableIdentifier {
  private final String name;
  private String catalog;
  private String schema;

  public TableIdentifier(String name) {
    this.name = name;
  }

  /** The catalog and schema the table reference the query named was qualified with. */
  public void setQualifiers(String catalog, String schema) {
    this.catalog = catalog;
    this.schema = schema;
  }

  public String getName() {
    return name;
  }

  public String getCatalog() {
    return catalog;
  }

  public String getSchema() {
    return schema;
  }
}
