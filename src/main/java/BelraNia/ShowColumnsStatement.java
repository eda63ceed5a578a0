package BelraNia;

/**
 * SHOW [FULL] COLUMNS|FIELDS FROM table [FROM database] [LIKE pattern]; FULL adds the
 * collation, privileges and comment of each column.
 */
class ShowColumnsStatement extends MySqlCommand {
  private final String tableName;
  private final String database;
  private final boolean full;

  public ShowColumnsStatement(FromClause source, String tableName, String database, String pattern, boolean full) {
    super(source);
    this.full = full;
    this.tableName = tableName;
    this.database = database;
    this.name = pattern;
  }

  public String getTableName() {
    return tableName;
  }

  public boolean isFull() {
    return full;
  }

  public String getDatabaseName() {
    return database;
  }
}
