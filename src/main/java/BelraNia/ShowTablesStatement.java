package BelraNia;

/**
 * SHOW [FULL] TABLES [FROM database] [LIKE pattern]: the name is the pattern.
 */
class ShowTablesStatement extends MySqlCommand {
  private final String database;

  public ShowTablesStatement(FromClause source, String database, String pattern) {
    super(source);
    this.database = database;
    this.name = pattern;
  }

  public String getDatabaseName() {
    return database;
  }
}
