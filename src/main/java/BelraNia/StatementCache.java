/*
 * Caches CachedStatement objects by key, with every read and write under one lock. get clears an
 * entry it finds invalid and returns null for it. Once put takes the count above 200, put clears
 * every invalid entry plus the single oldest one.
 */
package BelraNia;

import java.util.Hashtable;
import java.util.Vector;

public class StatementCache {
	private Hashtable entries = new Hashtable();
	private Object lock = new Object();
	private int maxSize = 200;
	
	public StatementCache() {
	}
	
	public void put(CachedStatement s) {
		synchronized (lock) {
			TableUtil.put(entries, s.getKey(), s);
			if (TableUtil.size(entries) > maxSize) {
				evictEntries();
			}
		}
	}
	
	public CachedStatement get(byte[] sql) {
		synchronized (lock) {
			// Hits depend on keyFor producing the same key that getKey returned when the statement
			// was stored.
			String sig = CachedStatement.keyFor(sql);
			CachedStatement s = (CachedStatement)TableUtil.get(entries, sig);
			if (s != null && !s.isValid()) {
				TableUtil.put(entries, sig, null);
				s = null;
			}
			return s;
		}
	}
	
	// Removes invalid entries and the least recently used one
	private void evictEntries() {
		java.util.Iterator keys = TableUtil.keys(entries);
		Vector invalids = new Vector();
		CachedStatement lru = null;
		while (keys.hasNext()) {
			String k = (String)keys.next();
			CachedStatement s = (CachedStatement)TableUtil.get(entries, k);
			if (s != null) {
				if (!s.isValid()) {
					invalids.add(k);
				}
				if (s.olderThan(lru)) {
					lru = s;
				}
			}
		}
		if (lru != null) {
			TableUtil.put(entries, lru.getKey(), null);
		}
		for (int i = 0; i < invalids.size(); i++) {
			TableUtil.put(entries, (String)invalids.get(i), null);
		}
	}
}
