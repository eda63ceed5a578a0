package BelraNia;

import java.util.Hashtable;
import java.util.Locale;

/**
 * A catalog kept in memory. Names are matched ignoring case; database names keep the case they
 * were added with.
 */
class MemoryCatalog implements Catalog {
  private final Hashtable<String, Account> accounts = new Hashtable<String, Account>();
  private final Hashtable<String, Database> databases = new Hashtable<String, Database>();
  private final Hashtable<String, Integer> globalRights = new Hashtable<String, Integer>();
  private final Hashtable<String, Integer> databaseRights = new Hashtable<String, Integer>();

  private static String key(String name) {
    return name == null ? "" : name.toLowerCase(Locale.ROOT);
  }

  public synchronized void addAccount(Account account) {
    accounts.put(key(account.getName()), account);
  }

  public synchronized Account getAccount(String name) {
    return accounts.get(key(name));
  }

  public synchronized void removeAccount(String name) {
    accounts.remove(key(name));
    globalRights.remove(key(name));
  }

  public synchronized UserAccount findUser(String name) {
    Account account = getAccount(name);
    if (account instanceof UserAccount) {
      return (UserAccount) account;
    }
    if (account != null) {
      return new UserAccount(account.getName(), account.getCredentials());
    }
    return null;
  }

  public synchronized String[] getUserNames() {
    String[] names = new String[accounts.size()];
    int i = 0;
    for (Account account : accounts.values()) {
      names[i++] = account.getName();
    }
    return JsonUtil.sort(names);
  }

  public synchronized void addDatabase(Database database) {
    databases.put(key(database.getName()), database);
  }

  public synchronized Database getDatabase(String name) {
    return databases.get(key(name));
  }

  public Database findDatabase(String name) {
    return getDatabase(name);
  }

  public synchronized void removeDatabase(String name) {
    databases.remove(key(name));
  }

  public synchronized String[] getDatabaseNames() {
    String[] names = new String[databases.size()];
    int i = 0;
    for (Database database : databases.values()) {
      names[i++] = database.getName();
    }
    return JsonUtil.sort(names);
  }

  public synchronized void grantGlobal(String user, int rights) {
    globalRights.put(key(user), rights);
  }

  public synchronized void grantDatabase(String database, String user, int rights) {
    databaseRights.put(key(database) + "\u0000" + key(user), rights);
  }

  public void grantGlobalRights(String user, AccessRights rights) {
    grantGlobal(user, rights.getBits());
  }

  public void grantDatabaseRights(String database, String user, AccessRights rights) {
    grantDatabase(database, user, rights.getBits());
  }

  public synchronized int getRights(String database, String user) {
    Integer global = globalRights.get(key(user));
    Integer local = database == null ? null : databaseRights.get(key(database) + "\u0000" + key(user));
    return (global == null ? 0 : global.intValue()) | (local == null ? 0 : local.intValue());
  }
}
