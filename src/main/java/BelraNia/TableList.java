package BelraNia;

/**
 * The list of tables and views of a metadata listing: ProcedureInfo items, filtered by
 * CatalogName, SchemaName or TableName.
 */
public class TableList extends MetadataItemList<ProcedureInfo> {

  public TableList() {
    this(null);
  }

  public TableList(ProcedureInfo[] tables) {
    super(tables == null ? new ProcedureInfo[0] : tables, "TableName");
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
}
