package BelraNia;

/**
 * Opens the databases of the server's catalog for a session.
 */
interface DatabaseOpener {
  RemoteDatabase open(Database database) throws Exception;

  /** The open database (open), as the schema readers name it. */
  default RemoteDatabase load(Database database) throws Exception {
    return open(database);
  }
}
