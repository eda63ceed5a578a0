package BelraNia;

/**
 * The list of tables and views of a metadata listing: ProcedureInfo items keyed by name without
 * regard to case, filtered by CatalogName, SchemaName or TableName (the restriction code 1001
 * drops hidden items), sorted by catalog, schema and name.
 */
public class TableList extends ColumnCollection<ProcedureInfo> {

  public TableList() {
    super(new ProcedureInfo[0]);
  }

  public TableList(ProcedureInfo[] tables) {
    super(tables == null ? new ProcedureInfo[0] : tables);
  }

  public String getCatalog(int index) throws JsonException {
    return get(index).getCatalog();
  }

  public String getSchema(int index) throws JsonException {
    return get(index).getSchema();
  }

  public String getName(int index) throws JsonException {
    return get(index).getName();
  }

  /** True when a table of the name is listed (name compared without regard to case). */
  public boolean contains(String name) {
    return containsName(name);
  }

  /** The position of the table of that catalog, schema and name (without regard to case), or -1. */
  public int indexOf(String catalog, String schema, String name) {
    for (int i = 0; i < items.size(); i++) {
      ProcedureInfo t = items.get(i);
      if (JsonUtil.equalsIgnoreCase(t.getCatalog(), catalog) && JsonUtil.equalsIgnoreCase(t.getSchema(), schema)
          && JsonUtil.equalsIgnoreCase(t.getName(), name)) {
        return i;
      }
    }
    return -1;
  }

  public ProcedureInfo[] toArray() {
    return items.toArray(new ProcedureInfo[items.size()]);
  }

  @Override
  public int compare(ProcedureInfo t1, ProcedureInfo t2) {
    int retVal = compareIgnoreCase(t1.getCatalog(), t2.getCatalog());
    if (retVal == 0) {
      retVal = compareIgnoreCase(t1.getSchema(), t2.getSchema());
    }
    if (retVal == 0) {
      retVal = compareIgnoreCase(t1.getName(), t2.getName());
    }
    return retVal;
  }

  @Override
  protected String getKey(ProcedureInfo table) {
    return table.getName();
  }

  @Override
  protected String getExtraValue(ProcedureInfo table, String attributeName) {
    if (JsonUtil.equalsIgnoreCase("CatalogName", attributeName)) {
      return table.getCatalog();
    }
    if (JsonUtil.equalsIgnoreCase("SchemaName", attributeName)) {
      return table.getSchema();
    }
    if (JsonUtil.equalsIgnoreCase("TableName", attributeName)) {
      return table.getName();
    }
    return table.getAttribute(attributeName);
  }

  @Override
  protected boolean matches(ProcedureInfo table, int filterType, String expression, String columnName) {
    if (filterType == MetadataFilters.NOT_HIDDEN) {
      return !table.isHidden();
    }
    return super.matches(table, filterType, expression, columnName);
  }
}
