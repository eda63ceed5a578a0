/*
 * Caches database metadata with timestamps. Three hashtables, keyed by upper-cased name, hold
 * column arrays, foreign-key arrays and procedure-parameter arrays. A RuleTree holds catalogs,
 * their schema entries, and the tables, attributes and procedures filed under those entries. Reads
 * take an expiry and return null when an entry is missing or too old, so callers fetch again and
 * put the result back. Every access to the tree runs under the lock object. Items stored without a
 * catalog or schema fall back to caller defaults and then to the names given at construction.
 */
package BelraNia;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

class MetadataCache
{
    /**
     * Guards every read, write and replacement of store. The hashtables are not guarded by it.
     */
    private Object lock = new Object();
    /**
     * TableInfo arrays written by putColumns.
     */
    private Hashtable<String, CacheEntry> tableCache = new Hashtable<String, CacheEntry>();
    /**
     * ProcedureParameterMetadata arrays written by putProcedureParameters.
     */
    private Hashtable<String, CacheEntry> indexCache = new Hashtable<String, CacheEntry>();
    /**
     * ForeignKeyInfo arrays written by putIndexes.
     */
    private Hashtable<String, CacheEntry> columnCache = new Hashtable<String, CacheEntry>();
    /**
     * The default catalog and schema, used for items that carry none and for every new RuleTree.
     */
    private String catalog;
    private String schema;
    /**
     * Replaced whole, never emptied in place, when clear runs or the tree has expired.
     */
    private RuleTree store = null;

    public MetadataCache(String catalog, String schema)
    {
        this.catalog = catalog;
        this.schema = schema;
        store = new RuleTree(this.catalog, this.schema);
    }

    private void purgeExpired(Hashtable<String, CacheEntry> table, int expiry)
    {
        Enumeration en = table.keys();
        while (en.hasMoreElements())
        {
            String name = (String) en.nextElement();
            CacheEntry entry = table.get(name);
            // remove(name, entry) drops the key only if it still maps to the entry just checked,
            // so an entry put meanwhile by another thread survives.
            if (entry != null && entry.isExpired(expiry))
                table.remove(name, entry);
        }
    }

    /**
     * The tree's own isExpired decides. An expired tree is swapped for an empty one built from the
     * default catalog and schema.
     */
    private void renewStoreIfExpired(int expiry)
    {
        synchronized (lock)
        {
            if (store.isExpired(expiry))
                store = new RuleTree(catalog, schema);
        }
    }

    public boolean hasResetItems()
    {
        synchronized (lock)
        {
            // A missing tree, or a tree in mode 1, counts as having nothing reset. Catalogs in
            // phase 1 are skipped, and the loop returns at the first schema entry whose item
            // version is 3.
            if (store == null || store.mode == 1) return false;

            // Look for an entry whose item version is 3
            for (NamedEntryTable entry : store.getChildren())
            {
                if (entry == null || entry.phase == 1) continue;

                for (ResultCache ci : entry.listEntries())
                {
                    if (ci.itemVersion == 3)
                        return true;
                }
            }

            return false;
        }
    }

    public boolean hasResetAttrs()
    {
        synchronized (lock)
        {
            // Same walk as hasResetItems, but it tests each entry's attribute version instead.
            if (store == null || store.mode == 1) return false;

            // Look for an entry whose attribute version is 3
            for (NamedEntryTable entry : store.getChildren())
            {
                if (entry == null || entry.phase == 1) continue;

                for (ResultCache ci : entry.listEntries())
                {
                    if (ci.attrVersion == 3)
                        return true;
                }
            }

            return false;
        }
    }

    /**
     * Looks only at the column cache, and counts expired entries that expire has not purged yet.
     */
    public boolean hasCachedTables()
    {
        return tableCache.size() > 0;
    }

    public TableInfo[] getColumns(String key, int expiry)
    {
        // Keys are upper-cased on both put and get, so putColumns("orders") is found by
        // getColumns("ORDERS", ...).
        key = key.toUpperCase();
        CacheEntry info = tableCache.get(key);
        // A stale entry is not removed here. It stays until expire or a new put replaces it.
        if (info == null || info.isExpired(expiry))
            return null;

        return (TableInfo[]) info.value;
    }

    public void putColumns(String key, TableInfo[] meta)
    {
        CacheEntry info = new CacheEntry();

        info.value = meta;
        // The timestamp starts the clock that isExpired measures, and each put restarts it.
        info.timestamp = System.currentTimeMillis();
        tableCache.put(key.toUpperCase(), info);
    }

    public void removeColumns(String key)
    {
        key = key.toUpperCase();
        // Removing a missing key does nothing.
        if (!tableCache.containsKey(key)) return;
        tableCache.remove(key);
    }

    /**
     * Reads columnCache, which putIndexes fills, with the same upper-casing and expiry rules.
     */
    public ForeignKeyInfo[] getIndexes(String name, int expiration)
    {
        name = name.toUpperCase();
        CacheEntry cacheInfo = columnCache.get(name);
        if (cacheInfo == null || cacheInfo.isExpired(expiration)) return null;

        return (ForeignKeyInfo[]) cacheInfo.value;
    }

    public void putIndexes(String name, ForeignKeyInfo[] indexes)
    {
        CacheEntry cacheInfo = new CacheEntry();
        cacheInfo.value = indexes;
        cacheInfo.timestamp = System.currentTimeMillis();
        columnCache.put(name.toUpperCase(), cacheInfo);
    }

    /**
     * Reads indexCache, which putProcedureParameters fills.
     */
    public ProcedureParameterMetadata[] getProcedureParameters(String name, int expiration)
    {
        name = name.toUpperCase();
        CacheEntry cacheInfo = indexCache.get(name);
        if (cacheInfo == null || cacheInfo.isExpired(expiration)) return null;

        return (ProcedureParameterMetadata[]) cacheInfo.value;
    }

    public void putProcedureParameters(String name, ProcedureParameterMetadata[] procParams)
    {
        CacheEntry cacheInfo = new CacheEntry();
        cacheInfo.value = procParams;
        cacheInfo.timestamp = System.currentTimeMillis();
        indexCache.put(name.toUpperCase(), cacheInfo);
    }

    public void expire(int expiration)
    {
        // Only the column cache is purged here. Stale foreign-key and procedure-parameter entries
        // stay, but the expiry check on read still hides them.
        purgeExpired(tableCache, expiration);
        renewStoreIfExpired(expiration);
    }

    /**
     * Drops the entries of the kind: All, TableColumns, ProcedureParameters, or Tables, Views and
     * Procedures, whose lists share the tree with the schemas, so the tree goes whole.
     */
    public void clear(String kind)
    {
        // Kind is matched ignoring case. For example, "views" drops the whole tree but keeps all
        // three hashtables, while "All" empties everything. An unknown kind changes nothing, and
        // the foreign-key cache is cleared only by "All".
        boolean all = kind.equalsIgnoreCase("All");
        if (all || kind.equalsIgnoreCase("TableColumns"))
            tableCache.clear();
        if (all || kind.equalsIgnoreCase("ProcedureParameters"))
            indexCache.clear();
        if (all)
            columnCache.clear();
        if (all || kind.equalsIgnoreCase("Tables") || kind.equalsIgnoreCase("Views") || kind.equalsIgnoreCase("Procedures"))
        {
            synchronized (lock)
            {
                store = new RuleTree(catalog, schema);
            }
        }
    }

    public void addPaths(String[] paths)
    {
        synchronized (lock)
        {
            // Paths go into the current tree, so they are lost when the tree is replaced.
            store.addPaths(paths);
        }
    }

    public String[] getPaths(int expiration)
    {
        synchronized (lock)
        {
            return store.getPaths(expiration);
        }
    }

    // Schemas

    public void putSchemas(String defCatalog, ColumnInfo[] schemas)
    {
        synchronized (lock)
        {
            for (int i = 0; i < schemas.length; i++)
            {
                String catalog = schemas[i].getCatalog();
                // A schema with an empty catalog takes defCatalog. If that is empty too, it goes
                // under the constructor's catalog.
                if (JsonUtil.isNullOrEmpty(catalog))
                    catalog = defCatalog;
                if (JsonUtil.isNullOrEmpty(catalog))
                    catalog = this.catalog;

                // Add the schema to its catalog
                NamedEntryTable block = store.getOrCreate(catalog);
                block.addEntry(schemas[i]);
            }
        }
    }

    public ColumnInfo[] getSchemas(String entryKey, int expiration)
    {
        synchronized (lock)
        {
            List list = store.getEntries(entryKey, null, expiration);

            // A null list from the tree is passed on as null, never as an empty array.
            if (list != null)
                return (ColumnInfo[]) list.toArray(new ColumnInfo[list.size()]);
            else
                return null;
        }
    }

    // Tables and columns

    public void putTableAttributes(String defCatalog, String defSchema, ProcedureInfo[] mds)
    {
        synchronized (lock)
        {
            for (int i = 0; i < mds.length; i++)
            {
                ProcedureInfo meta = mds[i];
                String catalog = meta.getCatalog();
                String schema = meta.getSchema();
                // Example: catalog null with defCatalog "db1" gives "db1", and when both are empty
                // the constructor's catalog is used. The schema follows the same chain on its own.
                if (JsonUtil.isNullOrEmpty(catalog))
                    catalog = defCatalog;
                if (JsonUtil.isNullOrEmpty(schema))
                    schema = defSchema;
                if (JsonUtil.isNullOrEmpty(catalog))
                    catalog = this.catalog;
                if (JsonUtil.isNullOrEmpty(schema))
                    schema = this.schema;

                // Add the catalog
                NamedEntryTable ctlg = store.getOrCreate(catalog);

                // Add the schema
                ResultCache block = ctlg.getOrCreateEntry(schema);

                // Add the item
                block.putAttr(meta);
            }
        }
    }

    public ProcedureInfo[] getTableAttributes(String entryKey, String id, String k, int expiration)
    {
        synchronized (lock)
        {
            // The three keys and the expiry are passed straight to the tree's collectRules.
            List list = store.collectRules(entryKey, id, k, expiration);

            if (list != null)
                return (ProcedureInfo[]) list.toArray(new ProcedureInfo[list.size()]);
            else
                return null;
        }
    }

    // Tables
    public void putTables(String defCatalog, String defSchema, ProcedureInfo[] mds)
    {
        synchronized (lock)
        {
            for (int i = 0; i < mds.length; i++)
            {
                ProcedureInfo meta = mds[i];
                String catalog = meta.getCatalog();
                String schema = meta.getSchema();
                if (JsonUtil.isNullOrEmpty(catalog))
                    catalog = defCatalog;
                if (JsonUtil.isNullOrEmpty(schema))
                    schema = defSchema;
                if (JsonUtil.isNullOrEmpty(catalog))
                    catalog = this.catalog;
                if (JsonUtil.isNullOrEmpty(schema))
                    schema = this.schema;

                // Add the catalog
                NamedEntryTable ctlg = store.getOrCreate(catalog);

                // Add the schema
                ResultCache block = ctlg.getOrCreateEntry(schema);

                // Add the item
                block.putItem(meta);
            }
        }
    }

    public ProcedureInfo[] getTables(String entryKey, String id, String k, int expiration)
    {
        synchronized (lock)
        {
            // Tables are read back with collectNames, the counterpart of putItem.
            List list = store.collectNames(entryKey, id, k, expiration);

            if (list != null)
                return (ProcedureInfo[]) list.toArray(new ProcedureInfo[list.size()]);
            else
                return null;
        }
    }

    // Procedures

    public PrimaryKeyInfo[] getProcedures(String entryKey, String id, String k, int expiration)
    {
        synchronized (lock)
        {
            // Procedures are read back with collectValues, the counterpart of putValue.
            List list = store.collectValues(entryKey, id, k, expiration);

            if (list != null)
                return (PrimaryKeyInfo[]) list.toArray(new PrimaryKeyInfo[list.size()]);
            else
                return null;
        }
    }

    public void putProcedures(String defCatalog, String defSchema, PrimaryKeyInfo[] mds)
    {
        synchronized (lock)
        {
            for (int i = 0; i < mds.length; i++)
            {
                PrimaryKeyInfo meta = mds[i];
                String catalog = meta.getCatalog();
                String schema = meta.getSchema();
                if (JsonUtil.isNullOrEmpty(catalog))
                    catalog = defCatalog;
                if (JsonUtil.isNullOrEmpty(schema))
                    schema = defSchema;
                if (JsonUtil.isNullOrEmpty(catalog))
                    catalog = this.catalog;
                if (JsonUtil.isNullOrEmpty(schema))
                    schema = this.schema;

                // Add the catalog
                NamedEntryTable ctlg = store.getOrCreate(catalog);

                // Add the schema
                ResultCache block = ctlg.getOrCreateEntry(schema);

                // Add the item
                block.putValue(meta);
            }
        }
    }

    // Invalidation, dispatched on the type
    public void invalidate(String name, String name2, int type, int phase)
    {
        synchronized (lock)
        {
            // Type 1 sets the tree's mode, and type 2 sets the phase of one catalog or of all
            // catalogs. Types 4, 8 and 16 set that version kind on schema entries, and any other
            // type does nothing.
            switch (type)
            {
                case 1:
                    setStoreMode(phase);
                    break;

                case 2:
                    setCatalogPhase(name, phase);
                    break;

                case 4:
                        setEntryVersion(name, name2, 4, phase);
                    break;

                case 8:
                        setEntryVersion(name, name2, 8, phase);
                    break;

                case 16:
                        setEntryVersion(name, name2, 16, phase);
                    break;
            }
        }
    }

    public String resolveCatalog(String nm, String entryName)
    {
        // Fall back to the given name, then to the default catalog
        String s = entryName;
        // Order is entryName, then nm, then the default. For example, ("a", "") gives "a", and
        // (null, null) gives the constructor's catalog.
        if (JsonUtil.isNullOrEmpty(s)) s = nm;
        if (JsonUtil.isNullOrEmpty(s)) s = catalog;

        return s;
    }

    public String resolveSchema(String nm, String entryName)
    {
        // Fall back to the given name, then to the default schema
        String s = entryName;
        // Same order as resolveCatalog, ending at the constructor's schema.
        if (JsonUtil.isNullOrEmpty(s)) s = nm;
        if (JsonUtil.isNullOrEmpty(s)) s = schema;

        return s;
    }

    // Sets the store mode unless it is 3
    private void setStoreMode(int mode)
    {
        // Mode 3 is sticky: once the tree holds it, no later invalidate changes the mode.
        if (store.mode != 3)
            store.mode = mode;
    }

    // Sets the phase of one catalog, or of all catalogs if entryKey is null, unless it is 3
    private void setCatalogPhase(String entryKey, int phase)
    {
        NamedEntryTable block = null;
        if (entryKey == null)
        {
            List entries = store.getChildren();

            for (int i = 0; i < entries.size(); i++)
            {
                block = (NamedEntryTable) entries.get(i);
                // A catalog already in phase 3 keeps it. Only catalogs that exist are touched when
                // no name is given.
                if (block.phase != 3)
                    block.phase = phase;
            }
        }
        else
        {
            // Naming a catalog that is not there creates an empty one before its phase is set.
            block = store.getOrCreate(entryKey);
            if (block.phase != 3)
                block.phase = phase;
        }
    }

    // Sets the version of the given type on the matching schema entries;
    // a null name or entryName matches all
    private void setEntryVersion(String name, String entryName, int type, int phase)
    {
        NamedEntryTable block = null;
        ResultCache schema = null;
        List schemasFirst = null;

        // A null name walks every existing catalog, and a null entryName walks each catalog's
        // existing schemas. A given entryName is created in each catalog where it is missing.
        if (name == null)
        {
            // Get a listing of all catalogs
            List schemasSecond = store.getChildren();

            for (int x = 0; x < schemasSecond.size(); x++)
            {
                block = (NamedEntryTable) schemasSecond.get(x);

                if (entryName == null)
                {
                    // Get a listing of all schemas
                    schemasFirst = block.listEntries();

                    for (int l = 0; l < schemasFirst.size(); l++)
                    {
                        schema = (ResultCache) schemasFirst.get(l);
                        schema.setVersion(type, phase);
                    }
                }
                else
                {
                    schema = block.getOrCreateEntry(entryName);
                    schema.setVersion(type, phase);
                }
            }
        }
        else
        {
            // A named catalog is created if absent, just as in setCatalogPhase.
            block = store.getOrCreate(name);

            if (entryName == null)
            {
                // Get a listing of all schemas
                schemasFirst = block.listEntries();

                for (int l = 0; l < schemasFirst.size(); l++)
                {
                    schema = (ResultCache) schemasFirst.get(l);
                    schema.setVersion(type, phase);
                }
            }
            else
            {
                schema = block.getOrCreateEntry(entryName);
                schema.setVersion(type, phase);
            }
        }
    }
}
