/*
 * Caches CacheValue entries per table under a lowercased schema->name key, so schema "Sales" and
 * table "Orders" map to "sales->orders". Null table references are ignored on store and return
 * null on lookup.
 */
package BelraNia;

import java.util.Hashtable;

public class KeyedTable extends Hashtable<String, CacheValue>
{
    /**
     * Static, so one lock is shared by every KeyedTable instance.
     */
    private static Object lock = new Object();

    private static String keyOf(TableReference schema)
    {
        return (schema.getSchema() + "->" + schema.getName()).toLowerCase();
    }

    public CacheValue lookup(TableReference schema)
    {
        if (schema == null) return null;

        String key = keyOf(schema);
        CacheValue ret;

        synchronized (lock)
        {
            ret = containsKey(key) ? get(key) : null;
        }

        return ret;
    }

    public void store(TableReference schema, CacheValue mapping)
    {
        if (schema == null) return;

        String key = keyOf(schema);
        synchronized (lock)
        {
            this.put(key, mapping);
        }
    }

    public boolean hasEntries()
    {
        return size() > 0;
    }
}
