package BelraNia;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/**
 * Named table of column caches keyed by normalized name. Phase 3 means the entry list is complete.
 */
class NamedEntryTable extends ScopedTable {
	public int phase;
	private String name;
	private Hashtable<String, ResultCache> entries;

	public NamedEntryTable(String name, String tree, String entry) {
		super(tree, entry);
		this.name = name;
		this.phase = 1;
		this.key = ScopedTable.normalizeKey(this.name);
		this.entries = new Hashtable<String, ResultCache>();
	}

	/**
	 * A stale stamp drops every entry and resets to phase 1. Otherwise each cache expires its own
	 * old items.
	 */
	public void applyToEntries(int validStamp) {
		if (this.isExpired(validStamp)) {
			this.entries.clear();
			this.phase = 1;
		} else {
			Enumeration<String> iter = this.entries
					.keys();

			while (iter.hasMoreElements()) {
				String entryName = iter
						.nextElement();
				ResultCache entry = this.entries
						.get(entryName);
				entry.expireEntries(validStamp);
			}
		}
	}

	public int getPhase() {
		return this.phase;
	}

	public String getName() {
		return this.name;
	}

	public void addEntry(ColumnInfo col) {
		String name = col.getName();
		String key = ScopedTable.normalizeKey(name);

		// If the entry isn't already present, add it.
		if (!this.entries.containsKey(name)) {
			this.entries.put(key, new ResultCache(col,
					this.cacheLimit, this.cacheTimeout));
		} else {
			this.entries.remove(key);
			this.entries.put(key, new ResultCache(col,
					this.cacheLimit, this.cacheTimeout));
		}
	}

	/**
	 * Null means the answer is unknown (the table is stale, or the list is incomplete and the name
	 * is missing). An empty list means no match is known.
	 */
	public List<ColumnInfo> findEntries(String name,
			int validStamp) {
		if (this.isExpired(validStamp)) {
			return null;
		}

		List<ColumnInfo> result = new ArrayList<ColumnInfo>();

		if (name == null) {
			if (this.phase != 3) {
				return null;
			}

			Enumeration<String> iter = this.entries
					.keys();

			while (iter.hasMoreElements()) {
				String key = iter
						.nextElement();
				ResultCache entry = this.entries
						.get(key);
				result.add(entry.getSource());
			}
		} else {
			String key = ScopedTable.normalizeKey(name);

			if (!this.entries.containsKey(key)
					&& this.phase != 3) {
				return null;
			}

			if (this.entries.containsKey(key)) {
				result.add(this.entries.get(key).getSource());
			}
		}

		return result;
	}

	/**
	 * Returns the cached entry or adds a new one for this table, so repeated calls share one
	 * cache.
	 */
	public ResultCache getOrCreateEntry(String name) {
		ResultCache entry = null;
		String key = ScopedTable.normalizeKey(name);

		if (this.entries.containsKey(key)) {
			entry = this.entries.get(key);
		} else {
			entry = new ResultCache(
					new ColumnInfo(this.name, name, null), this.cacheLimit,
					this.cacheTimeout);

			this.entries.put(key, entry);
		}

		return entry;
	}

	/**
	 * Returns a fresh list. The order follows the hashtable and is not fixed.
	 */
	public List<ResultCache> listEntries() {
		List<ResultCache> symbols = new ArrayList<ResultCache>();
		Enumeration<String> iter = this.entries.keys();

		while (iter.hasMoreElements()) {
			symbols.add(this.entries.get(iter
					.nextElement()));
		}

		return symbols;
	}
}
