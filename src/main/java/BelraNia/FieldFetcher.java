package BelraNia;

/**
 * COM_FIELD_LIST: the columns of one table (setTable) of the session's database (setCatalog names
 * it, setSchema is it opened).
 */
class FieldFetcher {
  private final ClientSession session;
  private String catalog;
  private String table;
  private RemoteDatabase schema;

  public FieldFetcher(ClientSession session) {
    this.session = session;
  }

  public void setCatalog(String catalog) {
    this.catalog = catalog;
  }

  public void setTable(String table) {
    this.table = table;
  }

  public void setSchema(RemoteDatabase schema) {
    this.schema = schema;
  }

  /** The columns (TableInfo[]); throws when the table is not in the database. */
  public Object fetch() throws Exception {
    return schema.getColumns(table);
  }
}
