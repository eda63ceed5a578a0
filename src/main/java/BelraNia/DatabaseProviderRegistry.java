package BelraNia;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

/**
 * The data providers of a remoting server, asked in the order they were added for the handler
 * of a database. A database keeps the handler it was first given until the registry is cleared.
 */
class DatabaseProviderRegistry {
  private final Hashtable<String, DataProvider> named = new Hashtable<String, DataProvider>();
  private final List<DataProvider> providers = new ArrayList<DataProvider>();
  private final Hashtable<String, DatabaseHandler> handlers = new Hashtable<String, DatabaseHandler>();
  private ConnectionLog logger;

  public synchronized void register(String name, DataProvider provider) {
    DataProvider old = named.put(name, provider);
    if (old != null) {
      providers.remove(old);
    }
    providers.add(provider);
  }

  public synchronized void addProvider(DataProvider provider) {
    providers.add(provider);
  }

  public synchronized DatabaseHandler getHandler(Database database) throws Exception {
    if (database == null) {
      return null;
    }
    String key = database.getName().toLowerCase(Locale.ROOT);
    DatabaseHandler handler = handlers.get(key);
    if (handler != null && handler.getDatabase() == database) {
      return handler;
    }
    for (DataProvider provider : providers) {
      handler = provider.getHandler(database);
      if (handler != null) {
        handlers.put(key, handler);
        if (logger != null) {
          logger.log(3, database.getName(), Messages.format("The database {0} is served by {1}.", database.getName(), JsonUtil.nameOf(provider)));
        }
        return handler;
      }
    }
    return null;
  }

  public synchronized void clear() {
    named.clear();
    providers.clear();
    handlers.clear();
  }

  public void setLogger(ConnectionLog logger) {
    this.logger = logger;
  }
}
