package BelraNia;

/**
 * Where a server records the schema changes (CREATE, DROP, ALTER, RENAME, TRUNCATE, GRANT) its
 * sessions run, and is told to reload its tables or schema after one.
 */
interface ChangeLog {
  void record(String connectionName, String database, Privilege statement);

  void refreshTables();

  void refreshSchema();
}
