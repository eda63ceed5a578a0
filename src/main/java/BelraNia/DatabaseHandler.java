package BelraNia;

/**
 * The open state of one database of the remoting server, given by the provider that serves it.
 */
class DatabaseHandler {
  private final Database database;
  private final DataProvider provider;

  public DatabaseHandler(Database database, DataProvider provider) {
    this.database = database;
    this.provider = provider;
  }

  public Database getDatabase() {
    return database;
  }

  public DataProvider getProvider() {
    return provider;
  }
}
