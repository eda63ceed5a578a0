package BelraNia;

/**
 * The column list of a table (or of a query): TableInfo items looked up by column name without
 * regard to case, filtered by CatalogName, SchemaName, TableName or ColumnName, and sorted by
 * catalog, schema, table and ordinal. Callers that use another name for a member are pointed here:
 * getColumnCount, getCount -> size; getName(i) -> getColumnName(i); getAttribute(i, a) ->
 * getColumnAttribute(i, a); findColumn -> indexOf; hasColumn -> containsName; applyFilters ->
 * filter; getColumns -> toArray.
 */
public class ContinuationToken
  extends ColumnCollection<TableInfo>
{
  public ContinuationToken(TableInfo[] columns)
  {
    super(columns);
  }

  public ContinuationToken()
  {
    super(new TableInfo[0]);
  }

  /** The column of the name; a missing name fails with "The key [name] does not exist.". */
  public TableInfo getColumn(String name)
    throws JsonException
  {
    return getByName(name);
  }

  public String getColumnName(int index)
    throws JsonException
  {
    return get(index).getColumnName();
  }

  /** The attribute of the column at the index, or null. */
  public String getColumnAttribute(int index, String attribute)
    throws JsonException
  {
    return get(index).getAttribute(attribute);
  }

  public boolean isReadOnly(String name)
    throws JsonException
  {
    return getByName(name).isReadOnly();
  }

  /**
   * The position of the first column of the name that belongs to the table (any table when the
   * table is null), names compared without regard to case; -1 when there is none.
   */
  public int indexOf(String name, String table)
  {
    for (int i = 0; i < items.size(); i++)
    {
      TableInfo column = items.get(i);
      if (JsonUtil.equalsIgnoreCase(column.getColumnName(), name)
          && (table == null || JsonUtil.equalsIgnoreCase(column.getTableName(), table)))
      {
        return i;
      }
    }
    return -1;
  }

  /** The column indexOf finds, or null. */
  public TableInfo find(String name, String table)
  {
    int index = indexOf(name, table);
    return index < 0 ? null : items.get(index);
  }

  public boolean contains(String name, String table)
  {
    return indexOf(name, table) >= 0;
  }

  public TableInfo[] toArray()
  {
    return items.toArray(new TableInfo[items.size()]);
  }

  @Override
  public int compare(TableInfo col1, TableInfo col2)
  {
    int retVal = compareIgnoreCase(col1.getCatalog(), col2.getCatalog());
    if (retVal == 0) {
      retVal = compareIgnoreCase(col1.getSchema(), col2.getSchema());
    }
    if (retVal == 0) {
      retVal = compareIgnoreCase(col1.getTableName(), col2.getTableName());
    }
    if (retVal == 0) {
      retVal = Integer.compare(col1.getOrdinal(), col2.getOrdinal());
    }
    return retVal;
  }

  @Override
  protected String getKey(TableInfo column)
  {
    return column.getColumnName();
  }

  @Override
  protected String getExtraValue(TableInfo column, String attributeName)
  {
    if (JsonUtil.equalsIgnoreCase("CatalogName", attributeName)) {
      return column.getCatalog();
    }
    if (JsonUtil.equalsIgnoreCase("SchemaName", attributeName)) {
      return column.getSchema();
    }
    if (JsonUtil.equalsIgnoreCase("TableName", attributeName)) {
      return column.getTableName();
    }
    if (JsonUtil.equalsIgnoreCase("ColumnName", attributeName)) {
      return column.getColumnName();
    }
    return column.getAttribute(attributeName);
  }

  /**
   * The columns as a query sees them: a pseudo column (attribute IsPseudoColumn) is left out unless
   * the PseudoColumns property names it for the table; with onlyPseudo only the pseudo columns are
   * kept.
   */
  public ContinuationToken withPseudoColumns(String table, boolean onlyPseudo, String pseudoColumnsProperty)
  {
    java.util.List named = NameUtil.getPseudoColumns(pseudoColumnsProperty, table);
    ContinuationToken result = new ContinuationToken();
    for (TableInfo col : items)
    {
      boolean isPseudo = JsonUtil.toBoolean(col.getAttribute("IsPseudoColumn"), false);
      if (onlyPseudo ? !isPseudo : isPseudo && !NameUtil.containsName(named, col.getColumnName()))
      {
        continue;
      }
      result.add(col);
    }
    return result;
  }

  /** Beside the OP_ codes: 1001 keeps the columns that are not hidden, 1002 those that are not pseudo columns. */
  @Override
  protected boolean matches(TableInfo column, int filterType, String expression, String columnName)
  {
    if (filterType == MetadataFilters.NOT_HIDDEN) {
      return !column.isHidden();
    }
    if (filterType == MetadataFilters.NOT_PSEUDO_COLUMN) {
      return !JsonUtil.toBoolean(column.getAttribute("IsPseudoColumn"), false);
    }
    return super.matches(column, filterType, expression, columnName);
  }

  /** The column at the index (get). */
  public TableInfo getColumn(int index)
    throws JsonException
  {
    return get(index);
  }

  /** The columns as an array (toArray). */
  public TableInfo[] getColumns()
  {
    return toArray();
  }
}
