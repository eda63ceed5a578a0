package BelraNia;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import BelraNia.CacheTypes.CacheCompleteness;
import BelraNia.CacheTypes.MetadataObjectType;

/**
 * The tree of the MetadataCache2: one TableEntry per catalog (by upper-cased name), the cached
 * catalog names, and status, which tells whether the catalog list is complete. The store is
 * evicted whole once it is older than the cache duration, in seconds (zero or less: never).
 */
class MetadataStore {
  public CacheCompleteness status = CacheCompleteness.Empty;
  private Hashtable<String, TableEntry> entries = new Hashtable<String, TableEntry>();
  private String[] cachedNames;
  private long created = System.currentTimeMillis();

  public void setCachedNames(String[] names) {
    this.cachedNames = names;
  }

  public String[] getCachedNames() {
    return this.cachedNames;
  }

  /** Schemas are stored under their catalog with the schema name as objectName. */
  public void put(MetadataObjectType type, String catalog, String schema, String objectName, Object value) {
    String key = MetadataCache2.normalize(catalog);
    TableEntry entry = this.entries.get(key);
    if (entry == null) {
      entry = new TableEntry(catalog);
      this.entries.put(key, entry);
    }
    entry.put(type, schema, objectName, value);
  }

  /**
   * The objects of the type in the catalog (null: every catalog, which needs the complete catalog
   * list) and schema, all of them (null name) or the one named. Null when that is not known.
   */
  public List find(MetadataObjectType type, String catalog, String schema, String objectName) {
    if (catalog != null) {
      TableEntry entry = this.entries.get(MetadataCache2.normalize(catalog));
      if (entry == null) {
        return null;
      }
      return type == MetadataObjectType.Schemas ? entry.findSchemas(objectName) : entry.find(type, schema, objectName);
    }
    if (this.status != CacheCompleteness.Full) {
      return null;
    }
    List<Object> result = new ArrayList<Object>();
    Enumeration<TableEntry> all = this.entries.elements();
    while (all.hasMoreElements()) {
      TableEntry entry = all.nextElement();
      List<Object> part = type == MetadataObjectType.Schemas ? entry.findSchemas(objectName)
          : entry.find(type, schema, objectName);
      if (part == null) {
        return null;
      }
      result.addAll(part);
    }
    return result;
  }

  public void remove(MetadataObjectType type, String catalog, String schema, String objectName) {
    TableEntry entry = this.entries.get(MetadataCache2.normalize(catalog));
    if (entry != null) {
      entry.remove(type, schema, objectName);
    }
  }

  public List<TableEntry> getEntries() {
    return new ArrayList<TableEntry>(this.entries.values());
  }

  public TableEntry getEntry(String catalog) {
    return this.entries.get(MetadataCache2.normalize(catalog));
  }

  /** Whether the store is older than the duration and must be dropped. */
  public boolean evict(int duration) {
    return duration > 0 && System.currentTimeMillis() - this.created > duration * 1000L;
  }

  /** A copy whose lists can change apart from this store's; the cached objects are shared. */
  @Override
  public MetadataStore clone() {
    MetadataStore copy = new MetadataStore();
    copy.status = this.status;
    copy.cachedNames = this.cachedNames;
    copy.created = this.created;
    Enumeration<String> keys = this.entries.keys();
    while (keys.hasMoreElements()) {
      String key = keys.nextElement();
      copy.entries.put(key, this.entries.get(key).copy());
    }
    return copy;
  }
}
