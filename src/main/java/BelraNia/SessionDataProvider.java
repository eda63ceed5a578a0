package BelraNia;

/**
 * Serves the server's system database performance_schema, the sessions of the server.
 */
class SessionDataProvider implements DataProvider {
  private final MySqlServer server;

  public SessionDataProvider(MySqlServer server) {
    this.server = server;
  }

  public DatabaseHandler getHandler(Database database) {
    if (database instanceof SystemDatabase && "performance_schema".equalsIgnoreCase(database.getName())) {
      return new DatabaseHandler(database, this);
    }
    return null;
  }
}
