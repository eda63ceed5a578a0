package BelraNia;

/**
 * The list of stored procedures of a metadata listing: PrimaryKeyInfo items, filtered by
 * CatalogName, SchemaName or ProcedureName.
 */
public class ProcedureList extends MetadataItemList<PrimaryKeyInfo> {

  public ProcedureList() {
    this(null);
  }

  public ProcedureList(PrimaryKeyInfo[] procedures) {
    super(procedures == null ? new PrimaryKeyInfo[0] : procedures, "ProcedureName");
  }

  public PrimaryKeyInfo[] toArray() {
    return items.toArray(new PrimaryKeyInfo[items.size()]);
  }
}
