package BelraNia;

/**
 * Checks a query before it runs on a database: it must have parsed, and a table qualified with a
 * database name must be in that database (or in INFORMATION_SCHEMA).
 */
class QueryValidator {
  private final String connectionName;
  private final RemoteDatabase database;

  public QueryValidator(String connectionName, RemoteDatabase database) {
    this.connectionName = connectionName;
    this.database = database;
  }

  public void validate(ParsedQuery query) throws Exception {
    if (query.getFailure() != null) {
      throw query.getFailure();
    }
    FromClause tree = query.getTree();
    TableReference table = tree == null ? null : tree.getTable();
    if (table == null) {
      return;
    }
    String qualifier = table.getCatalog() != null ? table.getCatalog() : table.getSchema();
    if (qualifier != null && !qualifier.equalsIgnoreCase(database.getName()) && !"INFORMATION_SCHEMA".equalsIgnoreCase(qualifier)) {
      throw new JsonException(connectionName, Messages.format("The table [{0}] is not in the database '{1}'.", new Object[] { qualifier + "." + table.getName(), database.getName() }));
    }
  }
}
