package BelraNia;

/**
 * The index columns of a metadata listing: ForeignKeyInfo items keyed by index name without regard
 * to case, filtered by CatalogName, SchemaName or TableName, sorted by catalog, schema, table,
 * index name and ordinal.
 */
public class IndexList extends ColumnCollection<ForeignKeyInfo> {

  public IndexList() {
    super(new ForeignKeyInfo[0]);
  }

  public IndexList(ForeignKeyInfo[] indexes) {
    super(indexes == null ? new ForeignKeyInfo[0] : indexes);
  }

  /** The position of the index column of that table and column name (without regard to case), or -1. */
  public int indexOf(String catalog, String schema, String table, String column) {
    for (int i = 0; i < items.size(); i++) {
      ForeignKeyInfo fi = items.get(i);
      if (JsonUtil.equalsIgnoreCase(fi.getCatalog(), catalog) && JsonUtil.equalsIgnoreCase(fi.getSchema(), schema)
          && JsonUtil.equalsIgnoreCase(fi.getTableName(), table) && JsonUtil.equalsIgnoreCase(fi.getColumnName(), column)) {
        return i;
      }
    }
    return -1;
  }

  public ForeignKeyInfo[] toArray() {
    return items.toArray(new ForeignKeyInfo[items.size()]);
  }

  @Override
  public int compare(ForeignKeyInfo i1, ForeignKeyInfo i2) {
    int retVal = compareIgnoreCase(i1.getCatalog(), i2.getCatalog());
    if (retVal == 0) {
      retVal = compareIgnoreCase(i1.getSchema(), i2.getSchema());
    }
    if (retVal == 0) {
      retVal = compareIgnoreCase(i1.getTableName(), i2.getTableName());
    }
    if (retVal == 0) {
      retVal = compareIgnoreCase(i1.getIndexName(), i2.getIndexName());
    }
    if (retVal == 0) {
      retVal = Integer.compare(i1.getOrdinal(), i2.getOrdinal());
    }
    return retVal;
  }

  @Override
  protected String getKey(ForeignKeyInfo index) {
    return index.getIndexName();
  }

  @Override
  protected String getExtraValue(ForeignKeyInfo index, String attributeName) {
    if (JsonUtil.equalsIgnoreCase("CatalogName", attributeName)) {
      return index.getCatalog();
    }
    if (JsonUtil.equalsIgnoreCase("SchemaName", attributeName)) {
      return index.getSchema();
    }
    if (JsonUtil.equalsIgnoreCase("TableName", attributeName)) {
      return index.getTableName();
    }
    if (JsonUtil.equalsIgnoreCase("ColumnName", attributeName)) {
      return index.getColumnName();
    }
    return null;
  }
}
