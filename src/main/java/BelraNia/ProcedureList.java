package BelraNia;

/**
 * The list of stored procedures of a metadata listing: PrimaryKeyInfo items keyed by name without
 * regard to case, filtered by CatalogName, SchemaName or ProcedureName (1001 drops hidden ones),
 * sorted by catalog, schema and name.
 */
public class ProcedureList extends ColumnCollection<PrimaryKeyInfo> {

  public ProcedureList() {
    super(new PrimaryKeyInfo[0]);
  }

  public ProcedureList(PrimaryKeyInfo[] procedures) {
    super(procedures == null ? new PrimaryKeyInfo[0] : procedures);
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

  public PrimaryKeyInfo[] toArray() {
    return items.toArray(new PrimaryKeyInfo[items.size()]);
  }

  @Override
  public int compare(PrimaryKeyInfo p1, PrimaryKeyInfo p2) {
    int retVal = compareIgnoreCase(p1.getCatalog(), p2.getCatalog());
    if (retVal == 0) {
      retVal = compareIgnoreCase(p1.getSchema(), p2.getSchema());
    }
    if (retVal == 0) {
      retVal = compareIgnoreCase(p1.getName(), p2.getName());
    }
    return retVal;
  }

  @Override
  protected String getKey(PrimaryKeyInfo procedure) {
    return procedure.getName();
  }

  @Override
  protected String getExtraValue(PrimaryKeyInfo procedure, String attributeName) {
    if (JsonUtil.equalsIgnoreCase("CatalogName", attributeName)) {
      return procedure.getCatalog();
    }
    if (JsonUtil.equalsIgnoreCase("SchemaName", attributeName)) {
      return procedure.getSchema();
    }
    if (JsonUtil.equalsIgnoreCase("ProcedureName", attributeName)) {
      return procedure.getName();
    }
    return procedure.getAttribute(attributeName);
  }

  @Override
  protected boolean matches(PrimaryKeyInfo procedure, int filterType, String expression, String columnName) {
    if (filterType == MetadataFilters.NOT_HIDDEN) {
      return !procedure.isHidden();
    }
    return super.matches(procedure, filterType, expression, columnName);
  }
}
