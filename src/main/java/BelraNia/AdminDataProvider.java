package BelraNia;

/**
 * Serves the server's system database mysql, the server's accounts and grants.
 */
class AdminDataProvider implements DataProvider {
  private final MySqlServer server;

  public AdminDataProvider(MySqlServer server) {
    this.server = server;
  }

  public DatabaseHandler getHandler(Database database) {
    if (database instanceof SystemDatabase && "mysql".equalsIgnoreCase(database.getName())) {
      return new DatabaseHandler(database, this);
    }
    return null;
  }
}
