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
	 * Shared by every instance in the process and keyed by the computed connection key, so
	 * connections with equal settings share one entry.
	 */
	private static Hashtable<String, CacheEntry> cache = new Hashtable<String, CacheEntry>();

	protected JsonConnection connection;
	private QueryPlan listener;
	private ConnectionContext delegate;
	private CacheFlags flags;
	protected String cacheKey;
	private int cacheDuration;


	/**
	 * Takes a reference on an existing entry under the same key; an entry not yet created is not
	 * retained here.
	 */
	public CachingMetaData(Repository connection, ConnectionContext context)
	{
		this.delegate = context;
		this.connection = (JsonConnection)connection;
		this.flags = createFlags((JsonConnection)connection);
		// Cache lifetime comes from the "schemacacheduration" property and defaults to 3600 when
		// that is absent or empty.
		this.cacheDuration = this.getCacheDuration(3600);
		this.cacheKey = this.computeCacheKey();

		synchronized (CachingMetaData.cache)
		{
			if (CachingMetaData.cache.containsKey(this.cacheKey))
			{
				CachingMetaData.cache.get(this.cacheKey).retain();
			}
		}
	}


	/**
	 * Swaps in a new table instead of clearing it, so instances keep their keys but their next
	 * lookup creates fresh entries.
	 */
	public static void clearCache()
	{
		synchronized (CachingMetaData.cache)
		{
			CachingMetaData.cache = new Hashtable<String, CacheEntry>();
		}
	}

	/**
	 * Double-checked creation: the unlocked read covers the common hit, and the recheck under the
	 * lock keeps two threads from each creating an entry for the same key.
	 */
	protected static CacheEntry getOrCreateCache(String key, JsonConnection connection)
	{
		CacheEntry entry = CachingMetaData.cache.get(key);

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

			entry = new CacheEntry(connection.getKey(), connection.getType());
			CachingMetaData.cache.put(key, entry);
		}

		return entry;
	}

	/**
	 * A connection property overrides the global config default, and every kind defaults to
	 * enabled; Catalogs share the schema setting and Views share the table setting.
	 */
	private static boolean isCacheEnabled(MetadataObjectType objectType, JsonConnection connection)
	{
		boolean flag = false;

		switch (objectType)
		{
			case Catalogs:
			case Schemas:
				flag = connection.getBooleanProperty("cachemetadataschema", ConfigRegistry.instance.getBoolean(ConfigKey.CacheMetadataSchemas, true));
				break;
			case Tables:
			case Views:
				flag = connection.getBooleanProperty("cachemetadatatable", ConfigRegistry.instance.getBoolean(ConfigKey.CacheMetadataTables, true));
				break;
			case Columns:
				flag = connection.getBooleanProperty("cachemetadatatablecolumns", ConfigRegistry.instance.getBoolean(ConfigKey.CacheMetadataTableColumns, true));
				break;
			case Procedures:
				flag = connection.getBooleanProperty("cachemetadataprocedures", ConfigRegistry.instance.getBoolean(ConfigKey.CacheMetadataProcedures, true));
				break;
			case SpParameters:
				flag = connection.getBooleanProperty("cachemetadataprocedureparameters", ConfigRegistry.instance.getBoolean(ConfigKey.CacheMetadataProcedureParameters, true));
				break;
			case Indexes:
				flag = connection.getBooleanProperty("cachemetadataindex", ConfigRegistry.instance.getBoolean(ConfigKey.CacheMetadataIndex, true));
				break;
			default:
				break;
		}

		return flag;
	}

	/**
	 * The more names the request fixes, the less of the cache it can mark Full; for example,
	 * catalog only gives Partial, Full, Full, and nothing gives Full at all three levels.
	 */
	private static CompletenessInfo computeCacheLevel(String catalog, String schema, String table)
	{
		CompletenessInfo obj = null;
		
		if (table != null) 
		{
			obj = new CompletenessInfo(CacheCompleteness.Partial, CacheCompleteness.Partial, CacheCompleteness.Partial);
		}
		else if (schema != null) 
		{
			obj = new CompletenessInfo(CacheCompleteness.Partial, CacheCompleteness.Partial, CacheCompleteness.Full);
		}
		else if (catalog != null) 
		{
			obj = new CompletenessInfo(CacheCompleteness.Partial, CacheCompleteness.Full, CacheCompleteness.Full);
		}
		else 
		{
			obj = new CompletenessInfo(CacheCompleteness.Full, CacheCompleteness.Full, CacheCompleteness.Full);
		}
		
		return obj;
	}

	@Override
	public void setListener(QueryPlan listener)
	{
		this.listener = listener;
	}

	@Override
	public QueryPlan getListener()
	{
		return this.listener;
	}

	@Override
	public Configuration getConfig()
	{
		return this.connection.getConfiguration();
	}

	@Override
	public ConnectionContext getDelegate() throws Exception
	{
		return this.delegate;
	}

	@Override
	public int getDelegateValue() throws Exception
	{
		int val = 0;

		if (this.delegate != null)
		{
			val = this.delegate.getDelegateValue();
		}

		return val;
	}

	@Override
	public boolean isDelegateReady() throws Exception
	{
		boolean flag = false;

		if (this.delegate != null)
		{
			flag = this.delegate.isDelegateReady();
		}

		return flag;
	}

	/**
	 * With no delegate this returns an empty array and never touches the cache.
	 */
	@Override
	public String[] getSchemaNames() throws Exception
	{
		String[] schemaNames = new String[0];

		if (this.delegate == null)
		{
			return schemaNames;
		}
		if (this.flags.schemas)
		{
			CacheEntry cacheEntry = CachingMetaData.getOrCreateCache(this.getOrComputeCacheKey(), this.connection);
			// The expiry is refreshed on every access, hits included.
			cacheEntry.setExpiry(this.cacheDuration);

			schemaNames = cacheEntry.getSchemaNames();
			if (schemaNames != null)
			{
				return schemaNames;
			}

			String[] value;
			// The per-item lock lets only one thread fetch from the delegate, and the recheck
			// returns what another thread stored while this one waited.
			synchronized (cacheEntry.getSchemaNamesLock())
			{
				value = cacheEntry.getSchemaNames();
				if (value != null)
				{
					return value;
				}

				schemaNames = this.delegate.getSchemaNames();

				// Storing the data and its completeness under the entry's write lock keeps readers
				// from seeing one without the other.
				synchronized (cacheEntry.getWriteLock())
				{
					cacheEntry.putSchemaNames(schemaNames);
					cacheEntry.setSchemaNamesCompleteness(CompletenessInfo.COMPLETE);
				}
			}
		}
		else
		{
			schemaNames = this.delegate.getSchemaNames();
		}

		return schemaNames;
	}

	@Override
	public ColumnInfo[] getSchemaInfo(String dbName) throws Exception
	{
		ColumnInfo[] tableNames = new ColumnInfo[0];

		if (this.delegate == null)
		{
			return tableNames;
		}

		if (this.flags.catalogs)
		{
			CacheEntry cacheEntry = CachingMetaData.getOrCreateCache(this.getOrComputeCacheKey(), this.connection);
			cacheEntry.setExpiry(this.cacheDuration);

			tableNames = cacheEntry.getSchemaInfo(dbName);
			if (tableNames != null)
			{
				return tableNames;
			}

			ColumnInfo[] value;
			synchronized (cacheEntry.getSchemaInfoLock(dbName))
			{
				if ((value = cacheEntry.getSchemaInfo(dbName)) != null)
				{
					return value;
				}
				tableNames = this.delegate.getSchemaInfo(dbName);

				synchronized (cacheEntry.getWriteLock())
				{
					cacheEntry.putSchemaInfo(dbName, tableNames);
					cacheEntry.setSchemaInfoCompleteness(dbName, computeCacheLevel(dbName, null, null));
				}
			}
		}
		else
		{
			tableNames = this.delegate.getSchemaInfo(dbName);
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
			CacheEntry cacheEntry = CachingMetaData.getOrCreateCache(this.getOrComputeCacheKey(), this.connection);
			cacheEntry.setExpiry(this.cacheDuration);

			tableNames = cacheEntry.getTables(dbName, schema, sCriteria);
			if (tableNames != null)
			{
				return tableNames;
			}

			ProcedureInfo[] value;
			// The key includes sCriteria, but the data is stored only by dbName and schema;
			// completeness records whether that list is full or filtered.
			synchronized (cacheEntry.getTablesLock(dbName, schema, sCriteria))
			{
				if ((value = cacheEntry.getTables(dbName, schema, sCriteria)) != null)
				{
					return value;
				}
				tableNames = this.delegate.getTables(dbName, schema, sCriteria);

				synchronized (cacheEntry.getWriteLock())
				{
					cacheEntry.putTables(dbName, schema, tableNames);

					CompletenessInfo completenessInfo = computeCacheLevel(dbName, schema, sCriteria);
					cacheEntry.setCompleteness(dbName, schema, MetadataObjectType.Tables, completenessInfo);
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
			CacheEntry cacheEntry = CachingMetaData.getOrCreateCache(this.getOrComputeCacheKey(), this.connection);
			cacheEntry.setExpiry(this.cacheDuration);

			tableNames = cacheEntry.getViews(dbName, schema, sCriteria);
			if (tableNames != null)
			{
				return tableNames;
			}

			ProcedureInfo[] value;
			synchronized (cacheEntry.getViewsLock(dbName, schema, sCriteria))
			{
				if ((value = cacheEntry.getViews(dbName, schema, sCriteria)) != null)
				{
					return value;
				}
				tableNames = this.delegate.getViews(dbName, schema, sCriteria);

				synchronized (cacheEntry.getWriteLock())
				{
					cacheEntry.putViews(dbName, schema, tableNames);

					CompletenessInfo completenessInfo = computeCacheLevel(dbName, schema, sCriteria);
					cacheEntry.setCompleteness(dbName, schema, MetadataObjectType.Views, completenessInfo);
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
			CacheEntry cacheEntry = CachingMetaData.getOrCreateCache(this.getOrComputeCacheKey(), this.connection);
			cacheEntry.setExpiry(this.cacheDuration);

			tableNames = cacheEntry.getProcedures(dbName, schema, sCriteria);
			if (tableNames != null)
			{
				return tableNames;
			}

			PrimaryKeyInfo[] value;
			synchronized (cacheEntry.getProceduresLock(dbName, schema, sCriteria))
			{
				if ((value = cacheEntry.getProcedures(dbName, schema, sCriteria)) != null)
				{
					return value;
				}
				tableNames = this.delegate.getProcedures(dbName, schema, sCriteria);

				synchronized (cacheEntry.getWriteLock())
				{
					cacheEntry.putProcedures(dbName, schema, tableNames);

					CompletenessInfo completenessInfo = computeCacheLevel(dbName, schema, sCriteria);
					cacheEntry.setCompleteness(dbName, schema, MetadataObjectType.Procedures, completenessInfo);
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
			CacheEntry cacheEntry = CachingMetaData.getOrCreateCache(this.getOrComputeCacheKey(), this.connection);
			// Columns, indexes and procedure parameters have their own expiry and write locks, and
			// store no completeness.
			cacheEntry.setColumnsExpiry(this.cacheDuration);

			tableNames = cacheEntry.getColumns(dbName, schema, table);
			if (tableNames != null)
			{
				return tableNames;
			}

			TableInfo[] value;
			synchronized (cacheEntry.getColumnsLock(dbName, schema, table))
			{
				if ((value = cacheEntry.getColumns(dbName, schema, table)) != null)
				{
					return value;
				}
				tableNames = this.delegate.getColumns(dbName, schema, table);

				synchronized (cacheEntry.getColumnsWriteLock(dbName, schema, table))
				{
					cacheEntry.putColumns(false, dbName, schema, table, tableNames);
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
			CacheEntry cacheEntry = CachingMetaData.getOrCreateCache(this.getOrComputeCacheKey(), this.connection);
			cacheEntry.setIndexesExpiry(this.cacheDuration);

			indexInfo = cacheEntry.getIndexes(dbName, schema, table);
			if (indexInfo != null)
			{
				return indexInfo;
			}

			ForeignKeyInfo[] value;
			synchronized (cacheEntry.getIndexesLock(dbName, schema, table))
			{
				if ((value = cacheEntry.getIndexes(dbName, schema, table)) != null)
				{
					return value;
				}
				indexInfo = this.delegate.getIndexes(dbName, schema, table);

				synchronized (cacheEntry.getIndexesWriteLock(dbName, schema, table))
				{
					cacheEntry.putIndexes(false, dbName, schema, table, indexInfo);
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
	public IndexInfo[] getProcedureParameters(String dbName, String schema, String procName) throws Exception
	{
		IndexInfo[] index2Names = new IndexInfo[0];

		if (this.delegate == null)
		{
			return index2Names;
		}

		if (this.flags.procedureParameters)
		{
			CacheEntry cacheEntry = CachingMetaData.getOrCreateCache(this.getOrComputeCacheKey(), this.connection);
			cacheEntry.setProcedureParametersExpiry(this.cacheDuration);

			index2Names = cacheEntry.getProcedureParameters(dbName, schema, procName);
			if (index2Names != null)
			{
				return index2Names;
			}

			IndexInfo[] value;
			synchronized (cacheEntry.getProcedureParametersLock(dbName, schema, procName))
			{
				if ((value = cacheEntry.getProcedureParameters(dbName, schema, procName)) != null)
				{
					return value;
				}
				index2Names = this.delegate.getProcedureParameters(dbName, schema, procName);

				synchronized (cacheEntry.getProcedureParametersWriteLock(dbName, schema, procName))
				{
					cacheEntry.putProcedureParameters(false, dbName, schema, procName, index2Names);
				}
			}
		}
		else
		{
			index2Names = this.delegate.getProcedureParameters(dbName, schema, procName);
		}

		return index2Names;
	}

	/**
	 * The delegate's result is discarded; this always returns null.
	 */
	@Override
	public ResultSetWrapper execute(RowQuery command) throws Exception
	{
		if (this.delegate != null)
		{
			this.delegate.execute(command);
		}
		return null;
	}

	@Override
	public ResultSetWrapper executeWithOptions(RowQuery command, QueryParams parameters, int queryOptions) throws Exception
	{
		if (this.delegate != null)
		{
			this.delegate.executeWithOptions(command, parameters, queryOptions);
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
	public void close() throws Exception
	{
		if (this.delegate != null)
		{
			this.delegate.close();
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
	public void setConnection(Repository config)
	{
		this.connection = (JsonConnection)config;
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
	public void commit() throws Exception
	{
		if (this.delegate != null)
		{
			this.delegate.commit();
		}
	}

	@Override
	public void rollback() throws Exception
	{
		if (this.delegate != null)
		{
			this.delegate.rollback();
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
	public void setFetchSize(int value0) throws Exception
	{
		if (this.delegate != null)
		{
			this.delegate.setFetchSize(value0);
		}
	}


	// Invalidates the cached metadata of the given kind for the given names.
	public void invalidate(MetadataObjectType objectType, String schema, String table, String column)
	{
		// The kinds here map straight onto invalidate calls; column, index and parameter caches
		// each have their own call, and the three name arguments go through in order.
		if ((objectType == MetadataObjectType.Catalogs) || (objectType == MetadataObjectType.Schemas) ||
				(objectType == MetadataObjectType.Tables) || (objectType == MetadataObjectType.Views)
				|| (objectType == MetadataObjectType.Procedures))
		{
			// Uses cacheKey directly rather than getOrComputeCacheKey, so it relies on the key set
			// in the constructor or by refreshCacheKey.
			CachingMetaData.getOrCreateCache(this.cacheKey, this.connection).invalidate(objectType, schema, table, column);
		}
		else if (objectType == MetadataObjectType.Columns)
		{
			CachingMetaData.getOrCreateCache(this.cacheKey, this.connection).invalidateColumns(schema, table, column);
		}
		else if (objectType == MetadataObjectType.Indexes)
		{
			CachingMetaData.getOrCreateCache(this.cacheKey, this.connection).invalidateIndexes(schema, table, column);
		}
		else if (objectType == MetadataObjectType.SpParameters)
		{
			CachingMetaData.getOrCreateCache(this.cacheKey, this.connection).invalidateProcedureParameters(schema, table, column);
		}
	}

	/**
	 * Moves the existing entry to the new key so cached data survives a change in connection
	 * settings; the whole move runs under the table lock.
	 */
	public void refreshCacheKey()
	{
		synchronized (CachingMetaData.cache)
		{
			String oldKey = this.cacheKey;
			String newKey = this.computeCacheKey();

			// Only move cache information if the new key is different.
			if (!oldKey.equals(newKey))
			{
				// Only move the cache if the old key exists.
				if (CachingMetaData.cache.containsKey(oldKey))
				{
					CacheEntry entry = CachingMetaData.cache.get(oldKey);

					CachingMetaData.cache.remove(oldKey);
					CachingMetaData.cache.put(newKey, entry);
				}
			}
			this.cacheKey = newKey;
		}
	}

	/**
	 * Pairs with the retain in the constructor.
	 */
	public void releaseCache()
	{
		synchronized (this.cache)
		{
			if (CachingMetaData.cache.containsKey(this.cacheKey))
			{
				CachingMetaData.cache.get(this.cacheKey).release();
			}
		}
	}

	/**
	 * String properties are left out and only the connection string carries them, while non-string
	 * ones add their hash code; names starting with "_persist_" never affect the key. Upper-casing
	 * makes the key ignore case.
	 */
	private String computeCacheKey()
	{
		String s = connection.getConnectionString(true);
		String[] names = connection.getNames();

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

			s += ";" + name + "=" + prop.hashCode();
		}

		return s.toUpperCase();
	}

	private int getCacheDuration(int defaultValue)
	{
		String s = connection.getProperty("schemacacheduration");
		int value = defaultValue;

		if (!JsonUtil.isNullOrEmpty(s))
		{
			try
			{
				// On a parse failure the value stays at the default and a warning is logged at
				// level 3.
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

		cacheFlags.schemas = cacheFlags.catalogs = CachingMetaData.isCacheEnabled(MetadataObjectType.Schemas, connection2);
		cacheFlags.views = cacheFlags.tables = CachingMetaData.isCacheEnabled(MetadataObjectType.Tables, connection2);
		cacheFlags.columns = CachingMetaData.isCacheEnabled(MetadataObjectType. Columns, connection2);
		cacheFlags.procedures = CachingMetaData.isCacheEnabled(MetadataObjectType.Procedures, connection2);
		cacheFlags.procedureParameters = CachingMetaData.isCacheEnabled(MetadataObjectType.SpParameters, connection2);
		cacheFlags.indexes = CachingMetaData.isCacheEnabled(MetadataObjectType.Indexes, connection2);

		return cacheFlags;
	}

	/**
	 * Recomputes lazily if the key is null or empty.
	 */
	private String getOrComputeCacheKey()
	{
		if (JsonUtil.isNullOrEmpty(this.cacheKey))
		{
			this.cacheKey = this.computeCacheKey();
		}

		return this.cacheKey;
	}
}
