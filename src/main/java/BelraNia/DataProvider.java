package BelraNia;

/**
 * Serves databases of the remoting server: gives the handler of a database it serves, or null
 * for one it does not.
 */
interface DataProvider {
  DatabaseHandler getHandler(Database database) throws Exception;
}
