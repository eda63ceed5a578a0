package BelraNia;

/**
 * One column of an index of a table: catalog, schema, table, index name, column name, whether the
 * index is the primary key and whether it is unique, the index type, sort order ("A", "D"),
 * ordinal position of the column within the index, and the filter condition.
 */
public class ForeignKeyInfo {
  private final String catalog;
  private final String schema;
  private final String tableName;
  private final String indexName;
  private final String columnName;
  private final boolean primaryKey;
  private final boolean unique;
  private final int indexType;
  private final String sortOrder;
  private final int ordinal;
  private final String filter;

  public ForeignKeyInfo(String catalog, String schema, String tableName, String indexName, String columnName,
      boolean primaryKey, boolean unique, int indexType, String sortOrder, int ordinal, String filter) {
    this.catalog = catalog;
    this.schema = schema;
    this.tableName = tableName;
    this.indexName = indexName;
    this.columnName = columnName;
    this.primaryKey = primaryKey;
    this.unique = unique;
    this.indexType = indexType;
    this.sortOrder = sortOrder;
    this.ordinal = ordinal;
    this.filter = filter;
  }

  /** A copy of the record with the values given; the filter is kept. */
  public static ForeignKeyInfo copyWith(ForeignKeyInfo source, String catalog, String schema, String tableName,
      String indexName, String columnName, boolean unique, boolean primaryKey, int indexType, String sortOrder,
      int ordinal) {
    return new ForeignKeyInfo(catalog, schema, tableName, indexName, columnName, primaryKey, unique, indexType,
        sortOrder, ordinal, source.filter);
  }

  public String getCatalog() {
    return this.catalog;
  }

  public String getSchema() {
    return this.schema;
  }

  public String getTableName() {
    return this.tableName;
  }

  public String getIndexName() {
    return this.indexName;
  }

  public String getColumnName() {
    return this.columnName;
  }

  public boolean isPrimaryKey() {
    return this.primaryKey;
  }

  public boolean isUnique() {
    return this.unique;
  }

  public int getIndexType() {
    return this.indexType;
  }

  public String getSortOrder() {
    return this.sortOrder;
  }

  /** The sort order, or the default when none is set. */
  public String getSortOrderOrDefault(String def) {
    return JsonUtil.isNullOrEmpty(this.sortOrder) ? def : this.sortOrder;
  }

  public int getOrdinal() {
    return this.ordinal;
  }

  /** isPrimaryKey under the name index readers use. */
  public boolean isPrimary() {
    return isPrimaryKey();
  }

  /** getIndexType under the name index readers use. */
  public int getType() {
    return getIndexType();
  }

  /** getOrdinal under the name index readers use. */
  public int getOrdinalPosition() {
    return getOrdinal();
  }
}
