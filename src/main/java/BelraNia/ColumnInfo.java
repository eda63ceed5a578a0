package BelraNia;

/**
 * A schema record: the catalog and the schema a listing of metadata belongs to, with an optional
 * description. The schema name is the entry's name and value; the catalog is its catalog name.
 */
public class ColumnInfo {
  private final String catalog;
  private final String schema;
  private final String description;

  public ColumnInfo(String catalog, String schema, String description) {
    this.catalog = catalog;
    this.schema = schema;
    this.description = description;
  }

  /** A copy of the record with the catalog and schema given. */
  public static ColumnInfo withCatalog(ColumnInfo source, String catalog, String schema) {
    return new ColumnInfo(catalog, schema, source.description);
  }

  public String getCatalog() {
    return this.catalog;
  }

  public String getSchema() {
    return this.schema;
  }

  public String getDescription() {
    return this.description;
  }

  public String getName() {
    return this.schema;
  }

  public String getValue() {
    return this.schema;
  }

  public String getCatalogName() {
    return this.catalog;
  }
}
