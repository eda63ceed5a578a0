/*
 * Wraps another ConnectionContext and caches its metadata lookups in one process-wide table,
 * shared by every instance whose connection yields the same key. Each lookup returns an empty
 * array when there is no delegate. If caching is enabled for that kind, the lookup fetches or
 * creates the shared entry, passes it the cache duration, and returns a hit; on a miss it locks,
 * re-checks, asks the delegate and stores the result. If caching is off, the lookup calls the
 * delegate directly. Flags, duration and key are all computed from the connection in the
 * constructor.
 */
package BelraNia;

import java.util.Hashtable;

public class CachingMetaData implements ConnectionContext
{
	public static enum MetadataObjectType
	{
		Catalogs,
		Schemas,
		Tables,
		Views,
		Procedures,
		Columns,
		Indexes,
		SpParameters,
	};
	public static enum CacheCompleteness
	{
		Empty,
		Partial,
		Full
	};
	class CacheFlags
	{
		public boolean schemas;
		public boolean catalogs;
		public boolean tables;
		public boolean views;
		public boolean procedures;
		public boolean columns;
		public boolean indexes;
		public boolean procedureParameters;
	};

	/**
	 * Shared by all instances and keyed by the string from computeCacheKey; compound steps lock on
	 * this table itself.
	 */
	private static final Hashtable<String, MetadataCache2> cache = new Hashtable<String, MetadataCache2>();

	protected JsonConnection connection;
	private StatementListener listener;
	private ConnectionContext delegate;
	/**
	 * Set once in the constructor, so later changes to the connection's properties do not change
	 * which kinds are cached.
	 */
	private CacheFlags flags;
	protected String cacheKey;
	/**
	 * Read once in the constructor from the schemacacheduration property, defaulting to 3600, and
	 * handed to the entry before each cached lookup.
	 */
	private int cacheDuration;


	public CachingMetaData(MetadataSource connection, ConnectionContext context)
	{
		this.delegate = context;
		// The connection must be assigned before the next three calls, because getCacheDuration
		// and computeCacheKey read this field.
		this.connection = (JsonConnection)connection;
		this.flags = createFlags((JsonConnection)connection);
		this.cacheDuration = this.getCacheDuration(3600);
		this.cacheKey = this.computeCacheKey();

		synchronized (CachingMetaData.cache)
		{
			// Only an entry that already exists is acquired here. An entry created later by
			// getOrCreateCache is not acquired for this instance, which matters when pairing with
			// releaseCache.
			if (CachingMetaData.cache.containsKey(this.cacheKey))
			{
				CachingMetaData.cache.get(this.cacheKey).acquire();
			}
		}
	}


	/**
	 * Empties the shared table in place, so instances keep their keys but their next
	 * lookup creates fresh entries.
	 */
	public static void clearCache()
	{
		synchronized (CachingMetaData.cache)
		{
			CachingMetaData.cache.clear();
		}
	}

	protected static MetadataCache2 getOrCreateCache(String key, JsonConnection connection)
	{
		// The first read is unlocked. The locked re-check below stops two threads that both miss
		// from each creating and storing a separate entry for the same key.
		MetadataCache2 entry = CachingMetaData.cache.get(key);

		if (entry != null)
		{
			return entry;
		}

		synchronized (CachingMetaData.cache)
		{
			if (CachingMetaData.cache.containsKey(key))
			{
				return CachingMetaData.cache.get(key);
			}

			entry = new MetadataCache2(connection.getKey(), connection.getType());
			CachingMetaData.cache.put(key, entry);
		}

		return entry;
	}

	private static boolean isCacheEnabled(MetadataObjectType objectType, JsonConnection connection)
	{
		boolean flag = false;

		switch (objectType)
		{
			case Catalogs:
			case Schemas:
				// Each setting is a per-connection property whose default comes from the
				// ConfigRegistry value, which itself defaults to true. Catalogs and Schemas share
				// one property, as do Tables and Views.
				flag = connection.getBooleanProperty("cachemetadataschema", ConfigRegistry.current.getBoolean(ConfigKey.CacheMetadataSchemas, true));
				break;
			case Tables:
			case Views:
				flag = connection.getBooleanProperty("cachemetadatatable", ConfigRegistry.current.getBoolean(ConfigKey.CacheMetadataTables, true));
				break;
			case Columns:
				flag = connection.getBooleanProperty("cachemetadatatablecolumns", ConfigRegistry.current.getBoolean(ConfigKey.CacheMetadataTableColumns, true));
				break;
			case Procedures:
				flag = connection.getBooleanProperty("cachemetadataprocedures", ConfigRegistry.current.getBoolean(ConfigKey.CacheMetadataProcedures, true));
				break;
			case SpParameters:
				flag = connection.getBooleanProperty("cachemetadataprocedureparameters", ConfigRegistry.current.getBoolean(ConfigKey.CacheMetadataProcedureParameters, true));
				break;
			case Indexes:
				flag = connection.getBooleanProperty("cachemetadataindex", ConfigRegistry.current.getBoolean(ConfigKey.CacheMetadataIndex, true));
				break;
			default:
				break;
		}

		return flag;
	}

	/**
	 * The result depends on which names are non-null. With only a catalog it is (Partial, Full,
	 * Full); with a schema it is (Partial, Partial, Full); with a table, all three are Partial;
	 * with no names, all three are Full. The lookup methods pass their search criteria in the
	 * table slot, so any criteria makes the result all Partial.
	 */
	private static CompletenessInfo computeCacheLevel(String catalog, String schema, String table)
	{
		CompletenessInfo obj = null;
		
		if (table != null) 
		{
			obj = new CompletenessInfo(CacheTypes.CacheCompleteness.Partial, CacheTypes.CacheCompleteness.Partial, CacheTypes.CacheCompleteness.Partial);
		}
		else if (schema != null) 
		{
			obj = new CompletenessInfo(CacheTypes.CacheCompleteness.Partial, CacheTypes.CacheCompleteness.Partial, CacheTypes.CacheCompleteness.Full);
		}
		else if (catalog != null) 
		{
			obj = new CompletenessInfo(CacheTypes.CacheCompleteness.Partial, CacheTypes.CacheCompleteness.Full, CacheTypes.CacheCompleteness.Full);
		}
		else 
		{
			obj = new CompletenessInfo(CacheTypes.CacheCompleteness.Full, CacheTypes.CacheCompleteness.Full, CacheTypes.CacheCompleteness.Full);
		}
		
		return obj;
	}

	@Override
	public void setStatement(StatementListener listener)
	{
		this.listener = listener;
	}

	@Override
	public StatementListener getStatement()
	{
		return this.listener;
	}

	@Override
	public DriverCapabilities getCapabilities()
	{
		// Taken from the connection, not from the delegate.
		return this.connection.getDriverCapabilities();
	}

	@Override
	public ConnectionContext getInner() throws Exception
	{
		return this.delegate;
	}

	@Override
	public int getIsolationLevel() throws Exception
	{
		// With no delegate the level reports as 0.
		int val = 0;

		if (this.delegate != null)
		{
			val = this.delegate.getIsolationLevel();
		}

		return val;
	}

	@Override
	public boolean isAutoCommit() throws Exception
	{
		// With no delegate this reports false.
		boolean flag = false;

		if (this.delegate != null)
		{
			flag = this.delegate.isAutoCommit();
		}

		return flag;
	}

	@Override
	public String[] getCatalogs() throws Exception
	{
		String[] schemaNames = new String[0];

		if (this.delegate == null)
		{
			return schemaNames;
		}
		// schemas and catalogs are set together in createFlags, so they always agree, and either
		// one gates this path.
		if (this.flags.schemas)
		{
			MetadataCache2 cacheEntry = CachingMetaData.getOrCreateCache(this.getOrComputeCacheKey(), this.connection);
			// The entry receives the cache duration before every read, so any time-based clearing
			// it does happens ahead of the lookup.
			cacheEntry.clearStore(this.cacheDuration);

			// A null result means nothing is cached. This unlocked read serves hits without taking
			// the global lock.
			schemaNames = cacheEntry.getCachedNames();
			if (schemaNames != null)
			{
				return schemaNames;
			}

			String[] value;
			synchronized (cacheEntry.getGlobalLock())
			{
				// Re-checked under the lock because another thread may have filled the entry while
				// this one waited; only a thread that still misses calls the delegate.
				value = cacheEntry.getCachedNames();
				if (value != null)
				{
					return value;
				}

				// If the delegate throws, nothing is stored and the exception reaches the caller,
				// so the next call asks the delegate again.
				schemaNames = this.delegate.getCatalogs();

				synchronized (cacheEntry.getStore())
				{
					cacheEntry.setCachedNames(schemaNames);
					// Storing the names and recording completeness happen together under the store
					// lock.
					cacheEntry.invalidate(CompletenessInfo.COMPLETE);
				}
			}
		}
		else
		{
			schemaNames = this.delegate.getCatalogs();
		}

		return schemaNames;
	}

	@Override
	public ColumnInfo[] getSchemas(String dbName) throws Exception
	{
		ColumnInfo[] tableNames = new ColumnInfo[0];

		if (this.delegate == null)
		{
			return tableNames;
		}

		if (this.flags.catalogs)
		{
			MetadataCache2 cacheEntry = CachingMetaData.getOrCreateCache(this.getOrComputeCacheKey(), this.connection);
			cacheEntry.clearStore(this.cacheDuration);

			tableNames = cacheEntry.getSchemas(dbName);
			if (tableNames != null)
			{
				return tableNames;
			}

			ColumnInfo[] value;
			// Follows the same check, lock, re-check sequence as getCatalogs, with the lock object
			// chosen by the entry from the catalog name.
			synchronized (cacheEntry.getSchemaLock(dbName, null, null))
			{
				if ((value = cacheEntry.getSchemas(dbName)) != null)
				{
					return value;
				}
				tableNames = this.delegate.getSchemas(dbName);

				synchronized (cacheEntry.getStore())
				{
					cacheEntry.addSchemas(dbName, tableNames);
					// Completeness for a schema list comes from the catalog alone: (Partial, Full,
					// Full) for a non-null name, and all Full for null.
					cacheEntry.invalidate(dbName, computeCacheLevel(dbName, null, null));
				}
			}
		}
		else
		{
			tableNames = this.delegate.getSchemas(dbName);
		}

		return tableNames;
	}

	@Override
	public ProcedureInfo[] getTables(String dbName, String schema, String sCriteria) throws Exception
	{
		ProcedureInfo[] tableNames = new ProcedureInfo[0];

		if (this.delegate == null)
		{
			return tableNames;
		}

		if (this.flags.tables)
		{
			MetadataCache2 cacheEntry = CachingMetaData.getOrCreateCache(this.getOrComputeCacheKey(), this.connection);
			cacheEntry.clearStore(this.cacheDuration);

			tableNames = cacheEntry.getTables(dbName, schema, sCriteria);
			if (tableNames != null)
			{
				return tableNames;
			}

			ProcedureInfo[] value;
			synchronized (cacheEntry.getTableLock(dbName, schema, sCriteria))
			{
				if ((value = cacheEntry.getTables(dbName, schema, sCriteria)) != null)
				{
					return value;
				}
				tableNames = this.delegate.getTables(dbName, schema, sCriteria);

				synchronized (cacheEntry.getStore())
				{
					cacheEntry.addTables(dbName, schema, tableNames);

					// sCriteria fills the table slot, so a non-null pattern records all-Partial
					// completeness for this result. A null pattern records completeness from the
					// catalog and schema only.
					CompletenessInfo completenessInfo = computeCacheLevel(dbName, schema, sCriteria);
					cacheEntry.invalidate(dbName, schema, CacheTypes.MetadataObjectType.Tables, completenessInfo);
				}
			}
		}
		else
		{
			tableNames = this.delegate.getTables(dbName, schema, sCriteria);
		}

		return tableNames;
	}

	@Override
	public ProcedureInfo[] getViews(String dbName, String schema, String sCriteria) throws Exception
	{
		ProcedureInfo[] tableNames = new ProcedureInfo[0];

		if (this.delegate == null)
		{
			return tableNames;
		}

		if (this.flags.views)
		{
			MetadataCache2 cacheEntry = CachingMetaData.getOrCreateCache(this.getOrComputeCacheKey(), this.connection);
			cacheEntry.clearStore(this.cacheDuration);

			tableNames = cacheEntry.getViews(dbName, schema, sCriteria);
			if (tableNames != null)
			{
				return tableNames;
			}

			ProcedureInfo[] value;
			synchronized (cacheEntry.getAuxLock(dbName, schema, sCriteria))
			{
				if ((value = cacheEntry.getViews(dbName, schema, sCriteria)) != null)
				{
					return value;
				}
				tableNames = this.delegate.getViews(dbName, schema, sCriteria);

				synchronized (cacheEntry.getStore())
				{
					cacheEntry.addViews(dbName, schema, tableNames);

					CompletenessInfo completenessInfo = computeCacheLevel(dbName, schema, sCriteria);
					// Applies the same completeness rule as getTables, recorded under the Views
					// kind.
					cacheEntry.invalidate(dbName, schema, CacheTypes.MetadataObjectType.Views, completenessInfo);
				}
			}
		}
		else
		{
			tableNames = this.delegate.getViews(dbName, schema, sCriteria);
		}

		return tableNames;
	}

	@Override
	public PrimaryKeyInfo[] getProcedures(String dbName, String schema, String sCriteria) throws Exception
	{
		PrimaryKeyInfo[] tableNames = new PrimaryKeyInfo[0];

		if (this.delegate == null)
		{
			return tableNames;
		}

		if (this.flags.procedures)
		{
			MetadataCache2 cacheEntry = CachingMetaData.getOrCreateCache(this.getOrComputeCacheKey(), this.connection);
			cacheEntry.clearStore(this.cacheDuration);

			tableNames = cacheEntry.getProcedures(dbName, schema, sCriteria);
			if (tableNames != null)
			{
				return tableNames;
			}

			PrimaryKeyInfo[] value;
			synchronized (cacheEntry.getProcedureLock(dbName, schema, sCriteria))
			{
				if ((value = cacheEntry.getProcedures(dbName, schema, sCriteria)) != null)
				{
					return value;
				}
				tableNames = this.delegate.getProcedures(dbName, schema, sCriteria);

				synchronized (cacheEntry.getStore())
				{
					cacheEntry.addProcedures(dbName, schema, tableNames);

					CompletenessInfo completenessInfo = computeCacheLevel(dbName, schema, sCriteria);
					// Applies the same completeness rule, recorded under the Procedures kind.
					cacheEntry.invalidate(dbName, schema, CacheTypes.MetadataObjectType.Procedures, completenessInfo);
				}
			}
		}
		else
		{
			tableNames = this.delegate.getProcedures(dbName, schema, sCriteria);
		}
		return tableNames;
	}

	@Override
	public TableInfo[] getColumns(String dbName, String schema, String table) throws Exception
	{
		TableInfo[] tableNames = new TableInfo[0];

		if (this.delegate == null)
		{
			return tableNames;
		}

		if (this.flags.columns)
		{
			MetadataCache2 cacheEntry = CachingMetaData.getOrCreateCache(this.getOrComputeCacheKey(), this.connection);
			// Columns go through the entry's foreign-key methods, with their own expiry call and
			// no completeness record.
			cacheEntry.evictForeignKeys(this.cacheDuration);

			tableNames = cacheEntry.getForeignKeys(dbName, schema, table);
			if (tableNames != null)
			{
				return tableNames;
			}

			TableInfo[] value;
			synchronized (cacheEntry.getSequenceLock(dbName, schema, table))
			{
				if ((value = cacheEntry.getForeignKeys(dbName, schema, table)) != null)
				{
					return value;
				}
				tableNames = this.delegate.getColumns(dbName, schema, table);

				// Unlike the name lists, this write takes foreignKeyLock instead of getStore().
				synchronized (cacheEntry.foreignKeyLock(dbName, schema, table))
				{
					cacheEntry.addForeignKeys(false, dbName, schema, table, tableNames);
				}
			}
		}
		else
		{
			tableNames = this.delegate.getColumns(dbName, schema, table);
		}

		return tableNames;
	}

	@Override
	public ForeignKeyInfo[] getIndexes(String dbName, String schema, String table) throws Exception
	{
		ForeignKeyInfo[] indexInfo = new ForeignKeyInfo[0];

		if (this.delegate == null)
		{
			return indexInfo;
		}

		if (this.flags.indexes)
		{
			MetadataCache2 cacheEntry = CachingMetaData.getOrCreateCache(this.getOrComputeCacheKey(), this.connection);
			// Indexes follow the same path as columns, using their own expiry, lock and store
			// methods.
			cacheEntry.evictIndexes(this.cacheDuration);

			indexInfo = cacheEntry.getIndexes(dbName, schema, table);
			if (indexInfo != null)
			{
				return indexInfo;
			}

			ForeignKeyInfo[] value;
			synchronized (cacheEntry.indexLockFor(dbName, schema, table))
			{
				if ((value = cacheEntry.getIndexes(dbName, schema, table)) != null)
				{
					return value;
				}
				indexInfo = this.delegate.getIndexes(dbName, schema, table);

				synchronized (cacheEntry.getTypeLock(dbName, schema, table))
				{
					cacheEntry.addIndexes(false, dbName, schema, table, indexInfo);
				}
			}
		}
		else
		{
			indexInfo = this.delegate.getIndexes(dbName, schema, table);
		}

		return indexInfo;
	}

	@Override
	public ProcedureParameterMetadata[] getProcedureParameters(String dbName, String schema, String procName) throws Exception
	{
		ProcedureParameterMetadata[] index2Names = new ProcedureParameterMetadata[0];

		if (this.delegate == null)
		{
			return index2Names;
		}

		if (this.flags.procedureParameters)
		{
			MetadataCache2 cacheEntry = CachingMetaData.getOrCreateCache(this.getOrComputeCacheKey(), this.connection);
			cacheEntry.evictFunctions(this.cacheDuration);

			index2Names = cacheEntry.getFunctions(dbName, schema, procName);
			if (index2Names != null)
			{
				return index2Names;
			}

			ProcedureParameterMetadata[] value;
			// Here the outer lock object is found from one key that makeKey builds from all three
			// names.
			synchronized (cacheEntry.getKeyLock(MetadataCache2.makeKey(dbName, schema, procName)))
			{
				if ((value = cacheEntry.getFunctions(dbName, schema, procName)) != null)
				{
					return value;
				}
				index2Names = this.delegate.getProcedureParameters(dbName, schema, procName);

				synchronized (cacheEntry.functionLock(dbName, schema, procName))
				{
					cacheEntry.addFunctions(false, dbName, schema, procName, index2Names);
				}
			}
		}
		else
		{
			index2Names = this.delegate.getProcedureParameters(dbName, schema, procName);
		}

		return index2Names;
	}

	@Override
	public ResultSetWrapper prepare(RowQuery command) throws Exception
	{
		if (this.delegate != null)
		{
			// The delegate's result is not passed on; callers always receive null.
			this.delegate.prepare(command);
		}
		return null;
	}

	@Override
	public ResultSetWrapper execute(RowQuery command, QueryParams parameters, int queryOptions) throws Exception
	{
		if (this.delegate != null)
		{
			// As with prepare, callers always receive null here.
			this.delegate.execute(command, parameters, queryOptions);
		}
		return null;
	}

	@Override
	public void open() throws Exception
	{
		if (this.delegate != null)
		{
			this.delegate.open();
		}
	}

	@Override
	public void release() throws Exception
	{
		if (this.delegate != null)
		{
			this.delegate.release();
		}
	}

	@Override
	public void connect() throws Exception
	{
		if (this.delegate != null)
		{
			this.delegate.connect();
		}
	}

	@Override
	public void disconnect() throws Exception
	{
		if (this.delegate != null)
		{
			this.delegate.disconnect();
		}
	}

	@Override
	public void reset() throws Exception
	{
		if (this.delegate != null)
		{
			this.delegate.reset();
		}
	}

	@Override
	public void flush() throws Exception
	{
		if (this.delegate != null)
		{
			this.delegate.flush();
		}
	}

	@Override
	public void setConnection(MetadataSource config)
	{
		// Replacing the connection leaves the flags, duration and cache key as they were;
		// refreshCacheKey recomputes the key.
		this.connection = (JsonConnection)config;
	}

	@Override
	public MetadataSource getConnection()
	{
		return this.connection;
	}

	@Override
	public void setAutoCommit(boolean value0) throws Exception
	{
		if (this.delegate != null)
		{
			this.delegate.setAutoCommit(value0);
		}
	}

	@Override
	public void beginTransaction() throws Exception
	{
		if (this.delegate != null)
		{
			this.delegate.beginTransaction();
		}
	}

	@Override
	public void commitTransaction() throws Exception
	{
		if (this.delegate != null)
		{
			this.delegate.commitTransaction();
		}
	}

	@Override
	public void rollbackTransaction() throws Exception
	{
		if (this.delegate != null)
		{
			this.delegate.rollbackTransaction();
		}
	}

	@Override
	public void cancel() throws Exception
	{
		if (this.delegate != null)
		{
			this.delegate.cancel();
		}
	}

	@Override
	public void setIsolationLevel(int value0) throws Exception
	{
		if (this.delegate != null)
		{
			this.delegate.setIsolationLevel(value0);
		}
	}


	// Invalidates the cached metadata of the given kind for the given names.
	public void invalidate(MetadataObjectType objectType, String schema, String table, String column)
	{
		// The first five kinds are converted by name to CacheTypes.MetadataObjectType, so that
		// enum needs constants with the same names or valueOf throws. The other kinds go to their
		// own stores. The entry is fetched with cacheKey directly and is created if absent.
		if ((objectType == MetadataObjectType.Catalogs) || (objectType == MetadataObjectType.Schemas) ||
				(objectType == MetadataObjectType.Tables) || (objectType == MetadataObjectType.Views)
				|| (objectType == MetadataObjectType.Procedures))
		{
			CachingMetaData.getOrCreateCache(this.cacheKey, this.connection).removeFromStore(CacheTypes.MetadataObjectType.valueOf(objectType.name()), schema, table, column);
		}
		else if (objectType == MetadataObjectType.Columns)
		{
			CachingMetaData.getOrCreateCache(this.cacheKey, this.connection).removeForeignKeys(schema, table, column);
		}
		else if (objectType == MetadataObjectType.Indexes)
		{
			CachingMetaData.getOrCreateCache(this.cacheKey, this.connection).removeIndexes(schema, table, column);
		}
		else if (objectType == MetadataObjectType.SpParameters)
		{
			CachingMetaData.getOrCreateCache(this.cacheKey, this.connection).removeFunctions(schema, table, column);
		}
	}

	public void refreshCacheKey()
	{
		synchronized (CachingMetaData.cache)
		{
			// Moving the entry to the new key keeps cached data after the connection's
			// key-relevant properties change. Other instances that still hold the old key will
			// then miss and create a fresh entry.
			String oldKey = this.cacheKey;
			String newKey = this.computeCacheKey();

			// Only move cache information if the new key is different.
			if (!oldKey.equals(newKey))
			{
				// Only move the cache if the old key exists.
				if (CachingMetaData.cache.containsKey(oldKey))
				{
					MetadataCache2 entry = CachingMetaData.cache.get(oldKey);

					CachingMetaData.cache.remove(oldKey);
					CachingMetaData.cache.put(newKey, entry);
				}
			}
			this.cacheKey = newKey;
		}
	}

	public void releaseCache()
	{
		// Locks the same static table as the other methods, and releases an entry only if one
		// exists.
		synchronized (this.cache)
		{
			if (CachingMetaData.cache.containsKey(this.cacheKey))
			{
				CachingMetaData.cache.get(this.cacheKey).release();
			}
		}
	}

	private String computeCacheKey()
	{
		// The key starts from the connection string produced with the argument true.
		String s = connection.getConnectionString(true);
		java.util.List<String> names = connection.getNames();

		for (String name : names)
		{
			if (name.startsWith("_persist_"))
			{
				continue;
			}

			Object prop = connection.getRawProperty(name);

			// Only non-string properties add their hash code to the key.
			if (prop instanceof String)
			{
				continue;
			}

			// Example: connection string "a=b" with an Integer property port of 5000 gives
			// "a=b;port=5000", because an Integer's hash code is its value.
			s += ";" + name + "=" + prop.hashCode();
		}

		// Uppercasing makes keys that differ only in letter case share one entry; the example
		// above becomes "A=B;PORT=5000".
		return s.toUpperCase();
	}

	private int getCacheDuration(int defaultValue)
	{
		String s = connection.getProperty("schemacacheduration");
		int value = defaultValue;

		// A null or empty value keeps the default. A value that fails to parse logs a message at
		// level 3 and also keeps the default.
		if (!JsonUtil.isNullOrEmpty(s))
		{
			try
			{
				value = JsonUtil.parseInt(s, defaultValue);
			}
			catch (JsonException e)
			{
				connection.log("The QueryCache property requires a numeric value.", 3);
			}
		}
		return value;
	}

	private CacheFlags createFlags(JsonConnection connection2)
	{
		CacheFlags cacheFlags = new CacheFlags();

		// The chained assignments give each pair the same value, so catalogs always equals schemas
		// and views always equals tables.
		cacheFlags.schemas = cacheFlags.catalogs = CachingMetaData.isCacheEnabled(MetadataObjectType.Schemas, connection2);
		cacheFlags.views = cacheFlags.tables = CachingMetaData.isCacheEnabled(MetadataObjectType.Tables, connection2);
		cacheFlags.columns = CachingMetaData.isCacheEnabled(MetadataObjectType. Columns, connection2);
		cacheFlags.procedures = CachingMetaData.isCacheEnabled(MetadataObjectType.Procedures, connection2);
		cacheFlags.procedureParameters = CachingMetaData.isCacheEnabled(MetadataObjectType.SpParameters, connection2);
		cacheFlags.indexes = CachingMetaData.isCacheEnabled(MetadataObjectType.Indexes, connection2);

		return cacheFlags;
	}

	private String getOrComputeCacheKey()
	{
		// Recomputes only when the key is null or empty; otherwise the stored key is kept even if
		// the connection has changed since.
		if (JsonUtil.isNullOrEmpty(this.cacheKey))
		{
			this.cacheKey = this.computeCacheKey();
		}

		return this.cacheKey;
	}
}
