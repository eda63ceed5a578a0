package BelraNia;

/**
 * SHOW [FULL] COLUMNS FROM table [LIKE pattern]: read from INFORMATION_SCHEMA.COLUMNS for the
 * table of the statement's database, in the SHOW COLUMNS layout (Field, Type, Null, Key, Default,
 * Extra; FULL adds Collation, Privileges and Comment).
 */
class InformationSchemaQuery {
  private final ServerState server;
  private final RemoteDatabase informationSchema;
  private final int connectionNumber;
  private String databaseName;
  private RemoteDatabase database;
  private ParsedQuery statement;

  public InformationSchemaQuery(ServerState server, RemoteDatabase informationSchema, int connectionNumber) {
    this.server = server;
    this.informationSchema = informationSchema;
    this.connectionNumber = connectionNumber;
  }

  public void setDatabaseName(String databaseName) {
    this.databaseName = databaseName;
  }

  public void setDatabase(RemoteDatabase database) {
    this.database = database;
  }

  public void setStatement(ParsedQuery statement) {
    this.statement = statement;
  }

  public ClientResult build() throws Exception {
    ShowColumnsStatement show = (ShowColumnsStatement) Privilege.create(statement.getSql(), statement.getTree()).getTree();
    // the table must exist in the database, as SHOW COLUMNS of a missing table is an error
    database.getColumns(show.getTableName());
    String sql = "SELECT COLUMN_NAME AS Field, DATA_TYPE AS Type, " + (show.isFull() ? "COLLATION_NAME AS Collation, " : "")
        + "IS_NULLABLE AS [Null], COLUMN_KEY AS [Key], COLUMN_DEFAULT AS [Default], EXTRA AS Extra"
        + (show.isFull() ? ", PRIVILEGES AS Privileges, COLUMN_COMMENT AS Comment" : "")
        + " FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_SCHEMA = "
        + quote(databaseName) + " AND TABLE_NAME = " + quote(show.getTableName())
        + (show.getName() == null ? "" : " AND COLUMN_NAME LIKE " + quote(show.getName()))
        + " ORDER BY ORDINAL_POSITION";
    ParsedQuery query = ParsedQuery.parse(sql);
    QueryParams params = new QueryParams();
    ResultSetWrapper reader = informationSchema.executeQuery(informationSchema.prepare(query, params), params, 0);
    return new ClientResult(databaseName, ColumnDefinitions.fromReader(reader, connectionNumber), reader);
  }

  private static String quote(String text) {
    return "'" + JsonUtil.replace(text, "'", "''") + "'";
  }
}
