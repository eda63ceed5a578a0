package BelraNia;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Builds the drivers over the databases a connection uses beside its source (the cache database
 * named by CacheDriver and CacheConnection). The settings give the JDBC driver class
 * ("providername"), the JDBC URL ("connectionstring") and the schema of the cache tables
 * ("schema"). close shuts down every database it opened.
 */
public class DriverFactory {
  private final MetadataSource connection;
  private final List<CacheDatabase> databases = new ArrayList<CacheDatabase>();

  public DriverFactory(MetadataSource connection) {
    this.connection = connection;
  }

  public ConnectionContext create(String providerName, Hashtable<String, String> settings) {
    return build(providerName, settings, null);
  }

  /** A driver that shows only the schema the settings name (all schemas when none is named). */
  public ConnectionContext createWithSchemaFilter(String providerName, Hashtable<String, String> settings) {
    final String schema = settings == null ? null : settings.get("schema");
    SchemaFilter filter = new SchemaFilter() {
      public boolean accept(String catalog, String name) {
        return JsonUtil.isNullOrEmpty(schema) || schema.equalsIgnoreCase(name);
      }
    };
    return build(providerName, settings, filter);
  }

  private ConnectionContext build(String providerName, Hashtable<String, String> settings, SchemaFilter filter) {
    String url = settings == null ? null : settings.get("connectionstring");
    CacheDatabase database = new CacheDatabase(providerName, url);
    synchronized (this.databases) {
      this.databases.add(database);
    }
    DatabaseDriver driver = new DatabaseDriver(database, filter);
    driver.setConnection(this.connection);
    return driver;
  }

  public void close() throws Exception {
    List<CacheDatabase> open;
    synchronized (this.databases) {
      open = new ArrayList<CacheDatabase>(this.databases);
      this.databases.clear();
    }
    for (CacheDatabase db : open) {
      db.shutdown();
    }
  }
}
