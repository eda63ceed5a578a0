package BelraNia;

/**
 * Serves the server's system database INFORMATION_SCHEMA, the description of the server's databases.
 */
class ServerDataProvider implements DataProvider {
  private final MySqlServer server;

  public ServerDataProvider(MySqlServer server) {
    this.server = server;
  }

  public DatabaseHandler getHandler(Database database) {
    if (database instanceof SystemDatabase && "INFORMATION_SCHEMA".equalsIgnoreCase(database.getName())) {
      return new InformationSchemaHandler(database, this);
    }
    return null;
  }
}
