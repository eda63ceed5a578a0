package BelraNia;

/**
 * Serves the databases users create (DatabaseDefinition) from their connection settings.
 */
class BaseDataProvider implements DataProvider {
  private final Catalog catalog;
  private final ConnectionLog logger;

  public BaseDataProvider(Catalog catalog, ConnectionLog logger) {
    this.catalog = catalog;
    this.logger = logger;
  }

  public DatabaseHandler getHandler(Database database) throws Exception {
    if (!(database instanceof DatabaseDefinition)) {
      return null;
    }
    DatabaseDefinition definition = (DatabaseDefinition) database;
    if (definition.getOwner() != null && catalog.getAccount(definition.getOwner()) == null) {
      throw new JsonException("createDatabase", Messages.format("The user '{0}' doesn't exist.", definition.getOwner()));
    }
    if (logger != null) {
      logger.log(2, database.getName(), Messages.format("The database {0} of {1} is open.", database.getName(), definition.getOwner()));
    }
    return new DatabaseHandler(database, this);
  }
}
