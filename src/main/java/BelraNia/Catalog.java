package BelraNia;

/**
 * The remoting server's accounts, databases and the access each user was granted.
 */
interface Catalog {
  void addAccount(Account account);

  Account getAccount(String name);

  void removeAccount(String name);

  /** The user login of a name (the admin login as a user), or null. */
  UserAccount findUser(String name);

  String[] getUserNames();

  void addDatabase(Database database);

  Database getDatabase(String name);

  Database findDatabase(String name);

  void removeDatabase(String name);

  String[] getDatabaseNames();

  void grantGlobal(String user, int rights);

  void grantDatabase(String database, String user, int rights);

  void grantGlobalRights(String user, AccessRights rights);

  void grantDatabaseRights(String database, String user, AccessRights rights);

  /** The rights of the user: those granted globally joined with those on the database (0 = none). */
  int getRights(String database, String user);
}
