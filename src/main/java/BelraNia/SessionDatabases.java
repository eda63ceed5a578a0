package BelraNia;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

/**
 * The databases a session opened: each stays open for the session and is closed with it. A user
 * database opens its JSON provider connection; INFORMATION_SCHEMA opens every user database of the
 * catalog to describe it.
 */
class SessionDatabases implements DatabaseOpener {
  private final ClientSession session;
  private final Hashtable<String, RemoteDatabase> open = new Hashtable<String, RemoteDatabase>();

  public SessionDatabases(ClientSession session) {
    this.session = session;
  }

  public synchronized RemoteDatabase open(Database database) throws Exception {
    String key = database.getName().toLowerCase(Locale.ROOT);
    RemoteDatabase db = open.get(key);
    if (db != null) {
      return db;
    }
    if (database instanceof DatabaseDefinition) {
      db = JsonDatabase.open((DatabaseDefinition) database);
    } else if ("INFORMATION_SCHEMA".equalsIgnoreCase(database.getName())) {
      List<JsonDatabase> described = new ArrayList<JsonDatabase>();
      Catalog catalog = session.getServer().catalog;
      for (String name : catalog.getDatabaseNames()) {
        Database d = catalog.getDatabase(name);
        if (d instanceof DatabaseDefinition) {
          described.add((JsonDatabase) open(d));
        }
      }
      db = new InformationSchemaDatabase(session.getSessionInfo(), described);
    } else {
      throw new JsonException("Connection", Messages.format("The database '{0}' cannot be opened.", new Object[] { database.getName() }));
    }
    open.put(key, db);
    return db;
  }

  /** Closes every database the session opened. */
  public synchronized void close() {
    for (RemoteDatabase db : open.values()) {
      try {
        db.close();
      } catch (Exception ignored) {
      }
    }
    open.clear();
  }
}
