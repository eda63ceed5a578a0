/*
 * Caches database metadata around one default catalog and schema. Schemas, tables, views and
 * procedures live in a MetadataStore. Foreign-key, index and function rows live in three
 * Hashtables of timestamped CacheEntry values keyed by makeKey. The add methods resolve a missing
 * catalog or schema from the row, then the argument, then the default, while the get methods
 * return null when nothing is cached. Per-key lock objects come from foreignKeyLock, functionLock,
 * indexLockFor and lazily built KeyedCache sets, and the evict and remove methods take the same
 * monitors. Completeness status is pushed into the store by invalidate, and a reference count is
 * kept for sharing.
 */
package BelraNia;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import BelraNia.CacheTypes.CacheCompleteness;
import BelraNia.CacheTypes.MetadataObjectType;

class MetadataCache2 {
  /**
   * Lock objects for function entries, one per makeKey key, handed out by functionLock. The
   * table's own monitor guards their creation and is held by evictFunctions.
   */
  private Hashtable<String, Object> objects;
  /**
   * Lock objects for foreign-key entries, created by foreignKeyLock. evictForeignKeys holds this
   * table's monitor.
   */
  private Hashtable<String, Object> foreignKeyLocks;
  /**
   * Lock objects for index entries, created by indexLockFor. evictIndexes holds this table's
   * monitor.
   */
  private Hashtable<String, Object> functionLocks;
  /**
   * Function parameter rows by makeKey key. foreignKeys and indexes below use the same layout,
   * each value a CacheEntry holding the row array and the time it was stored.
   */
  private Hashtable<String, CacheEntry> functions;
  private Hashtable<String, CacheEntry> foreignKeys;
  private Hashtable<String, CacheEntry> indexes;
  /**
   * Defaults that stand in for a missing catalog or schema in lookups and key resolution.
   */
  private String schema;
  private String catalog;
  /**
   * Holds schemas, tables, views and procedures with their completeness status. clearStore and
   * clear replace it whole.
   */
  private MetadataStore store;
  /**
   * Starts at 1 for the creator. acquire and release change it under this object's monitor, with
   * no bound check.
   */
  private int refCount;
  private Object indexLock;
  /**
   * Lock sets built on first use by the get lock methods, each handing out one Object per catalog,
   * schema and name key.
   */
  private KeyedCache keyLocks;
  private KeyedCache viewLocks;
  private KeyedCache tableLocks;
  private KeyedCache procedureLocks;
  private KeyedCache schemaLocks;
  private KeyedCache sequenceLocks;
  private KeyedCache typeLocks;

  public MetadataCache2(String catalog, String schema) {
    this.objects = new Hashtable<String, Object>();
    this.foreignKeyLocks = new Hashtable<String, Object>();
    this.functionLocks = new Hashtable<String, Object>();
    this.functions = new Hashtable<String, CacheEntry>();
    this.foreignKeys = new Hashtable<String, CacheEntry>();
    this.indexes = new Hashtable<String, CacheEntry>();
    this.schema = schema;
    this.catalog = catalog;
    this.store = new MetadataStore();
    this.refCount = 1;
  }

  /**
   * Null becomes the empty string, and any other name is upper-cased by String.toUpperCase under
   * the default locale.
   */
  public static String normalize(String name) {
    return name == null ? "" : name.toUpperCase();
  }

  /**
   * Builds a case-insensitive key: each part, with null or empty written as nothing, is followed
   * by a NUL separator, and the whole is upper-cased. For example ("cat", null, "Orders") gives
   * CAT\0\0ORDERS\0. The separators keep ("AB", "C", x) apart from ("A", "BC", x).
   */
  public static String makeKey(String catalogName, String schemaName, String objectName) {
    StringBuilder builder = new StringBuilder();
    if (!JsonUtil.isNullOrEmpty(catalogName)) {
      builder.append(catalogName);
    }
    builder.append("\0");
    if (!JsonUtil.isNullOrEmpty(schemaName)) {
      builder.append(schemaName);
    }
    builder.append("\0");
    if (!JsonUtil.isNullOrEmpty(objectName)) {
      builder.append(objectName);
    }
    builder.append("\0");
    return builder.toString().toUpperCase();
  }

  public void setCachedNames(String[] names) {
    this.store.setCachedNames(names);
  }
  public String[] getCachedNames() {
    return this.store.getCachedNames();
  }

  /**
   * Files each schema row under its own catalog, else the argument, else the default, with no
   * schema level and the schema name as the object name.
   */
  public void addSchemas(String catalogName, ColumnInfo[] catalogs) {
    for(int i = 0; i < catalogs.length; ++i) {
      ColumnInfo schema = catalogs[i];
      String procCat = resolveCatalog(catalogName, schema.getCatalog());
      String procSch = schema.getSchema();
      this.store.put(MetadataObjectType.Schemas, procCat, null, procSch, schema);
    }
  }
  /**
   * Copies the store's match list into an array, and passes null through when the store gives no
   * list.
   */
  public ColumnInfo[] getSchemas(String catalogName) {
    List objects = this.store.find(MetadataObjectType.Schemas, catalogName, null, null);
    if (objects != null) {
      ColumnInfo[] results = new ColumnInfo[objects.size()];
      for(int i = 0; i < results.length; ++i) {
        results[i] = (ColumnInfo)objects.get(i);
      }
      return results;
    }
    return null;
  }

  /**
   * Catalog and schema come from each row when set, else from the arguments, else from the
   * defaults, as resolveCatalog and resolveSchema decide.
   */
  public void addViews(String catalogName, String schemaName, ProcedureInfo[] views) {
    for(int i = 0; i < views.length; ++i) {
      ProcedureInfo view = views[i];
      String procCat = resolveCatalog(catalogName, view.getCatalog());
      String procSch = resolveSchema(schemaName, view.getSchema());
      this.store.put(MetadataObjectType.Views, procCat, procSch, view.getName(), view);
    }
  }
  /**
   * When the configuration says multiple catalogs or schemas are unsupported, the requested names
   * are replaced by this cache's defaults, so those arguments have no effect.
   */
  public ProcedureInfo[] getViews(String catalogName, String schemaName, String viewName) {
    if (!ConfigRegistry.current.getBoolean(ConfigKey.SupportsMultipleCatalogs, false)) {
      catalogName = this.catalog;
    }
    if (!ConfigRegistry.current.getBoolean(ConfigKey.SupportsMultipleSchemas, false)) {
      schemaName = this.schema;
    }
    List objects = this.store.find(MetadataObjectType.Views, catalogName, schemaName, viewName);
    if (objects != null) {
      ProcedureInfo[] results = new ProcedureInfo[objects.size()];
      for (int i = 0; i < results.length; ++i) {
        results[i] = (ProcedureInfo)objects.get(i);
      }
      return results;
    }
    return null;
  }

  /**
   * Same resolution per row as addViews, under the Tables kind.
   */
  public void addTables(String catalogName, String schemaName, ProcedureInfo[] tables) {
    for(int i = 0; i < tables.length; ++i) {
      ProcedureInfo table = tables[i];
      String procCat = resolveCatalog(catalogName, table.getCatalog());
      String procSch = resolveSchema(schemaName, table.getSchema());
      this.store.put(MetadataObjectType.Tables, procCat, procSch, table.getName(), table);
    }
  }
  /**
   * Same lookup rules as getViews, over the Tables kind.
   */
  public ProcedureInfo[] getTables(String catalogName, String schemaName, String tableName) {
    if (!ConfigRegistry.current.getBoolean(ConfigKey.SupportsMultipleCatalogs, false)) {
      catalogName = this.catalog;
    }
    if (!ConfigRegistry.current.getBoolean(ConfigKey.SupportsMultipleSchemas, false)) {
      schemaName = this.schema;
    }
    List objects = this.store.find(MetadataObjectType.Tables, catalogName, schemaName, tableName);
    if (objects != null) {
      ProcedureInfo[] results = new ProcedureInfo[objects.size()];
      for (int i = 0; i < results.length; ++i) {
        results[i] = (ProcedureInfo)objects.get(i);
      }
      return results;
    }
    return null;
  }

  /**
   * Same resolution per row as addViews, under the Procedures kind.
   */
  public void addProcedures(String catalogName, String schemaName, PrimaryKeyInfo[] procedures) {
    for(int i = 0; i < procedures.length; ++i) {
      PrimaryKeyInfo proc = procedures[i];
      String procCat = resolveCatalog(catalogName, proc.getCatalog());
      String procSch = resolveSchema(schemaName, proc.getSchema());
      this.store.put(MetadataObjectType.Procedures, procCat, procSch, proc.getName(), proc);
    }
  }
  /**
   * Same lookup rules as getViews, over the Procedures kind.
   */
  public PrimaryKeyInfo[] getProcedures(String catalogName, String schemaName, String procName) {
    if (!ConfigRegistry.current.getBoolean(ConfigKey.SupportsMultipleCatalogs, false)) {
      catalogName = this.catalog;
    }
    if (!ConfigRegistry.current.getBoolean(ConfigKey.SupportsMultipleSchemas, false)) {
      schemaName = this.schema;
    }
    List objects = this.store.find(MetadataObjectType.Procedures, catalogName, schemaName, procName);
    if (objects != null) {
      PrimaryKeyInfo[] results = new PrimaryKeyInfo[objects.size()];
      for (int i = 0; i < results.length; ++i) {
        results[i] = (PrimaryKeyInfo)objects.get(i);
      }
      return results;
    }
    return null;
  }

  /**
   * Only a null catalog or schema is replaced with the default, while an empty string stays empty
   * in the key. A null result means nothing is cached for the key, whereas a stored empty array
   * comes back as an empty array.
   */
  public TableInfo[] getForeignKeys(String catalogName, String schemaName, String objectName) {
    if (catalogName == null) {
      catalogName = this.catalog;
    }
    if (schemaName == null) {
      schemaName = this.schema;
    }
    String key = MetadataCache2.makeKey(catalogName, schemaName, objectName);
    if (this.foreignKeys.containsKey(key)) {
      return (TableInfo[])((TableInfo[])this.foreignKeys.get(key).value);
    }
    else {
      return null;
    }
  }

  /**
   * Same null handling and key rules as getForeignKeys, reading the index table.
   */
  public ForeignKeyInfo[] getIndexes(String catalogName, String schemaName, String objectName) {
    if (catalogName == null) {
      catalogName = this.catalog;
    }
    if (schemaName == null) {
      schemaName = this.schema;
    }
    String key = MetadataCache2.makeKey(catalogName, schemaName, objectName);
    if (this.indexes.containsKey(key)) {
      return (ForeignKeyInfo[])((ForeignKeyInfo[])this.indexes.get(key).value);
    }
    else {
      return null;
    }
  }

  /**
   * Same null handling and key rules as getForeignKeys, reading the function table.
   */
  public ProcedureParameterMetadata[] getFunctions(String catalogName, String schemaName, String objectName) {
    if (catalogName == null) {
      catalogName = this.catalog;
    }
    if (schemaName == null) {
      schemaName = this.schema;
    }
    String key = MetadataCache2.makeKey(catalogName, schemaName, objectName);
    if (this.functions.containsKey(key)) {
      return (ProcedureParameterMetadata[])((ProcedureParameterMetadata[])this.functions.get(key).value);
    }
    else {
      return null;
    }
  }

  /**
   * With newTable set, rows are grouped by their own resolved catalog, schema and procedure name,
   * and each group replaces the entry under its key, so functionName is not used. Otherwise the
   * whole array goes under one key built from functionName, with catalog and schema resolved from
   * the first row. With no rows the arguments are used as given, and an empty entry is still
   * recorded.
   */
  public void addFunctions(boolean newTable, String catalogName, String schemaName, String functionName, ProcedureParameterMetadata[] functions) {
    String name = null;
    if (newTable) {
      Hashtable<String, List<ProcedureParameterMetadata>> grouped = this.groupFunctions(catalogName, schemaName, functions);
      Enumeration<String> keys = grouped.keys();
      while(keys.hasMoreElements()) {
        name = keys.nextElement();
        List<ProcedureParameterMetadata> rows = (List)grouped.get(name);
        ProcedureParameterMetadata[] infos = (ProcedureParameterMetadata[])((ProcedureParameterMetadata[])rows.toArray(new ProcedureParameterMetadata[rows.size()]));
        this.storeFunctions(name, infos);
      }
    }
    else {
      if (functions.length > 0) {
        catalogName = this.resolveCatalog(catalogName, functions[0].getCatalog());
        schemaName = this.resolveSchema(schemaName, functions[0].getSchema());
        name = MetadataCache2.makeKey(catalogName, schemaName, functionName);
      }
      else {
        name = MetadataCache2.makeKey(catalogName, schemaName, functionName);
      }

      this.storeFunctions(name, functions);
    }
  }

  /**
   * Same two modes as addFunctions, with grouping done on each row's table name.
   */
  public void addForeignKeys(boolean newTable, String catalogName, String schemaName, String tableName, TableInfo[] table) {
    String name = null;
    if (newTable) {
      Hashtable<String, List<TableInfo>> grouped = this.groupForeignKeys(catalogName, schemaName, table);
      Enumeration<String> keys = grouped.keys();
      while(keys.hasMoreElements()) {
        name = keys.nextElement();
        List<TableInfo> rows = (List)grouped.get(name);
        TableInfo[] infos = (TableInfo[])((TableInfo[])rows.toArray(new TableInfo[rows.size()]));
        this.storeForeignKeys(name, infos);
      }
    }
    else {
      if (table.length > 0) {
        catalogName = this.resolveCatalog(catalogName, table[0].getCatalog());
        schemaName = this.resolveSchema(schemaName, table[0].getSchema());
        name = MetadataCache2.makeKey(catalogName, schemaName, tableName);
      }
      else {
        name = MetadataCache2.makeKey(catalogName, schemaName, tableName);
      }

      this.storeForeignKeys(name, table);
    }
  }

  /**
   * Same two modes as addFunctions, with index rows grouped by table name.
   */
  public void addIndexes(boolean newTable, String catalogName, String schemaName, String tableName, ForeignKeyInfo[] index) {
    String name = null;
    if (newTable) {
      Hashtable<String, List<ForeignKeyInfo>> grouped = this.groupIndexes(catalogName, schemaName, index);
      Enumeration<String> keys = grouped.keys();
      while(keys.hasMoreElements()) {
        name = keys.nextElement();
        List<ForeignKeyInfo> rows = (List)grouped.get(name);
        ForeignKeyInfo[] infos = (ForeignKeyInfo[])((ForeignKeyInfo[])rows.toArray(new ForeignKeyInfo[rows.size()]));
        this.storeIndexes(name, infos);
      }
    }
    else {
      if (index.length > 0) {
        catalogName = this.resolveCatalog(catalogName, index[0].getCatalog());
        schemaName = this.resolveSchema(schemaName, index[0].getSchema());
        name = MetadataCache2.makeKey(catalogName, schemaName, tableName);
      }
      else {
        name = MetadataCache2.makeKey(catalogName, schemaName, tableName);
      }

      this.storeIndexes(name, index);
    }
  }

  public Object getStore() {
    return this.store;
  }

  /**
   * All-null arguments return the lock table itself. Its monitor is also held while per-key locks
   * are created and during evictForeignKeys, so holding it blocks those but not callers already
   * holding a per-key lock. Otherwise the check and insert run under that monitor, so each key
   * gets exactly one lock object.
   */
  public Object foreignKeyLock(String catalogName, String schemaName, String tableName) {
    if (catalogName == null && schemaName == null && tableName == null) {
      return this.foreignKeyLocks;
    }
    String key = MetadataCache2.makeKey(catalogName, schemaName, tableName);
    synchronized(this.foreignKeyLocks) {
      if (!this.foreignKeyLocks.containsKey(key)) {
        this.foreignKeyLocks.put(key, new Object());
    }
      return this.foreignKeyLocks.get(key);
    }
  }

  /**
   * Same pattern as foreignKeyLock, backed by the objects table, which evictFunctions also locks.
   */
  public Object functionLock(String catalogName, String schemaName, String tableName) {
  if (catalogName == null && schemaName == null && tableName == null) {
    return this.objects;
  }
    String key = MetadataCache2.makeKey(catalogName, schemaName, tableName);
    synchronized(this.objects) {
    if (!this.objects.containsKey(key)) {
    this.objects.put(key, new Object());
    }
      return this.objects.get(key);
    }
  }

  /**
   * Same pattern as foreignKeyLock, backed by functionLocks, the table evictIndexes locks.
   */
  public Object indexLockFor(String catalogName, String schemaName, String tableName) {
    if (catalogName == null && schemaName == null && tableName == null) {
      return this.functionLocks;
    }
    String key = MetadataCache2.makeKey(catalogName, schemaName, tableName);
    synchronized(this.functionLocks) {
      if (!this.functionLocks.containsKey(key)) {
        this.functionLocks.put(key, new Object());
      }
      return this.functionLocks.get(key);
    }
  }

  /**
   * A store already marked Full keeps that status, because updateStatus skips it.
   */
  public void invalidate(CompletenessInfo changes) {
    this.updateStatus(changes.globalStatus);
  }

  public void invalidate(String catalog, CompletenessInfo changes) {
    this.updateStatus(changes.globalStatus);
    this.updateStatus(catalog, changes.schemaStatus);
  }

  /**
   * After the global and catalog levels, childStatus goes to a schema level chosen by type: field
   * status for Views, sub status for Tables, child status for Procedures. Any other type changes
   * only the first two levels.
   */
  public void invalidate(String catalog, String schema, MetadataObjectType type, CompletenessInfo changes) {
    this.updateStatus(changes.globalStatus);
    this.updateStatus(catalog, changes.schemaStatus);
    if (type == MetadataObjectType.Views) {
      this.updateFieldStatus(catalog, schema, changes.childStatus);
    }
    else if (type == MetadataObjectType.Tables) {
      this.updateSubStatus(catalog, schema, changes.childStatus);
    }
    else if (type == MetadataObjectType.Procedures) {
      this.updateChildStatus(catalog, schema, changes.childStatus);
    }
  }

  /**
   * The store decides through evict whether its contents have aged out, and if so a fresh empty
   * store takes its place. The monitor held is the old store, so a caller that synchronizes on the
   * new store is not excluded.
   */
  public void clearStore(int duration) {
    synchronized(this.store) {
      if (this.store.evict(duration)) {
        this.store = new MetadataStore();
      }
    }
  }

  /**
   * Expired keys are collected first and removed afterwards, so the table does not change while
   * its keys are being enumerated.
   */
  public void evictForeignKeys(int duration) {
    synchronized(this.foreignKeyLocks) {
      Enumeration<String> keys = this.foreignKeys.keys();
      List<String> temp = new ArrayList<String>();
      while(keys.hasMoreElements()) {
        String key = keys.nextElement();
        CacheEntry entry = this.foreignKeys.get(key);
        if (entry != null && entry.isExpired(duration)) {
          temp.add(key);
        }
      }

      for(int i = 0; i < temp.size(); ++i) {
        this.foreignKeys.remove(temp.get(i));
      }
    }
  }

  /**
   * Expired function entries are removed during the enumeration itself, and only while the entry
   * is still the one just read.
   */
  public void evictFunctions(int duration) {
    synchronized(this.objects) {
      Enumeration<String> keys = this.functions.keys();
      List<String> temp = new ArrayList<String>();
      while(keys.hasMoreElements()) {
      String key = keys.nextElement();
      CacheEntry entry = this.functions.get(key);
      if (entry != null && entry.isExpired(duration)) {
      this.functions.remove(key, entry);
      }
      }

      for(int i = 0; i < temp.size(); ++i) {
      this.functions.remove(temp.get(i));
      }
    }
  }

  /**
   * Same two-pass removal as evictForeignKeys, under the functionLocks monitor.
   */
  public void evictIndexes(int duration) {
    synchronized(this.functionLocks) {
      List<String> temp = new ArrayList<String>();
      Enumeration<String> keys = this.indexes.keys();
      while(keys.hasMoreElements()) {
        String key = keys.nextElement();
        CacheEntry entry = this.indexes.get(key);
        if (entry != null && entry.isExpired(duration)) {
          temp.add(key);
        }
      }

    for(int i = 0; i < temp.size(); ++i) {
      this.indexes.remove(temp.get(i));
    }
    }
  }

  /**
   * Drops the entries of the kind: All, TableColumns, ProcedureParameters, or Tables, Views and
   * Procedures, whose lists share the store with the schemas, so the store goes whole.
   */
  public void clear(String kind) {
    // Kind names match without regard to case, and a null kind throws NullPointerException here.
    boolean all = kind.equalsIgnoreCase("All");
    if (all || kind.equalsIgnoreCase("TableColumns")) {
      this.foreignKeys.clear();
    }
    if (all || kind.equalsIgnoreCase("ProcedureParameters")) {
      this.functions.clear();
    }
    // Index entries are dropped only for All.
    if (all) {
      this.indexes.clear();
    }
    if (all || kind.equalsIgnoreCase("Tables") || kind.equalsIgnoreCase("Views") || kind.equalsIgnoreCase("Procedures")) {
      synchronized(this.store) {
        this.store = new MetadataStore();
      }
    }
  }

  /**
   * Locks the current store object before removing one object by kind and name.
   */
  public void removeFromStore(MetadataObjectType type, String catalog, String schema, String name) {
    synchronized(this.getStore()) {
      this.store.remove(type, catalog, schema, name);
    }
  }
  /**
   * Takes the same per-key lock that foreignKeyLock hands out. With all three names null it locks
   * the whole lock table and removes the key made only of separators.
   */
  public void removeForeignKeys(String catalog, String schema, String table) {
    synchronized(this.foreignKeyLock(catalog, schema, table)) {
      String key = MetadataCache2.makeKey(catalog, schema, table);
      this.foreignKeys.remove(key);
    }
  }
  public void removeFunctions(String catalog, String schema, String function) {
    synchronized(this.functionLock(catalog, schema, function)) {
      String key = MetadataCache2.makeKey(catalog, schema, function);
      this.functions.remove(key);
    }
  }
  public void removeIndexes(String catalog, String schema, String table) {
    synchronized(this.indexLockFor(catalog, schema, table)) {
      String key = makeKey(catalog, schema, table);
      this.indexes.remove(key);
    }
  }

  /**
   * Created once under this object's monitor, so every caller receives the same object.
   */
  public synchronized Object getGlobalLock() {
    if (this.indexLock == null) {
      this.indexLock = new Object();
    }
    return this.indexLock;
  }

  /**
   * Keyed by name alone, with the catalog and schema parts left empty in the key.
   */
  public Object getKeyLock(String name) {
    if (this.keyLocks == null) {
      this.keyLocks = new KeyedCache();
    }
    return this.keyLocks.get(name, null, null);
  }

  public Object getProcedureLock(String catalog, String schema, String name) {
    if (this.procedureLocks == null) {
      this.procedureLocks = new KeyedCache();
    }
    return this.procedureLocks.get(catalog, schema, name);
  }
  /**
   * Backed by the viewLocks set.
   */
  public Object getTableLock(String catalog, String schema, String name) {
    if (this.viewLocks == null) {
      this.viewLocks = new KeyedCache();
    }
    return this.viewLocks.get(catalog, schema, name);
  }
  public Object getSchemaLock(String catalog, String schema, String name) {
    if (this.schemaLocks == null) {
      this.schemaLocks = new KeyedCache();
    }
    return this.schemaLocks.get(catalog, schema, name);
  }
  public Object getSequenceLock(String catalog, String schema, String name) {
    if (this.sequenceLocks == null) {
      this.sequenceLocks = new KeyedCache();
    }
    return this.sequenceLocks.get(catalog, schema, name);
  }
  public Object getTypeLock(String catalog, String schema, String name) {
    if (this.typeLocks == null) {
      this.typeLocks = new KeyedCache();
    }
    return this.typeLocks.get(catalog, schema, name);
  }
  /**
   * Backed by the tableLocks set.
   */
  public Object getAuxLock(String catalog, String schema, String name) {
    if (this.tableLocks == null) {
      this.tableLocks = new KeyedCache();
    }
    return this.tableLocks.get(catalog, schema, name);
  }

  public synchronized void acquire() {
    ++this.refCount;
  }
  public synchronized void release() {
    --this.refCount;
  }
  public synchronized int getRefCount() {
    return this.refCount;
  }

  /**
   * The copy gets its own store clone and new tables holding the same CacheEntry references. Its
   * lock tables, lock sets and refCount start fresh from the constructor.
   */
  @Override
  public MetadataCache2 clone() {
    MetadataCache2 temp = new MetadataCache2(this.catalog, this.schema);
    temp.store = store.clone();
    temp.functions = new Hashtable<String, CacheEntry>(this.functions);
    temp.foreignKeys = new Hashtable<String, CacheEntry>(this.foreignKeys);
    temp.indexes = new Hashtable<String, CacheEntry>(this.indexes);
    return temp;
  }

  /**
   * Buckets rows by the key each would get in addForeignKeys and keeps input order within a
   * bucket. Rows for T1, T2, T1 give two keys, with two rows in the T1 list.
   */
  private Hashtable<String, List<TableInfo>> groupForeignKeys(String catalog, String schema, TableInfo[] info) {
    Hashtable<String, List<TableInfo>> table = new Hashtable<String, List<TableInfo>>();
    for(int i = 0; i < info.length; ++i) {
      TableInfo fk = info[i];
      List<TableInfo> temp = null;
      String name = MetadataCache2.makeKey(this.resolveCatalog(catalog, fk.getCatalog()), this.resolveSchema(schema, fk.getSchema()), fk.getTableName());
      if (!table.containsKey(name)) {
        temp = new ArrayList<TableInfo>();
        table.put(name, temp);
      }
      else {
        temp = (List)table.get(name);
      }
      temp.add(fk);
    }

    return table;
  }

  /**
   * Same bucketing as groupForeignKeys, keyed on procedure name.
   */
  private Hashtable<String, List<ProcedureParameterMetadata>> groupFunctions(String catalog, String schema, ProcedureParameterMetadata[] info) {
    Hashtable<String, List<ProcedureParameterMetadata>> table = new Hashtable<String, List<ProcedureParameterMetadata>>();
    for(int i = 0; i < info.length; ++i) {
      ProcedureParameterMetadata fk = info[i];
      List<ProcedureParameterMetadata> temp = null;
      String name = MetadataCache2.makeKey(this.resolveCatalog(catalog, fk.getCatalog()), this.resolveSchema(schema, fk.getSchema()), fk.getProcedureName());
      if (!table.containsKey(name)) {
        temp = new ArrayList<ProcedureParameterMetadata>();
        table.put(name, temp);
      }
      else {
        temp = (List)table.get(name);
      }
      temp.add(fk);
    }

    return table;
  }

  /**
   * Same bucketing as groupForeignKeys for index rows, keyed on table name.
   */
  private Hashtable<String, List<ForeignKeyInfo>> groupIndexes(String catalog, String schema, ForeignKeyInfo[] info) {
    Hashtable<String, List<ForeignKeyInfo>> table = new Hashtable<String, List<ForeignKeyInfo>>();
    for(int i = 0; i < info.length; ++i) {
      ForeignKeyInfo idx = info[i];
      List<ForeignKeyInfo> temp = null;
      String name = makeKey(this.resolveCatalog(catalog, idx.getCatalog()), this.resolveSchema(schema, idx.getSchema()), idx.getTableName());
      if (!table.containsKey(name)) {
        temp = new ArrayList<ForeignKeyInfo>();
        table.put(name, temp);
      }
      else {
        temp = (List)table.get(name);
      }
      temp.add(idx);
    }

    return table;
  }

  /**
   * Replaces any entry under the key, and the stored time is what the evict methods test against
   * their duration.
   */
  private void storeForeignKeys(String table, TableInfo[] info) {
    CacheEntry entry = new CacheEntry();
    entry.value = info;
    entry.timestamp = System.currentTimeMillis();
    this.foreignKeys.put(table, entry);
  }
  private void storeFunctions(String table, ProcedureParameterMetadata[] info) {
    CacheEntry entry = new CacheEntry();
    entry.value = info;
    entry.timestamp = System.currentTimeMillis();
    this.functions.put(table, entry);
  }
  private void storeIndexes(String table, ForeignKeyInfo[] info) {
    CacheEntry entry = new CacheEntry();
    entry.value = info;
    entry.timestamp = System.currentTimeMillis();
    this.indexes.put(table, entry);
  }

  /**
   * A store already Full keeps that status, and any other status is overwritten.
   */
  private void updateStatus(CacheCompleteness status) {
    if (this.store.status != CacheCompleteness.Full) {
      this.store.status = status;
    }
  }
  /**
   * A null catalog applies the change to every catalog entry, while a named catalog with no entry
   * is left alone. Entries already Full keep their status.
   */
  private void updateStatus(String catalog, CacheCompleteness status) {
    if (catalog == null) {
      List catalogs = this.store.getEntries();
      for(int i = 0; i < catalogs.size(); ++i) {
        TableEntry entry = (TableEntry)catalogs.get(i);
        if (entry.status != CacheCompleteness.Full) {
          entry.status = status;
        }
      }
    }
    else {
      TableEntry entry = this.store.getEntry(catalog);
      if (entry != null) {
        if (entry.status != CacheCompleteness.Full) {
          entry.status = status;
        }
      }
    }
  }
  /**
   * A null catalog applies to every catalog entry, and otherwise only to the named one if it
   * exists. The change at schema level is made by TableEntry.
   */
  private void updateFieldStatus(String catalog, String schema, CacheCompleteness status) {
    if (catalog == null) {
      List catalogs = this.store.getEntries();
      for(int i = 0; i < catalogs.size(); ++i) {
        TableEntry entry = (TableEntry)catalogs.get(i);
        entry.updateFieldStatus(schema, status);
      }
    }
    else {
      TableEntry entry = this.store.getEntry(catalog);
      if (entry != null) {
        entry.updateFieldStatus(schema, status);
      }
    }
  }
  private void updateSubStatus(String catalog, String schema, CacheCompleteness status) {
    if (catalog == null) {
      List catalogs = this.store.getEntries();
      for(int i = 0; i < catalogs.size(); ++i) {
        TableEntry entry = (TableEntry)catalogs.get(i);
        entry.updateSubStatus(schema, status);
      }
    }
    else {
      TableEntry entry = this.store.getEntry(catalog);
      if (entry != null) {
        entry.updateSubStatus(schema, status);
      }
    }
  }
  private void updateChildStatus(String catalog, String schema, CacheCompleteness status) {
    if (catalog == null) {
      List catalogs = this.store.getEntries();
      for(int i = 0; i < catalogs.size(); ++i) {
        TableEntry entry = (TableEntry)catalogs.get(i);
        entry.updateChildStatus(schema, status);
      }
    }
    else {
      TableEntry entry = this.store.getEntry(catalog);
      if (entry != null) {
        entry.updateChildStatus(schema, status);
      }
    }
  }

  /**
   * Picks the first non-empty value among the row's catalog, the caller's catalog and the default.
   * A row value of "" with a null argument returns this.catalog, which may itself be null or
   * empty.
   */
  private String resolveCatalog(String catalog, String name) {
    String temp = name;
    if (JsonUtil.isNullOrEmpty(temp)) {
      temp = catalog;
    }
    if (JsonUtil.isNullOrEmpty(temp)) {
      temp = this.catalog;
    }
    return temp;
  }
  /**
   * Same order of preference for schemas.
   */
  private String resolveSchema(String schema, String name) {
    String temp = name;
    if (JsonUtil.isNullOrEmpty(name)) {
      temp = schema;
    }
    if (JsonUtil.isNullOrEmpty(temp)) {
      temp = this.schema;
    }
    return temp;
  }

  /**
   * Lock registry holding one Object per makeKey key, created on demand.
   */
  class KeyedCache {
    private Hashtable<String, Object> entries = new Hashtable<String, Object>();

    public KeyedCache() {

    }

    /**
     * Swaps in a new table rather than emptying it, so a get already working on the old table
     * finishes against that table.
     */
    public void clear() {
      this.entries = new Hashtable<String, Object>();
    }

    /**
     * A hit is returned without locking. On a miss the table's monitor is taken and the lookup
     * repeated, so two racing callers end up with the same object. The table reference is read
     * once, so a concurrent clear cannot split the two lookups across tables.
     */
    public Object get(String catalogName, String schemaName, String objectName) {
      String key = MetadataCache2.makeKey(catalogName, schemaName, objectName);
      Hashtable<String, Object> current = this.entries;
      Object value = current.get(key);
      if (value != null) {
        return value;
      }
      else {
        synchronized(current) {
          value = current.get(key);
          if (value == null) {
            value = new Object();
            current.put(key, value);
          }
        }
        return value;
      }
    }
  }
}
