/*
 * Keeps a connection's settings in a normalized property table, opens through a fixed order of
 * setting loads, checks, logging setup and transport connect, and answers catalog, schema, table,
 * view, column, index and procedure metadata requests. Each metadata call picks a path by the
 * UseNewMetadataApi property: the older one reads CacheManager under derived search keys, falls
 * back to the lazily made driver behind caching and filtering wrappers, rewrites names and stores
 * results; the newer one queries a CachingMetaData over a LoggingMetadataDriver and filters
 * patterns in memory. Every property write resets the CachedSettings snapshot the wrappers read.
 * Once open, setProperty ignores non-null keys that do not start with an underscore.
 */
package BelraNia;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Subclasses supply only createCommand; metadata, properties, logging and transactions are handled
 * in this class.
 */
public abstract class JsonConnection implements MetadataSource, ConnectionContext2 {
	/**
	 * One static lock, so getIndexes and findResults on the older metadata path run one at a time
	 * across every connection loaded by the same class loader, not just per instance.
	 */
	public static final Object LOCK = new Object();

	/**
	 * incrementAndGet runs before the value is read, so the first connection gets id "2", the next
	 * "3", and so on; ids do not repeat while the class stays loaded.
	 */
	private static AtomicLong CONNECTION_ID_COUNTER = new AtomicLong(1);

	/**
	 * Catalog name getKey returns before open when neither a catalog property nor a configured
	 * DefaultCatalog is present.
	 */
	public static final String DEFAULT_CATALOG = "CData";
	/**
	 * Key that buildConnectionString skips even when its value is a String.
	 */
	public static final String CONNECTION_OBJECT_KEY = "connectionobject";
	/**
	 * Sentinel for "no explicit verbosity"; getLogVerbosity compares logVerbosity against it.
	 */
	public static final int NO_VALUE = -1;
	public static final int FLAG_16 = 1 << 4; // 0x10
	public static final int FLAG_256 = 1 << 8; // 0x100
	public static final int FLAG_4096 = 1 << 12; // 0x1000
	public static final int FLAG_65536 = 1 << 16; // 0x10000
	public static final int FLAG_1048576 = 1 << 20; // 0x100000
	public static final int FLAG_16777216 = 1 << 24; // 0x1000000
	public static final String DEFAULT_SOCKET_TIMEOUT = "600";

	public int limit = -1;
	/**
	 * Cache of the older metadata path; created in the constructor before any property write,
	 * because setPropertyValue calls its updateConnectionKey on every write.
	 */
	protected CacheManager metadataCache;
	/**
	 * Keys are stored normalized with whitespace removed by setPropertyValue; values are usually
	 * Strings, and getProperty turns any other value into null. resetState swaps in an empty
	 * table.
	 */
	protected Hashtable<String, Object> properties = new Hashtable();
	/**
	 * Carries the connection name, the two locales set during open, and an optional driver class
	 * that createDriverOfType substitutes into the requested DriverType.
	 */
	protected ContextSettings connectionStringBuilder = new ContextSettings();

	/**
	 * Created lazily by getDriver or connectTransport and set back to null by resetState, so a
	 * reopen builds a fresh one.
	 */
	private ConnectionContext driver;
	/**
	 * Only built by getMetadataCatalog, which the UseNewMetadataApi path calls;
	 * removeColumnsCache, clearMetadataCache and resetState skip it while null.
	 */
	private CachingMetaData metadataCatalog;
	/**
	 * Used by startLogging to form the SINKEVENT log path when an event listener is set and no log
	 * file is configured.
	 */
	private String instanceId = IdGenerator.newId();
	/**
	 * Set by startLogging or setLogger, or built from traceListener by getContext while still
	 * null; close closes it if it is a ConnectionFileLog and drops it.
	 */
	private ConnectionLog logger;
	/**
	 * Prefixed to every log line and returned for the synthetic "_userconnection" property.
	 */
	private String connectionId = null;
	private MetadataProvider metadataProvider;
	private NameMapper nameMapper;
	private DriverFactory driverFactory;
	private SchemaFilter schemaFilter;
	private QueryEvaluator queryEvaluation;
	/**
	 * Becomes true only as the last step of openInternal, so getKey and getType use their pre-open
	 * fallbacks throughout opening, and setProperty accepts every key until then.
	 */
	private boolean opened = false;
	/**
	 * When set, startLogging logs even without a log file and raises the Verbosity property to at
	 * least 3.
	 */
	private EventListener eventListener = null;
	private TraceListener traceListener = null;
	private DriverCapabilities driverCapabilities;
	private Object userData = null;
	/**
	 * Replaced during open by applyValueModes when emptyvaluemode or nullvaluemode is present.
	 */
	ValueMode emptyValueMode = ValueMode.DEFAULT_EMPTY;
	ValueMode nullValueMode = ValueMode.DEFAULT_NULL;
	private FunctionRegistry functionRegistry;
	/**
	 * Built by getCultureFormat from the fallback locale, which comes from the culture property or
	 * the configured CultureName.
	 */
	private LocaleFormat uiLocaleFormat;
	/**
	 * Built by getLocaleFormat from the current locale set during open.
	 */
	private LocaleFormat cultureFormat;
	private boolean suppressLog = false;
	private java.io.Writer logWriter = null;
	/**
	 * Defaults to -1 until setLogVerbosity assigns it; once set, getLogVerbosity returns it
	 * instead of the cached "Verbosity" property.
	 */
	private int logVerbosity = -1;
	/**
	 * Lazily filled snapshot of frequently read properties; setPropertyValue and
	 * loadConnectionInfo reset it so the next read sees new values.
	 */
	private CachedSettings cacheSettings;
	private String catalogOverride;
	private BatchInfo lastBatch;

	public JsonConnection() {
		this(null);
	}

	/**
	 * Order matters: metadataCache and cacheSettings must exist before any property write, because
	 * setPropertyValue calls into both.
	 */
	public JsonConnection(String name) {
		this.connectionId = nextConnectionId();
		this.metadataCache = new CacheManager(this);
		this.functionRegistry = new FunctionRegistry(this);
		this.connectionStringBuilder.setName(name);
		this.cacheSettings = new CachedSettings();
	}

	/**
	 * Resolves the catalog from the property named by ConfigKey.CatalogProperty, or "catalog" if
	 * none is configured. Before open an absent value falls back to DefaultCatalog or
	 * DEFAULT_CATALOG. With UpperCaseIdentifiers on, a catalog "sales" comes back as "SALES". Many
	 * cache keys and default search catalogs below derive from this value.
	 */
	@Override
	public String getKey() {
		String catalog;
		String catalogField = ConfigRegistry.current.getString(ConfigKey.CatalogProperty);
		
		if (JsonUtil.isNullOrEmpty(catalogField)) {
			catalog = this.getProperty("catalog");
		} else {
			catalog = this.getProperty(catalogField);
		}

		if ((!this.opened) && (catalog == null)) {
			// The connection is not open yet, so fall back to a default catalog.
			String defaultCatalog = ConfigRegistry.current.getString(ConfigKey.DefaultCatalog);
			
			if (!JsonUtil.isNullOrEmpty(defaultCatalog)) {
				catalog = defaultCatalog;
			} else {
				catalog = DEFAULT_CATALOG;
			}
		}
		// A null left after open, or an empty value, becomes "", so getKey never returns null.
		if (JsonUtil.isNullOrEmpty(catalog)) {
			catalog = "";
		}
		if (this.isUpperCaseIdentifiers()) {
			catalog = catalog.toUpperCase();
		}

		return catalog;
	}

	@Override
	public String getType() {
		// Schema lookup order: getSchemaProperty (schema, then profile, only when multiple schemas
		// are allowed), then the property named by ConfigKey.SchemaProperty, else "schema". Before
		// open, a missing value becomes "JSON". After open a null schema is returned as null.
		String type;
		String schema = this.getSchemaProperty();
		// getSchemaProperty returns "" when AllowMultipleSchemas is off, so that case also falls
		// through to the plain property lookup.
		if ((schema == null) || (schema.length() <= 0)) {
			String schemaField = ConfigRegistry.current.getString(ConfigKey.SchemaProperty);
			if (JsonUtil.isNullOrEmpty(schemaField)) {
				schema = this.getProperty("schema");
			} else {
				schema = this.getProperty(schemaField);
			}
		}

		if (!this.opened && (schema == null)) {
			schema = "JSON";
		}
		// Upper-casing is skipped for null, so an open connection without a schema still returns
		// null.
		if (this.isUpperCaseIdentifiers() && schema != null) {
			type = schema.toUpperCase();
		} else {
			type = schema;
		}
		return type;
	}

	public boolean isConnected() {
		return this.opened;
	}

	/**
	 * A null or empty pattern removes every key; otherwise only keys whose stored form starts with
	 * pattern, compared case-sensitively.
	 */
	protected void removeSettings(String pattern) {
		Enumeration keys = this.properties.keys();
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			if (!JsonUtil.isNullOrEmpty(pattern) && !key.startsWith(pattern))
				continue;
			this.properties.remove(key);
		}
	}

	/**
	 * Exceptions from closing are ignored and the field is cleared, so a second call does nothing.
	 */
	protected void closeLogWriter() {
		if (this.logWriter != null) {
			try {
				this.logWriter.close();
			} catch (Exception e) {
				// empty catch block
			}
			this.logWriter = null;
		}
	}

	public void setLogWriter(java.io.Writer writer) {
		this.logWriter = writer;
	}

	public void setLogVerbosity(int verbosity) {
		this.logVerbosity = verbosity;
	}

	/**
	 * On failure the message and the connection string are logged at level 0 and the cause
	 * rethrown, as is for a JsonException and wrapped as ConnectionException otherwise; opened
	 * stays false because openInternal sets it last. On success both are logged at level 1.
	 */
	public void open() throws JsonException {
		boolean connectRequestImage;
		boolean maskConnectionString;
		StringBuilder buffer = new StringBuilder();
		String productEdition2 = this.connectionStringBuilder.getName();
		try {
			this.openInternal();
		} catch (Exception e) {
			// HideConnectionStringInLog replaces the whole string; otherwise
			// MaskSensitiveConnectionProperties, on unless set false, is passed as
			// buildConnectionString's masking flag.
			maskConnectionString = this.getBooleanProperty("HideConnectionStringInLog", false);
			connectRequestImage = this.getBooleanProperty("MaskSensitiveConnectionProperties", true);
			buffer.append("Failed to open JSON connection. Version: [18.0.6886.0].");
			if (!JsonUtil.isNullOrEmpty(productEdition2)) {
				buffer.append(" Edition: [" + productEdition2 + "].");
			}
			// If no logger was set and opening failed before startLogging ran, this reaches only a
			// logger getContext can build from a trace listener; with neither, the lines are
			// dropped.
			this.log(buffer.toString(), 0);
			this.log("Connection String: " + (maskConnectionString ? "***connection string masked***"
					: this.buildConnectionString(false, connectRequestImage)), 0);
			if (e instanceof JsonException) {
				throw (JsonException) e;
			}
			throw new JsonException("ConnectionException", ExceptionFormatter.format(e));
		}
		maskConnectionString = this.getBooleanProperty("HideConnectionStringInLog", false);
		connectRequestImage = this.getBooleanProperty("MaskSensitiveConnectionProperties", true);
		buffer.append(Messages.format("Opened {0} connection. Version: {1}.", "JSON", "18.0.6886.0"));
		if (!JsonUtil.isNullOrEmpty(productEdition2)) {
			buffer.append(" ").append(Messages.format("Edition: [{0}].", productEdition2));
		}
		this.log(buffer.toString(), 1);
		this.log(Messages.format("Connection String: {0}", maskConnectionString ? "***connection string masked***" : this
				.buildConnectionString(false, connectRequestImage)), 1);
		// Runs after the success logging and after opened became true, so a failure here surfaces
		// from open while the connection is already marked open.
		if (this.getBooleanProperty("ConnectOnOpen", false)) {
			this.connectDriver();
		}
	}

	/**
	 * The log writer is closed first in every case. Disconnect and state reset run only when open;
	 * disconnectSession swallows its own errors, so failures here come from resetState and are
	 * logged and wrapped as ConnectionException. The close message is logged before the logger is
	 * dropped.
	 */
	public void close() throws JsonException {
		this.closeLogWriter();
		try {
			if (this.opened) {
				this.disconnectSession();
				this.resetState();
			}
		} catch (Exception e) {
			this.log("Failed to close JSON connection. " + JsonUtil.getMessage(e), 1);
			throw new JsonException("ConnectionException", ExceptionFormatter.format(e));
		}
		this.log(Messages.format("Closed {0} connection.", "JSON"), 1);
		if (this.logger != null) {
			if (this.logger instanceof ConnectionFileLog) {
				((ConnectionFileLog) this.logger).close();
			}
			this.logger = null;
		}
	}

	/**
	 * getDriver returns null when no driver can be created; the failure this causes in driver.open
	 * is wrapped as ConnectionException, while a JsonException from open passes through unchanged.
	 */
	public void connectDriver() throws JsonException {
		ConnectionContext driver = this.getDriver();
		try {
			driver.open();
		} catch (JsonException je) {
			throw je;
		} catch (Exception e) {
			throw new JsonException("ConnectionException", ExceptionFormatter.format(e));
		}
	}

	/**
	 * Walks the chain of wrapped contexts from the driver through getInner and calls authenticate
	 * on the first OAuthSession found, then returns. The loop tests each context that still has an
	 * inner one; any failure is wrapped as ConnectionException.
	 */
	public void cancelActiveRequests() throws JsonException {
		ConnectionContext context = this.getDriver();
		try {
			for (; context.getInner() != null; context = context.getInner()) {
				if (context instanceof OAuthSession) {
					((OAuthSession) context).authenticate();
					return;
				}
			}
		} catch (Exception e) {
			throw new JsonException("ConnectionException", ExceptionFormatter.format(e));
		}
	}

	/**
	 * With UseNewMetadataApi, returns the metadata catalog's catalogs when the provider supports
	 * several, else just getKey. The older path tries the cache when cachemetadataschema
	 * (defaulting to CacheMetadataSchemas) is on; on a miss it asks the driver or uses getKey,
	 * then caches the list and records state (null, null, 1, 3). Driver errors are logged at level
	 * 1 and rethrown.
	 */
	public String[] getCatalogs() throws Exception {
		String[] catalogs;
		if (this.getBooleanProperty("UseNewMetadataApi", false)) {
			if (ConfigRegistry.current.getBoolean(ConfigKey.SupportsMultipleCatalogs, false)) {
				return this.getMetadataCatalog().getCatalogs();
			}
			return new String[] { this.getKey() };
		}
		catalogs = null;
		if (this.getBooleanProperty("cachemetadataschema", ConfigRegistry.current.getBoolean(ConfigKey.CacheMetadataSchemas, true))) {
			this.metadataCache.refreshCache();
			catalogs = this.metadataCache.getCatalogs();
		}
		// Reached when caching is off or the cache returned null.
		if (catalogs == null) {
			if (ConfigRegistry.current.getBoolean(ConfigKey.SupportsMultipleCatalogs, false)) {
				try {
					catalogs = this.getDriver().getCatalogs();
				} catch (Exception e) {
					this.log(Messages.format("Error: {0}", JsonUtil.getMessage(e)), 1);
					throw e;
				}
			} else {
				catalogs = new String[] { this.getKey() };
			}
			if (this.getBooleanProperty("cachemetadataschema", ConfigRegistry.current.getBoolean(ConfigKey.CacheMetadataSchemas, true))) {
				this.metadataCache.cacheCatalogs(catalogs);
				this.metadataCache.setCacheState(null, null, 1, 3);
			}
		}
		return catalogs;
	}

	/**
	 * Mirrors getCatalogs for schemas. Without multiple-schema support it returns one entry for
	 * getKey, with getType when AllowMultipleSchemas is on and "JSON" otherwise. With support,
	 * cached schemas are used when present; otherwise the driver's list is cached per catalog.
	 */
	public ColumnInfo[] getSchemas(String catalog) throws Exception {
		ColumnInfo[] schemas;
		if (this.getBooleanProperty("UseNewMetadataApi", false)) {
			if (ConfigRegistry.current.getBoolean(ConfigKey.SupportsMultipleSchemas, false)) {
				return this.getMetadataCatalog().getSchemas(catalog);
			}
			String schema = ConfigRegistry.current.getBoolean(ConfigKey.AllowMultipleSchemas, false) ? this.getType() : "JSON";
			ColumnInfo ti = new ColumnInfo(this.getKey(), schema, null);
			return new ColumnInfo[] { ti };
		}
		schemas = null;
		if (ConfigRegistry.current.getBoolean(ConfigKey.SupportsMultipleSchemas, false)) {
			try {
				ConnectionContext context = this.getDriver();
				if (this.getBooleanProperty("cachemetadataschema", ConfigRegistry.current.getBoolean(ConfigKey.CacheMetadataSchemas, true))) {
					this.metadataCache.refreshCache();
					schemas = this.metadataCache.getSchemas(catalog);
				}
				if (schemas == null) {
					schemas = context.getSchemas(catalog);
					if (this.getBooleanProperty("cachemetadataschema", ConfigRegistry.current.getBoolean(ConfigKey.CacheMetadataSchemas, true))) {
						// A null catalog means the driver returned schemas across catalogs, so
						// they are split and cached per catalog, with state (catalog, null, 2, 3)
						// for each.
						if (catalog == null) {
							String cubName;
							Enumeration k;
							// Maps an upper-cased catalog name to one spelling of it, the last one
							// seen. For catalogs "Sales", "SALES" and "hr" the map holds SALES to
							// "SALES" and HR to "hr".
							Hashtable cubs = new Hashtable();
							ColumnInfo[] columnInfoArray = schemas;
							int n = columnInfoArray.length;
							for (int i = 0; i < n; ++i) {
								ColumnInfo cub = columnInfoArray[i];
								cubName = cub.getCatalog();
								// Schemas without a catalog are not cached under any catalog.
								if (cubName == null)
									continue;
								cubs.put(cubName.toUpperCase(), cubName);
							}
							k = cubs.keys();
							while (k.hasMoreElements()) {
								String cachedCubName;
								cubName = (String) k.nextElement();
								String curCubName = ((String) cubs.get(cubName));
								java.util.List cached = new ArrayList();
								ColumnInfo[] ti2 = schemas;
								int nn = ti2.length;
								// Collects every schema whose catalog equals the chosen spelling
								// ignoring case, so in the example above both the "Sales" and the
								// "SALES" entries are cached under "SALES".
								for (int ii = 0; ii < nn; ++ii) {
									ColumnInfo item = ti2[ii];
									cachedCubName = item.getCatalog();
									if (cachedCubName == null || !JsonUtil.equalsIgnoreCase(cachedCubName, curCubName))
										continue;
									cached.add(item);
								}
								this.metadataCache.cacheSchemas(curCubName, (ColumnInfo[]) cached.toArray(new ColumnInfo[cached.size()]));
								this.metadataCache.setCacheState(curCubName, null, 2, 3);
							}
						} else {
							this.metadataCache.cacheSchemas(catalog, schemas);
							this.metadataCache.setCacheState(catalog, null, 2, 3);
						}
					}
				}
			} catch (Exception e) {
				this.log(Messages.format("Error: {0}", JsonUtil.getMessage(e)), 1);
				throw e;
			}
		} else {
			String schema;
			if (ConfigRegistry.current.getBoolean(ConfigKey.AllowMultipleSchemas, false)) {
				schema = this.getType();
			} else {
				schema = "JSON";
			}
			ColumnInfo ti = new ColumnInfo(this.getKey(), schema, null);
			schemas = new ColumnInfo[] { ti };
		}
		return schemas;
	}

	/**
	 * Returns tables. The UseNewMetadataApi path includes hidden tables, does not sort and stays
	 * within the given schema. The older path looks in the cache, fetches through
	 * getTablesInternal on a miss, and caches the result under the caller's catalog and schema.
	 */
	@Override
	public ProcedureInfo[] findItems(String catalog, String schema, String entry) throws Exception {
		ProcedureInfo[] tables;
		if (this.getBooleanProperty("UseNewMetadataApi", false)) {
			TableOptions options = new TableOptions();
			options.allSchemas = false;
			options.includeHidden = true;
			options.sort = false;
			return this.getTableMetadata(catalog, schema, entry, options);
		}
		tables = null;
		boolean tryCache = this.getBooleanProperty("cachemetadatatable", ConfigRegistry.current.getBoolean(ConfigKey.CacheMetadataTables, true));
		// Read before refreshCache; when true, getTablesInternal fetches every table and the cache
		// state is recorded for all catalogs and schemas.
		boolean full = tryCache ? this.metadataCache.hasFullMetadata(4) : false;
		if (tryCache) {
			this.metadataCache.refreshCache();
			String searchCatalog = null;
			String searchSchema = null;
			// Without multiple-catalog support the lookup ignores the catalog argument and uses
			// getKey; likewise getType replaces the schema argument without multiple-schema
			// support.
			if (ConfigRegistry.current.getBoolean(ConfigKey.SupportsMultipleCatalogs, false)) {
				searchCatalog = catalog;
			} else {
				searchCatalog = this.getKey();
			}
			if (ConfigRegistry.current.getBoolean(ConfigKey.SupportsMultipleSchemas, false)) {
				searchSchema = schema;
			} else {
				searchSchema = this.getType();
			}
			ColumnInfo s = new ColumnInfo(searchCatalog, searchSchema, null);
			tables = this.metadataCache.getTables(s, entry, SchemaType.ST_TABLE);
		}
		if (tables == null) {
			tables = this.getTablesInternal(catalog, schema, entry);
			if (tryCache) {
				this.metadataCache.cacheTables(catalog, schema, tables, SchemaType.ST_TABLE);
				if (full) {
					this.metadataCache.setCacheState(null, null, 4, 3);
				} else {
					// The last code is 3 when no entry name was given and 2 when one was;
					// findItems(null, null, "orders") records (null, null, 4, 2).
					this.metadataCache.setCacheState(catalog, schema, 4, entry == null ? 3 : 2);
				}
			}
		}
		return tables;
	}

	/**
	 * Same flow as findItems for views, using kind code 8 in hasFullMetadata and setCacheState and
	 * getViewsInternal on a miss.
	 */
	@Override
	public ProcedureInfo[] findLinks(String catalog, String schema, String entry) throws Exception {
		ProcedureInfo[] views;
		if (this.getBooleanProperty("UseNewMetadataApi", false)) {
			TableOptions options = new TableOptions();
			options.allSchemas = false;
			options.includeHidden = true;
			options.sort = false;
			return this.getViewMetadata(catalog, schema, entry, options);
		}
		views = null;
		boolean tryCache = this.getBooleanProperty("cachemetadatatable", ConfigRegistry.current.getBoolean(ConfigKey.CacheMetadataTables, true));
		boolean full = tryCache ? this.metadataCache.hasFullMetadata(8) : false;
		if (tryCache) {
			this.metadataCache.refreshCache();
			String searchCatalog = null;
			String searchSchema = null;
			if (ConfigRegistry.current.getBoolean(ConfigKey.SupportsMultipleCatalogs, false)) {
				searchCatalog = catalog;
			} else {
				searchCatalog = this.getKey();
			}
			if (ConfigRegistry.current.getBoolean(ConfigKey.SupportsMultipleSchemas, false)) {
				searchSchema = schema;
			} else {
				searchSchema = this.getType();
			}
			ColumnInfo s = new ColumnInfo(searchCatalog, searchSchema, null);
			views = this.metadataCache.getTables(s, entry, SchemaType.ST_VIEW);
		}
		if (views == null) {
			views = this.getViewsInternal(catalog, schema, entry);
			if (tryCache) {
				this.metadataCache.cacheTables(catalog, schema, views, SchemaType.ST_VIEW);
				if (full) {
					this.metadataCache.setCacheState(null, null, 8, 3);
				} else {
					this.metadataCache.setCacheState(catalog, schema, 8, entry == null ? 3 : 2);
				}
			}
		}
		return views;
	}

	/**
	 * Returns the columns of one table. The UseNewMetadataApi path includes hidden tables and
	 * pseudo-columns. The older path checks the cache, otherwise queries a driver, may regroup the
	 * result per table, rewrites names, caches each group and returns the group for entry; every
	 * outcome is logged with its duration.
	 */
	@Override
	public TableInfo[] findEntries(final String catalog, final String schema, final String entry) throws Exception {
		if (this.getBooleanProperty("UseNewMetadataApi", false)) {
			ColumnOptions options = new ColumnOptions();
			options.allTables = false;
			options.includeHiddenTables = true;
			options.includePseudoColumns = true;
			return this.getColumnMetadata(catalog, schema, entry, options);
		}
		StringBuffer queryLog = new StringBuffer();
		queryLog.append(Messages.format("Executed column schema query: [{0}],", entry));
		long startTime = System.currentTimeMillis();
		int logLevel = 1;
		try {
			boolean tryCache = this.getBooleanProperty("cachemetadatatablecolumns", ConfigRegistry.current.getBoolean(ConfigKey.CacheMetadataTableColumns, true));
			// When the cache holds full column metadata, the driver call below fetches the columns
			// of every table at once.
			boolean full = tryCache ? this.metadataCache.hasFullMetadata(32) : false;
			if (tryCache) {
				this.metadataCache.refreshCache();
			}
			// Serializes with other findEntries and removeColumnsCache calls that take the mutex
			// CacheManager.getMutex gives for the same entry, so a lookup and a clear of that
			// table's columns do not interleave.
			synchronized (CacheManager.getMutex(entry)) {
				boolean scriptCmd = false;
				TableInfo[] columns = null;
				TableInfo[] matchedColumns = null;
				if (tryCache) {
					// Null catalog and schema are looked up as getKey and getType, the same
					// defaults used when storing below.
					columns = this.metadataCache.getColumns(catalog == null ? this.getKey() : catalog, schema == null ? this.getType() : schema, entry);
				}
				if (columns == null) {
					this.log(Messages.format("Executing column schema query: [{0}].", entry), 2);

					// When full metadata was loaded and the cache is still valid, a miss means the
					// table is not known, so the call fails without querying the driver.
					if ((full) && (this.metadataCache.isCacheValid())) {
						throw ExceptionFactory.create("ConnectionException", "Unable to retrieve columns for table [{0}].", new Object[] { entry });
					}

					// Names that NameUtil.isSysProcedure recognizes after lower-casing go to a new
					// SystemDriver; their columns are returned but never cached, through the
					// continue further down.
					if (!JsonUtil.isNullOrEmpty(entry)) {
						scriptCmd = NameUtil.isSysProcedure(entry.toLowerCase());
					}
					ConnectionContext driver;
					if (scriptCmd) {
						driver = new SystemDriver();
						driver.setConnection(this);
					} else {
						driver = this.withMetadataCache(this.getDriver());
					}

					if (full) {
						columns = driver.getColumns(null, null, null);
					} else {
						columns = driver.getColumns(catalog, schema, entry);
					}

					List<TableInfo[]> cols = new ArrayList();
					// Without a full fetch, and unless AllowListExtraColumns is on, the whole
					// result is treated as one table.
					if (!full && !ConfigRegistry.current.isEnabled(ConfigKey.AllowListExtraColumns)) {
						cols.add(columns);
					} else {
						// Group the returned columns by table name
						Hashtable tmpCols = new Hashtable();
						// Groups by lower-cased table name, filing columns without a table name
						// under entry, and renumbers ordinals per group from 0. Columns A.x, a.y
						// and B.z give groups a with x at 0 and y at 1, and b with z at 0; group
						// order follows the Hashtable.
						for (TableInfo i : columns) {
							List<TableInfo> l0;
							String tableName = i.getTableName();
							if (JsonUtil.isNullOrEmpty(tableName)) {
								tableName = entry;
							}

							String key = tableName.toLowerCase();
							if (tmpCols.containsKey(key)) {
								l0 = (List) tmpCols.get(key);
							} else {
								l0 = new ArrayList();
								tmpCols.put(key, l0);
							}

							l0.add(new TableInfo(l0.size(), i));
						}

						Enumeration keys = tmpCols.keys();
						while (keys.hasMoreElements()) {
							List l = (List) tmpCols.get((String) keys.nextElement());
							cols.add((TableInfo[]) l.toArray(new TableInfo[l.size()]));
						}
					}

					for (TableInfo[] cols0 : cols) {
						TableInfo[] columns2 = cols0;
						boolean upperCaseIdentifiers = this.isUpperCaseIdentifiers();
						boolean returnCatalog = this.getBooleanProperty("ReturnCatalog", true);
						boolean returnSchema = this.getBooleanProperty("ReturnSchema", true);
						// Rewriting runs only when a name setting differs from its default:
						// ReturnCatalog or ReturnSchema false nulls that part, and
						// UpperCaseIdentifiers upper-cases schema, table and column names.
						if ((upperCaseIdentifiers) || (!returnCatalog) || (!returnSchema)) {
							List list = new ArrayList();
							for (TableInfo t : columns2) {
								String c = t.getCatalog();
								String s = t.getSchema();
								String tb = t.getTableName();
								String nam = t.getColumnName();
								if (!returnCatalog) {
									c = null;
								}
								if (!returnSchema) {
									s = null;
								}
								if (upperCaseIdentifiers) {
									String upperName = this.toIdentifierCase(nam);
									s = this.toIdentifierCase(s);
									tb = this.toIdentifierCase(tb);
									nam = this.toIdentifierCase(upperName);
								}
								// Base table and base column names are set to the rewritten names;
								// the other attributes are taken from the column being copied.
								list.add(TableInfo.copyWith(t, t.getOrdinal(), t.getDataType(), c, s, tb, tb, nam, nam, t.getTypeName(), 0,
										t.getColumnSize(), t.getPrecision(), t.getScale(), t.getDefaultValue(), t.isAutoIncrement(),
										t.isReadOnly(), t.isHidden(), t.isNullable(), t.isUnique(), t.isKey(), t.isGenerated(),
										t.getDescription(), t.getReference()));
							}
							columns2 = (TableInfo[]) list.toArray(new TableInfo[list.size()]);
						}
						// The first column's table name and InternalTableName attribute stand for
						// the whole group; an empty group or name falls back to entry.
						String actualEntryName = null;
						String internalTableName = null;
						if (columns2.length > 0) {
							actualEntryName = columns2[0].getTableName();
							internalTableName = columns2[0].getAttribute("InternalTableName");
						}
						if (JsonUtil.isNullOrEmpty(actualEntryName)) {
							actualEntryName = entry;
						}
						// The first group whose InternalTableName or table name equals entry,
						// ignoring case, becomes the result. For entry "orders_raw", a group with
						// InternalTableName "orders_raw" and table name "Orders" matches and is
						// cached under "Orders".
						if (matchedColumns == null && entry != null) {
							if (JsonUtil.equalsIgnoreCase(internalTableName, entry)) {
								actualEntryName = columns2[0].getTableName();
								matchedColumns = columns2;
							} else if (JsonUtil.equalsIgnoreCase(actualEntryName, entry)) {
								matchedColumns = columns2;
							}
						}

						if (scriptCmd) {
							continue;
						}

						// Each group is cached under its own table name only if absent, so a full
						// fetch fills the cache for every table while tables already cached keep
						// their entries.
						if (tryCache && 
								this.metadataCache.getColumns(catalog == null ? this.getKey() : catalog, schema == null ? this.getType() : schema, actualEntryName) == null) {
							this.metadataCache.cacheColumns(
									catalog == null ? this.getKey() : catalog, 
											schema == null ? this.getType() : schema, actualEntryName, columns2);
						}
					}
					if (tryCache && full) {
						this.metadataCache.setCacheState(null, null, 32, 3);
					}
				} else {
					// Cache hit: both the executing line and the final line are logged at level 4,
					// instead of 2 and 1 on a miss.
					matchedColumns = columns;
					logLevel = 4;
					this.log(Messages.format("Executing column schema query: [{0}].", entry), logLevel);
				}
				// No matching group fails the call; on the miss path a null entry never matches,
				// so it always throws there.
				if (matchedColumns == null || matchedColumns.length <= 0) {
					throw ExceptionFactory.create("ConnectionException",
							"Unable to retrieve columns for table [{0}].", new Object[] { entry });
				}
				long endTime = System.currentTimeMillis();
				// The count is the length of the whole fetched array, which under a full fetch
				// covers every table, not only the returned group.
				queryLog.append(" ").append(Messages.format("Success: {0} results ({1} ms).",
						columns.length, endTime - startTime));
				this.log(queryLog.toString(), logLevel);
				return matchedColumns;
			}
		} catch (Exception e) {
			queryLog.append(" ").append(Messages.format("Error: {0}", JsonUtil.getMessage(e)));
			this.log(queryLog.toString(), 1);
			throw e;
		}
	}

	/**
	 * Does nothing when column caching is off. The UseNewMetadataApi path invalidates the metadata
	 * catalog's column entry if that catalog exists; the older path clears the cache entry under
	 * the same per-entry mutex findEntries uses, with the same getKey and getType defaults.
	 */
	public void removeColumnsCache(String catalog, String schema, String entry) throws Exception {
		StringBuilder errors = new StringBuilder();
		if (!this.getBooleanProperty("cachemetadatatablecolumns", ConfigRegistry.current.getBoolean(ConfigKey.CacheMetadataTableColumns, true))) {
			return;
		}
		try {
			if (this.getBooleanProperty("UseNewMetadataApi", false)) {
				if (this.metadataCatalog != null) {
					this.metadataCatalog.invalidate(CachingMetaData.MetadataObjectType.Columns, catalog, schema,
							entry);
				}
			} else {
				synchronized (CacheManager.getMutex(entry)) {
					this.metadataCache.clearColumns(
							catalog == null ? this.getKey() : catalog,
									schema == null ? this.getType() : schema, entry);
				}
			}
		} catch (Exception e) {
			errors.append(" ").append(Messages.format("Error: {0}", JsonUtil.getMessage(e)));
			this.log(errors.toString(), 1);
			throw e;
		}
	}

	/**
	 * Clears the cached metadata of the kind (All, Tables, Views, TableColumns, Procedures,
	 * ProcedureParameters) for this connection's key, in the cache of either metadata API.
	 */
	public void clearMetadataCache(String cacheType) {
		this.metadataCache.clearCache(cacheType);
		// The metadata catalog exists only after the UseNewMetadataApi path has run; the cache
		// looked up by its cacheKey is cleared for the same cacheType.
		if (this.metadataCatalog != null) {
			CachingMetaData.getOrCreateCache(this.metadataCatalog.cacheKey, this).clear(cacheType);
		}
	}

	/**
	 * Returns index entries. The older path runs under the static LOCK, tries the cache keyed by
	 * createTableReference, and otherwise builds primary-key entries from getKeyColumns and adds
	 * the driver's indexes. getKeyColumns reaches findEntries, so LOCK is held while the per-entry
	 * column mutex is taken.
	 */
	public ForeignKeyInfo[] getIndexes(String catalog, String schema, String entry) throws Exception {
		if (this.getBooleanProperty("UseNewMetadataApi", false)) {
			IndexOptions options = new IndexOptions();
			options.allTables = false;
			options.includeHidden = false;
			options.sort = false;
			return this.getIndexMetadata(catalog, schema, entry, options);
		}
		StringBuffer queryLog = new StringBuffer();
		queryLog.append(Messages.format("Executed indexes schema query: [{0}],", entry));
		long startTime = System.currentTimeMillis();
		try {
			synchronized (LOCK) {
				ForeignKeyInfo[] indexes = null;
				if (this.getBooleanProperty("cachemetadataindex", ConfigRegistry.current.getBoolean(ConfigKey.CacheMetadataIndex, true))) {
					this.metadataCache.refreshCache();
					indexes = this.metadataCache.getIndexes(this.createTableReference(catalog, schema, entry));
				}
				if (indexes == null) {
					java.util.List pks = new ArrayList();
					java.util.List indexes2 = new ArrayList();
					KeyList keyColumns = this.getKeyColumns(catalog, schema, entry);
					// Primary-key ordinals count only key columns, from 1. For table "orders" with
					// key columns id and region this yields ORDERS_PRIMARYKEY on id with ordinal 1
					// and on region with ordinal 2.
					int keyPos = 0;
					for (TableInfo ti : keyColumns.toArray()) {
						// getKeyColumns also returns columns that only carry a reference; those
						// are skipped here.
						if (!ti.isKey())
							continue;
						ForeignKeyInfo pk =
								new ForeignKeyInfo(ti.getCatalog(), ti.getSchema(), ti.getTableName(), ti.getTableName().toUpperCase() + "_PRIMARYKEY",
										ti.getColumnName(), true, true, 3, "A", ++keyPos, null);
						pks.add(ti.getColumnName().toLowerCase());
						indexes2.add(pk);
					}
					ConnectionContext driver = this.withMetadataCache(this.getDriver());
					try {
						for (ForeignKeyInfo fki : driver.getIndexes(catalog, schema, entry)) {
							// Driver indexes on a column already covered by the primary key are
							// dropped, compared in lower case, so an index on "ID" is skipped
							// after key column "id".
							if (pks.contains(fki.getColumnName().toLowerCase()))
								continue;
							indexes2.add(fki);
						}
					} catch (MetadataException e) {
					}
					// Also reached when the driver threw a MetadataException, which is ignored,
					// leaving only the primary-key entries.
					indexes = (ForeignKeyInfo[]) indexes2.toArray(new ForeignKeyInfo[indexes2.size()]);

					boolean upperCaseIdentifiers = this.isUpperCaseIdentifiers();
					boolean returnCatalog = this.getBooleanProperty("ReturnCatalog", true);
					boolean returnSchema = this.getBooleanProperty("ReturnSchema", true);
					if ((upperCaseIdentifiers ) ||(!returnCatalog ) || (!returnSchema)) {
						List l = new ArrayList();
						for (ForeignKeyInfo t: indexes) {
							String c = t.getCatalog();
							String s = t.getSchema();
							String ti = t.getTableName();
							String nam = t.getColumnName();
							if (!returnCatalog) {
								c = null;
							}
							if (!returnSchema) {
								s = null;
							}
							if (upperCaseIdentifiers) {
								String upperName = this.toIdentifierCase(nam);
								s = this.toIdentifierCase(s);
								ti = this.toIdentifierCase(ti);
								nam = this.toIdentifierCase(upperName);
							}
							// Rebuilt entries take getSortOrderOrDefault("") as their sort order.
							l.add(new ForeignKeyInfo(c, s, ti, t.getIndexName(), nam, t.isPrimaryKey(), t.isUnique(), t.getIndexType(),
									t.getSortOrderOrDefault(""), t.getOrdinal(), null));
						}
						indexes = (ForeignKeyInfo[]) l.toArray(new ForeignKeyInfo[l.size()]);
					}
					// Stored only when no entry exists yet for this table.
					if (this.getBooleanProperty("cachemetadataindex", ConfigRegistry.current.getBoolean(ConfigKey.CacheMetadataIndex, true)) && 
							this.metadataCache.getIndexes(this.createTableReference(catalog, schema, entry)) == null) {
						this.metadataCache.cacheIndexes(this.createTableReference(catalog, schema, entry), indexes);
					}
				}
				long endTime = System.currentTimeMillis();
				queryLog.append(" ").append(Messages.format("Success: {0} results ({1} ms).", indexes.length,
						endTime - startTime));
				this.log(queryLog.toString(), 1);
				return indexes;
			}
		} catch (Exception e) {
			queryLog.append(" ").append(Messages.format("Error: {0}", JsonUtil.getMessage(e)));
			this.log(queryLog.toString(), 1);
			throw e;
		}
	}

	/**
	 * The UseNewMetadataApi path includes hidden procedures without sorting; otherwise
	 * getProceduresInternal handles caching and name rewriting.
	 */
	@Override
	public PrimaryKeyInfo[] findRecords(String catalog, String schema, String procedureName) throws Exception {
		if (this.getBooleanProperty("UseNewMetadataApi", false)) {
			TableOptions options = new TableOptions();
			options.allSchemas = false;
			options.includeHidden = true;
			options.sort = false;
			return this.getProcedureMetadata(catalog, schema, procedureName, options);
		}
		return this.getProceduresInternal(catalog, schema, procedureName);
	}

	/**
	 * Returns the parameters of one procedure. The older path runs under the static LOCK, tries
	 * the cache, and otherwise asks the metadata-cached driver, rewrites catalog, schema,
	 * procedure and parameter names per the settings, and caches the result if no entry exists
	 * yet.
	 */
	@Override
	public ProcedureParameterMetadata[] findResults(String catalog, String schema, String procedureName) throws Exception {
		if (this.getBooleanProperty("UseNewMetadataApi", false)) {
			ProcedureParameterOptions options = new ProcedureParameterOptions();
			options.allProcedures = false;
			options.includeHidden = true;
			return this.getProcedureParameterMetadata(catalog, schema, procedureName, options);
		}
		StringBuffer queryLog = new StringBuffer();
		queryLog.append(Messages.format("Executed procedure parameters schema query: [{0}].", procedureName));
		long startTime = System.currentTimeMillis();
		try {
			synchronized (LOCK) {
				ProcedureParameterMetadata[] procedureParams = null;
				if (this.getBooleanProperty("cachemetadataprocedureparameters", ConfigRegistry.current.getBoolean(ConfigKey.CacheMetadataProcedureParameters, true))) {
					this.metadataCache.refreshCache();
					procedureParams = this.metadataCache.getProcedureParams(this.createTableReference(catalog, schema, procedureName));
				}
				if (procedureParams == null) {
					ConnectionContext driver = this.withMetadataCache(this.getDriver());
					java.util.List params = new ArrayList();
					procedureParams = driver.getProcedureParameters(catalog, schema, procedureName);
					boolean upperCaseIdentifiers = this.isUpperCaseIdentifiers();
					boolean returnCatalog = this.getBooleanProperty("ReturnCatalog", true);
					boolean returnSchema = this.getBooleanProperty("ReturnSchema", true);
					if ((upperCaseIdentifiers ) || (!returnCatalog ) || (!returnSchema)) {
						for (ProcedureParameterMetadata p: procedureParams) {
							String c = p.getCatalog();
							String s = p.getSchema();
							String tb = p.getProcedureName();
							String nam = p.getName();
							if (!returnCatalog) {
								c = null;
							}
							if (!returnSchema) {
								s = null;
							}
							if (upperCaseIdentifiers) {
								c = this.toIdentifierCase(c);
								s = this.toIdentifierCase(s);
								tb = this.toIdentifierCase(tb);
								nam = this.toIdentifierCase(nam);
							}
							params.add(ProcedureParameterMetadata.copyWith(p, p.getOrdinal(), p.getDirection(), this.toIdentifierCase(c), s, tb, nam,
									p.getDataType(), p.getTypeName(), p.getSize(), p.getPrecision(), p.getScale(), p.isNullable(),
									p.getDefaultValue(), p.getDescription(), p.isRequired()));
						}
						procedureParams = (ProcedureParameterMetadata[])params.toArray(new ProcedureParameterMetadata[params.size()]);
					}
					if (this.getBooleanProperty("cachemetadataprocedureparameters", ConfigRegistry.current.getBoolean(ConfigKey.CacheMetadataProcedureParameters, true)) && 
							this.metadataCache.getProcedureParams(this.createTableReference(catalog, schema, procedureName)) == null) {
						this.metadataCache.cacheProcedureParams(this.createTableReference(catalog, schema, procedureName), procedureParams);
					}
				}
				long endTime = System.currentTimeMillis();
				queryLog.append(" ").append(Messages.format("Success: {0} results ({1} ms).", procedureParams.length, 
						endTime - startTime));
				this.log(queryLog.toString(), 1);
				return procedureParams;
			}
		} catch (Exception e) {
			queryLog.append(" ").append(Messages.format("Error: {0}", JsonUtil.getMessage(e)));
			this.log(queryLog.toString(), 1);
			throw e;
		}
	}

	/**
	 * The older path resolves patterns through getTableListByTypeInternal, without hidden tables.
	 */
	public TableList getTableList(String catalog, String schema, String tablePattern) throws JsonException {
		if (this.getBooleanProperty("UseNewMetadataApi", false)) {
			return this.getTableListFiltered(catalog, schema, tablePattern, false);
		}
		return this.getTableListByTypeInternal(catalog, schema, tablePattern, SchemaType.ST_TABLE, false);
	}

	/**
	 * Searches every schema pair and sorts by SortTables; any failure is wrapped as
	 * ConnectionException.
	 */
	public TableList getTableListFiltered(String catalog, String schema, String tablePattern,
			boolean includeHidden) throws JsonException {
		if (this.getBooleanProperty("UseNewMetadataApi", false)) {
			TableOptions options = new TableOptions();
			options.allSchemas = true;
			options.includeHidden = includeHidden;
			options.sort = ConfigRegistry.current.getBoolean(ConfigKey.SortTables, true);
			try {
				return new TableList(this.getTableMetadata(catalog, schema, tablePattern, options));
			} catch (Exception e) {
				throw new JsonException("ConnectionException", ExceptionFormatter.format(e));
			}
		}
		return this.getTableListByTypeInternal(catalog, schema, tablePattern, SchemaType.ST_TABLE, includeHidden);
	}

	/**
	 * View counterpart of getTableList.
	 */
	public TableList getViewList(String catalog, String schema, String tablePattern) throws JsonException {
		if (this.getBooleanProperty("UseNewMetadataApi", false)) {
			return this.getViewListFiltered(catalog, schema, tablePattern, false);
		}
		return this.getTableListByTypeInternal(catalog, schema, tablePattern, SchemaType.ST_VIEW, false);
	}

	public TableList getViewListFiltered(String catalog, String schema, String tablePattern,
			boolean includeHidden) throws JsonException {
		if (this.getBooleanProperty("UseNewMetadataApi", false)) {
			TableOptions options = new TableOptions();
			options.allSchemas = true;
			options.includeHidden = includeHidden;
			options.sort = ConfigRegistry.current.getBoolean(ConfigKey.SortTables, true);
			try {
				return new TableList(this.getViewMetadata(catalog, schema, tablePattern, options));
			} catch (Exception e) {
				throw new JsonException("ConnectionException", ExceptionFormatter.format(e));
			}
		}
		return this.getTableListByTypeInternal(catalog, schema, tablePattern, SchemaType.ST_VIEW, includeHidden);
	}

	/**
	 * Both metadata paths are handled inside getProcedureListInternal; hidden procedures are
	 * excluded.
	 */
	public ProcedureList getProcedureList(String catalog, String schema,
			String testExecUri) throws JsonException {
		return this.getProcedureListInternal(catalog, schema, testExecUri, false);
	}

	/**
	 * With a name, returns that procedure's parameters. Without one, the UseNewMetadataApi path
	 * asks for all procedures at once, while the older path lists the procedures and calls itself
	 * once per name; each such call takes the named branch, so recursion stops after one level.
	 */
	public ProcedureColumnList getProcedureColumnList(String catalog, String schema,
			String procedureName) throws JsonException {
		if (this.getBooleanProperty("UseNewMetadataApi", false)) {
			try {
				ProcedureParameterOptions options = new ProcedureParameterOptions();
				options.allProcedures = JsonUtil.isNullOrEmpty(procedureName);
				options.includeHidden = false;
				return new ProcedureColumnList(this.getProcedureParameterMetadata(catalog, schema, procedureName, options));
			} catch (Exception e) {
				throw new JsonException("ConnectionException", ExceptionFormatter.format(e));
			}
		}
		if (!JsonUtil.isNullOrEmpty(procedureName)) {
			try {
				return this.getProcedureColumnListInternal(catalog, schema, procedureName, true);
			} catch (Exception e) {
				throw new JsonException("ConnectionException", ExceptionFormatter.format(e));
			}
		}
		ProcedureList procedures = this.getProcedureListInternal(catalog, schema, null, false);
		ProcedureColumnList cols = new ProcedureColumnList();
		for (int i = 0; i < procedures.size(); ++i) {
			cols.addAll(this.getProcedureColumnList(procedures.getCatalog(i), procedures.getSchema(i), procedures.getName(i)));
		}
		return cols;
	}

	/**
	 * Pseudo-columns are included.
	 */
	public ContinuationToken getColumnList(String catalog, String schema, String tableNamePattern) throws JsonException {
		return this.getColumnListFiltered(catalog, schema, tableNamePattern, true);
	}

	/**
	 * Names go through NameUtil.normalizeName first. The older path returns one table's columns
	 * directly, or for an empty name unions the columns of every table and view by calling itself
	 * per table name; hidden tables and hidden columns are left out there.
	 */
	public ContinuationToken getColumnListFiltered(String catalog, String schema, String tableNamePattern,
			boolean includePseudoColumns) throws JsonException {
		if (this.getBooleanProperty("UseNewMetadataApi", false)) {
			if (tableNamePattern != null) {
				tableNamePattern = NameUtil.normalizeName(tableNamePattern);
			}
			ColumnOptions options = new ColumnOptions();
			options.allTables = JsonUtil.isNullOrEmpty(tableNamePattern);
			options.includeHiddenTables = false;
			options.includePseudoColumns = includePseudoColumns;
			try {
				return new ContinuationToken(this.getColumnMetadata(catalog, schema, tableNamePattern, options));
			} catch (Exception e) {
				throw new JsonException("ConnectionException", ExceptionFormatter.format(e));
			}
		}
		if (tableNamePattern == null) {
			tableNamePattern = "";
		}
		tableNamePattern = NameUtil.normalizeName(tableNamePattern);
		if (!JsonUtil.isNullOrEmpty(tableNamePattern)) {
			try {
				// includePseudoColumns is passed as includeHiddenColumns, which in
				// getColumnListInternal decides only whether pseudo-columns are kept.
				return this.getColumnListInternal(catalog, schema, tableNamePattern, false, includePseudoColumns);
			} catch (Exception e) {
				throw new JsonException("ConnectionException", ExceptionFormatter.format(e));
			}
		}
		TableList tables = new TableList();
		tables.addAll(this.getTableList(catalog, schema, null));
		tables.addAll(this.getViewList(catalog, schema, null));
		ContinuationToken cols = new ContinuationToken();
		for (int i = 0; i < tables.size(); ++i) {
			cols.addAll(this.getColumnListFiltered(tables.getCatalog(i), tables.getSchema(i), tables.getName(i), includePseudoColumns));
		}
		return cols;
	}

	/**
	 * The older path with an empty name lists tables only, not views, and recurses per table; both
	 * branches sort the merged list at the end.
	 */
	public IndexList getIndexList(String catalog, String schema, String tableNamePattern) throws JsonException {
		if (this.getBooleanProperty("UseNewMetadataApi", false)) {
			if (tableNamePattern != null) {
				tableNamePattern = NameUtil.normalizeName(tableNamePattern);
			}
			try {
				IndexOptions options = new IndexOptions();
				options.allTables = false;
				options.includeHidden = false;
				options.sort = true;
				return new IndexList(this.getIndexMetadata(catalog, schema, tableNamePattern, options));
			} catch (Exception e) {
				throw new JsonException("ConnectionException", ExceptionFormatter.format(e));
			}
		}
		IndexList retObj;
		if (tableNamePattern == null) {
			tableNamePattern = "";
		}
		tableNamePattern = NameUtil.normalizeName(tableNamePattern);
		retObj = new IndexList();
		if (!JsonUtil.isNullOrEmpty(tableNamePattern)) {
			try {
				ForeignKeyInfo[] indexes = this.getIndexes(catalog, schema, tableNamePattern);
				retObj = new IndexList(indexes);
			} catch (Exception e) {
				throw new JsonException("ConnectionException", ExceptionFormatter.format(e));
			}
		} else {
			TableList tables = new TableList();
			tables.addAll(this.getTableList(catalog, schema, null));
			for (int i = 0; i < tables.size(); ++i) {
				retObj.addAll(this.getIndexList(tables.getCatalog(i), tables.getSchema(i), tables.getName(i)));
			}
		}
		retObj.sort();
		return retObj;
	}

	/**
	 * Keeps columns that are keys or carry a reference. Every column's reference is checked before
	 * that test, so one reference without a dot fails the whole call: "customers.id" passes,
	 * "customers" throws.
	 */
	public KeyList getKeyColumns(String catalog, String schema, String tableNamePattern) throws JsonException {
		ContinuationToken cols = this.getColumnList(catalog, schema, tableNamePattern);
		java.util.List results = new ArrayList();
		for (int i = 0; i < cols.size(); ++i) {
			TableInfo col = cols.get(i);
			boolean key = col.isKey();
			String ref = col.getReference();
			boolean hasReference = !JsonUtil.isNullOrEmpty(ref);
			if (hasReference && ref.indexOf('.') == -1) {
				throw ExceptionFactory.create("ConnectionException",
						"Reference [{0}] does not contain table name and column name.", new Object[] { ref });
			}
			if (!key && !hasReference)
				continue;
			results.add(col);
		}
		return new KeyList((TableInfo[]) results.toArray(new TableInfo[results.size()]));
	}

	/**
	 * Returns the stored mapper, which only getTables creates; until getTables has run, each call
	 * returns a new mapper that is not kept.
	 */
	public NameMapper getNameMapper() {
		if (this.nameMapper == null) {
			return new NameMapper(this);
		}
		return this.nameMapper;
	}

	/**
	 * Builds a driver for the cache database. CacheDriver and CacheConnection must both be set,
	 * else a CacheException is thrown. The factory is made once and closed by resetState;
	 * needSchemaFilter selects createWithSchemaFilter over create.
	 */
	public ConnectionContext createDriver(boolean needSchemaFilter) throws Exception {
		if (this.driverFactory == null) {
			this.driverFactory = new DriverFactory(this);
		}
		String providerName = this.getMetadataCache().getCacheDriver();
		if (JsonUtil.isNullOrEmpty(providerName)) {
			throw ExceptionFactory.create("CacheException",
					"No driver for the cache database was configured. Set this with the CacheDriver property.",
					new Object[0]);
		}
		String cacheConnection = this.getMetadataCache().getCacheConnection();
		if (JsonUtil.isNullOrEmpty(cacheConnection)) {
			throw ExceptionFactory.create("CacheException",
					"The connection string to the cache was not configured. Set this with the CacheConnection property.",
					new Object[0]);
		}
		// Keys are stored lower-cased; a null value removes the key instead of storing it, so
		// unset properties are simply absent.
		Hashtable<String, String> settings = new Hashtable();
		// Parsed from the unmasked connection string; a parse failure yields default settings.
		CacheSettings connectionSettings = this.getConnectionSettings();
		setLowerCaseEntry(settings, "storegmtdatetime", connectionSettings.storeGmtDateTime + "");
		setLowerCaseEntry(settings, "DateTimeStringFormat", this.getProperty("DateTimeStringFormat"));
		setLowerCaseEntry(settings, "BooleanAsBit", this.getProperty("BooleanAsBit"));
		setLowerCaseEntry(settings, "QueryPassthrough", JsonUtil.booleanToString(this.isQueryPassthrough()));
		setLowerCaseEntry(settings, "ignoretypeerrors", this.getProperty("ignoretypeerrors"));
		setLowerCaseEntry(settings, "providername", providerName);
		setLowerCaseEntry(settings, "connectionstring", cacheConnection);
		setLowerCaseEntry(settings, "commandtimeout", connectionSettings.commandTimeout + "");
		setLowerCaseEntry(settings, "TableNameMaxSize", connectionSettings.tableNameMaxSize + "");
		setLowerCaseEntry(settings, "ReplaceInvalidDatesWithNull", connectionSettings.replaceInvalidDatesWithNull + "");
		setLowerCaseEntry(settings, "BytesPerCharacter", connectionSettings.bytesPerCharacter + "");
		// The identifier-case flags are passed only when the parsed settings report that they were
		// given.
		if (connectionSettings.hasStoresLowerCaseIdentifiers) {
			setLowerCaseEntry(settings, "StoresLowerCaseIdentifiers", connectionSettings.storesLowerCaseIdentifiers + "");
		}
		if (connectionSettings.hasStoresUpperCaseIdentifiers) {
			setLowerCaseEntry(settings, "StoresUpperCaseIdentifiers", connectionSettings.storesUpperCaseIdentifiers + "");
		}
		setLowerCaseEntry(settings, "schema", this.getProperty("cacheschema"));
		ConnectionContext cache;
		if (needSchemaFilter) {
			cache = this.driverFactory.createWithSchemaFilter(providerName, settings);
		} else {
			cache = this.driverFactory.create(providerName, settings);
		}
		return cache;
	}

	/**
	 * Maps lower-cased table names or aliases to their column lists for the given FROM clause;
	 * null gives an empty map.
	 */
	public Hashtable<String, ContinuationToken> getColumnsByTable(FromClause fc) throws Exception {
		if (fc != null) {
			Hashtable retObj = new Hashtable();
			this.collectColumns(fc, retObj);
			return retObj;
		}
		return new Hashtable();
	}

	/**
	 * Made on first use; resetMetadataProvider drops it so the next call builds a new one.
	 */
	public MetadataProvider getMetadataProvider() {
		if (this.metadataProvider == null) {
			this.metadataProvider = new MetadataProvider(this);
		}
		return this.metadataProvider;
	}

	public void resetMetadataProvider() {
		this.metadataProvider = null;
	}

	/**
	 * Keys come back in their stored, normalized form and in Hashtable order.
	 */
	@Override
	public List<String> getNames() {
		ArrayList<String> retObj = new ArrayList<String>();
		Enumeration e = this.properties.keys();
		while (e.hasMoreElements()) {
			retObj.add((String) e.nextElement());
		}
		return retObj;
	}

	/**
	 * Once connected, non-null keys not starting with an underscore are ignored; a null key or an
	 * underscore key is still written. Before open every key is written.
	 */
	@Override
	public void setProperty(String key, String value) {
		if (!(this.isConnected() && key != null && !key.startsWith("_"))) {
			this.setPropertyValue(key, value);
		}
	}

	@Override
	public String getProperty(String key) {
		Object r = this.getRawProperty(key);
		if (r instanceof String) {
			return (String) r;
		}
		return null;
	}

	/**
	 * A stored key wins over the synthetic ones below. "_userconnection" and "_defaultlocation"
	 * are compared with the raw key ignoring case and answered only when not stored.
	 */
	public Object getRawProperty(String key) {
		String normalizedKey = JsonUtil.normalizeKey(key);
		if (this.properties.containsKey(normalizedKey)) {
			return this.properties.get(normalizedKey);
		}
		if (JsonUtil.equalsIgnoreCase("_userconnection", key)) {
			return this.connectionId;
		}
		if (JsonUtil.equalsIgnoreCase("_defaultlocation", key)) {
			String location = this.getProperty("Location");
			if (location != null && location.length() > 0) {
				if (location.startsWith("file://")) {
					location = JsonUtil.fileUrlToPath(location);
				}
			} else {
				try {
					location = new File(this.getDatabasePath()).getParent();
				} catch (Exception e) {
					// empty catch block
				}
			}
			return location;
		}
		return null;
	}

	/**
	 * A value whose parsing throws a JsonException yields defaultVal.
	 */
	public boolean getBooleanProperty(String key, boolean defaultVal) {
		try {
			return JsonUtil.parseBoolean(this.getProperty(key), defaultVal);
		} catch (JsonException e) {
			return defaultVal;
		}
	}

	public int getIntProperty(String key, int defaultVal) {
		try {
			return JsonUtil.parseInt(this.getProperty(key), defaultVal);
		} catch (JsonException e) {
			return defaultVal;
		}
	}

	public void setSuppressLog(boolean v) {
		this.suppressLog = v;
	}

	public boolean isSuppressLog() {
		return this.suppressLog;
	}

	public void setTraceListener(TraceListener listener) {
		this.traceListener = listener;
	}

	public void setEventListener(EventListener listener) {
		this.eventListener = listener;
	}

	/**
	 * Each line is prefixed with the connection id; any failure while logging is swallowed, so
	 * logging never makes the calling operation fail. Without a logger the message is dropped.
	 */
	@Override
	public void log(String message, int verbosity) {
		try {
			ConnectionLog l = this.getContext();
			if (l != null) {
				l.log(verbosity, "", "[Connection: {0}]\t{1}", new String[] { this.connectionId, message });
			}
		} catch (Exception e) {
			// empty catch block
		}
	}

	/**
	 * Reports the driver's auto-commit flag; failures are wrapped as ConnectionException.
	 */
	public boolean isDriverOpen() throws JsonException {
		ConnectionContext context = this.getDriver();
		try {
			return context.isAutoCommit();
		} catch (Exception e) {
			throw new JsonException("ConnectionException", ExceptionFormatter.format(e));
		}
	}

	/**
	 * Sets the driver's auto-commit flag.
	 */
	public void setDriverFlag(boolean flag) throws JsonException {
		ConnectionContext context = this.getDriver();
		try {
			context.setAutoCommit(flag);
		} catch (Exception e) {
			throw new JsonException("ConnectionException", ExceptionFormatter.format(e));
		}
	}

	/**
	 * Like the other transaction calls here, forwards to the driver and wraps every exception,
	 * JsonException included, in a new ConnectionException.
	 */
	public void beginTransaction() throws JsonException {
		ConnectionContext context = this.getDriver();
		try {
			context.beginTransaction();
		} catch (Exception e) {
			throw new JsonException("ConnectionException", ExceptionFormatter.format(e));
		}
	}

	public void commitTransaction() throws JsonException {
		ConnectionContext context = this.getDriver();
		try {
			context.commitTransaction();
		} catch (Exception e) {
			throw new JsonException("ConnectionException", ExceptionFormatter.format(e));
		}
	}

	public void rollbackTransaction() throws JsonException {
		ConnectionContext context = this.getDriver();
		try {
			context.rollbackTransaction();
		} catch (Exception e) {
			throw new JsonException("ConnectionException", ExceptionFormatter.format(e));
		}
	}

	public void setDriverIsolation(int isolationLevel) throws JsonException {
		ConnectionContext context = this.getDriver();
		try {
			context.setIsolationLevel(isolationLevel);
		} catch (Exception e) {
			throw new JsonException("ConnectionException", ExceptionFormatter.format(e));
		}
	}

	public ContextSettings getConnectionStringBuilder() {
		return this.connectionStringBuilder;
	}

	/**
	 * On a creation failure the error is logged at level 1 and null returned; the field stays
	 * null, so the next call tries again.
	 */
	public ConnectionContext getDriver() {
		if (this.driver == null) {
			try {
				this.driver = this.createDefaultDriver();
			} catch (Exception e) {
				this.log(JsonUtil.getMessage(e), 1);
			}
		}
		return this.driver;
	}

	/**
	 * supportenhancedsql selects ENHANCED_SQL; otherwise DEFAULT.
	 */
	public ConnectionContext createDefaultDriver() throws Exception {
		DriverType dt;
		if (this.getBooleanProperty("supportenhancedsql", false)) {
			dt = DriverType.ENHANCED_SQL;
		} else {
			dt = DriverType.DEFAULT;
		}
		return this.createDriverOfType(dt);
	}

	/**
	 * A driver class from the connection string builder replaces the type's class while keeping
	 * its type value. Creation errors are logged at level 0 and yield null; a created driver is
	 * bound to this connection.
	 */
	public ConnectionContext createDriverOfType(DriverType dt) throws Exception {
		ConnectionContext driverToUse = null;
		Class classOverride = this.getConnectionStringBuilder().getType();
		if (classOverride != null) {
			dt = new DriverType(dt.type, classOverride);
		}
		try {
			driverToUse = ConfigRegistry.createDriver(dt);
		} catch (Exception e) {
			this.log(JsonUtil.getMessage(e), 0);
		}
		if (driverToUse != null) {
			driverToUse.setConnection(this);
		}
		return driverToUse;
	}

	/**
	 * cachemetadata defaults to false; when on, each call wraps the driver in a new CachingDriver.
	 */
	public ConnectionContext withMetadataCache(ConnectionContext currentDriver) {
		if (this.getBooleanProperty("cachemetadata", false)) {
			return new CachingDriver(this, currentDriver);
		}
		return currentDriver;
	}

	/**
	 * Always wraps; FilteringMetadataDriver applies the Tables and Views properties to table and
	 * view lists.
	 */
	public ConnectionContext withFiltering(ConnectionContext currentDriver) {
		return new FilteringMetadataDriver(currentDriver, this);
	}

	public String getConnectionId() {
		return this.connectionId;
	}

	/**
	 * Without a FROM clause the registry itself is the scope.
	 */
	@Override
	public ExpressionScope lookup(FromClause fc) {
		if (fc == null) {
			return this.functionRegistry;
		}
		return this.functionRegistry.forQuery(fc);
	}

	/**
	 * A logger from startLogging or setLogger takes precedence; only when none exists and a trace
	 * listener is set is an adapter built, once, with the verbosity of that moment.
	 */
	@Override
	public ConnectionLog getContext() {
		if (this.logger == null && this.traceListener != null) {
			this.logger = new LoggerAdapter(this.traceListener, this.getLogVerbosity());
		}
		return this.logger;
	}

	public void setLogger(ConnectionLog l) {
		this.logger = l;
	}

	/**
	 * Built once from the current locale set during open; resetState clears it so a reopened
	 * connection rebuilds it.
	 */
	public LocaleFormat getLocaleFormat() {
		if (this.cultureFormat == null) {
			this.cultureFormat = new LocaleFormat();
			this.cultureFormat.setLocale(this.connectionStringBuilder.getLocale());
		}
		return this.cultureFormat;
	}

	/**
	 * Built once from the fallback locale, which comes from the culture property or the configured
	 * CultureName.
	 */
	public LocaleFormat getCultureFormat() {
		if (this.uiLocaleFormat == null) {
			this.uiLocaleFormat = new LocaleFormat();
			this.uiLocaleFormat.setLocale(this.connectionStringBuilder.getFallbackLocale());
		}
		return this.uiLocaleFormat;
	}

	@Override
	public void register(EventHandler eventHandler) {
		this.functionRegistry.register(eventHandler);
	}

	/**
	 * Chosen once per connection: an evaluator stored under ConfigKey.QueryEvaluation, else
	 * GeneralEvaluator when NewGeneralEvaluation is on, else LegacyEvaluator; the chosen one is
	 * bound to this connection.
	 */
	public QueryEvaluator getQueryEvaluation() throws Exception {
		if (this.queryEvaluation == null) {
			QueryEvaluator customEvaluator = (QueryEvaluator) ConfigRegistry.current.getValue(ConfigKey.QueryEvaluation);
			if (customEvaluator == null) {
				if (ConfigRegistry.current.getBoolean(ConfigKey.NewGeneralEvaluation, false)) {
					this.queryEvaluation = new GeneralEvaluator();
				} else {
					this.queryEvaluation = new LegacyEvaluator();
				}
			} else {
				this.queryEvaluation = customEvaluator;
			}
			this.queryEvaluation.setConnection(this);
		}
		return this.queryEvaluation;
	}

	public SchemaFilter getSchemaFilter() {
		return this.schemaFilter;
	}

	public void setSchemaFilter(SchemaFilter value) {
		this.schemaFilter = value;
	}

	public String getCatalogOverride() {
		return this.catalogOverride;
	}

	public void setCatalogOverride(String o) {
		this.catalogOverride = o;
	}

	CacheManager getMetadataCache() {
		return this.metadataCache;
	}

	/**
	 * Both quote strings must be configured; quotes "[" and "]" yield the format "[%s]". Otherwise
	 * QuotingInfo.DEFAULT is used.
	 */
	QuotingInfo getIdentifierQuoting() {
		QuotingInfo q = QuotingInfo.DEFAULT;
		String open = ConfigRegistry.current.getString(ConfigKey.IdentifierOpenQuote, (String) null);
		String close = ConfigRegistry.current.getString(ConfigKey.IdentifierCloseQuote, (String) null);
		if (open != null && close != null) {
			 q =  new QuotingInfo(open + "%s" + close, "@", true, false, true, false, false);
		}
		return q;
	}

	/**
	 * An absent or unparsable Timeout gives 15.
	 */
	int getTimeout() {
		int result = 15;
		try {
			result = JsonUtil.parseInt(this.getProperty("Timeout"), 15);
		} catch (Exception e) {
			// empty catch block
		}
		return result;
	}

	/**
	 * Empty, remote and absolute paths come back unchanged. A relative path is resolved against
	 * the working directory when it exists there (checked only with verifyExists) or names a file;
	 * otherwise it is joined to the folder holding this class's code source. Any error returns
	 * null. With verifyExists false, a relative folder under the working directory is not
	 * returned; the code-source folder is used instead.
	 */
	public String resolvePath(String path, boolean verifyExists) {
		try {
			String testURI;
			String initialPathUri;
			if (JsonUtil.isNullOrEmpty(path)) {
				return path;
			}
			if (JsonUtil.isRemotePath(path)) {
				return path;
			}

			if (JsonUtil.isAbsolutePath(path)) {
				return path;
			}

			String homePath = JsonConnection.resolveHomePath(path);
			if (homePath != null) {
				return homePath;
			}
			testURI = JsonUtil.combinePath(new File(".").getCanonicalPath(), path);
			if (verifyExists && JsonUtil.pathExists(testURI)) {
				return testURI;
			}

			if (new File(testURI).isFile()) {
				return testURI;
			}

			initialPathUri = "";
			try {
				String resource = (this.getClass().getProtectionDomain().getCodeSource()).getLocation().getPath();
				// The code source location is URL-encoded, so "%20" in it becomes a space.
				resource = URLDecoder.decode(resource, "UTF-8");
				// A leading slash or backslash is stripped from the decoded path.
				if (resource.startsWith("\\") || resource.startsWith("/")) {
					resource = resource.substring(1);
				}
				initialPathUri = resource.substring(0, resource.lastIndexOf(47));  // 是 "/" dec
			} catch (Exception e) {
				// empty catch block
			}
			return JsonUtil.combinePath(initialPathUri, path);
		} catch (Exception e) {
			return null;
		}
	}

	public String getConnectionLocation() {
		String location = this.getProperty("Location");
		if (JsonUtil.isRemotePath(location)) {
			return location;
		}
		if (location != null && location.startsWith("file://")) {
			location = JsonUtil.fileUrlToPath(location);
		}
		location = JsonConnection.expandLocation(location);
		if (location == null) {
			return "";
		}
		return location;
	}

	/**
	 * An absent QueryPassthrough counts as false.
	 */
	public boolean isQueryPassthrough() {
		this.cacheSettings.load(this);
		if (this.cacheSettings.queryPassthrough != null) {
			return this.cacheSettings.queryPassthrough;
		}
		return false;
	}

	/**
	 * Without setLogVerbosity, the Verbosity property from the snapshot is used; if it is absent
	 * the level is 1.
	 */
	public int getLogVerbosity() {
		if (this.logVerbosity != NO_VALUE) {
			return this.logVerbosity;
		}
		int vInt = 1;
		this.cacheSettings.load(this);
		if (this.cacheSettings.verbosity != null) {
			vInt = this.cacheSettings.verbosity;
		}
		return vInt;
	}

	/**
	 * Read from the offline property; absent means false.
	 */
	public boolean isForceReadOnly() {
		this.cacheSettings.load(this);
		if (this.cacheSettings.offline != null) {
			return this.cacheSettings.offline;
		}
		return false;
	}

	/**
	 * Without multiple-schema support, a schema other than "JSON" selects a subfolder: Location
	 * "/data" with schema "sales" gives the combination of "/data" and "sales". With support, or
	 * without a schema, the plain location is used.
	 */
	String getEffectiveLocation() {
		if (ConfigRegistry.current.isEnabled(ConfigKey.SupportsMultipleSchemas)) {
			return this.getConnectionLocation();
		}
		String type = this.getType();
		if (type != null && !type.equalsIgnoreCase("JSON")) {
			return JsonUtil.combinePath(this.getConnectionLocation(), type);
		}
		return this.getConnectionLocation();
	}

	/**
	 * Returns "" rather than null when AllowMultipleSchemas is off; with it on, schema then
	 * profile, which may be null.
	 */
	String getSchemaProperty() {
		if (!ConfigRegistry.current.isEnabled(ConfigKey.AllowMultipleSchemas)) {
			return "";
		}
		String schema = this.getProperty("schema");
		if (schema == null || schema.length() <= 0) {
			schema = this.getProperty("profile");
		}
		return schema;
	}

	/**
	 * Never null: an absent Logfile gives "" after expansion.
	 */
	String getLogFile() {
		String path = this.getProperty("Logfile");
		path = JsonConnection.expandLocation(path);
		if (path == null) {
			return "";
		}
		return path;
	}

	boolean isUpperCaseIdentifiers() {
		return this.getBooleanProperty("UpperCaseIdentifiers", false);
	}

	/**
	 * Files load in this order, and later files overwrite keys set by earlier ones. The raw map is
	 * read, so only the exact stored keys "other", "applicationsettings" and "profilesettings"
	 * count.
	 */
	void loadSettingFiles() throws Exception {
		if (this.properties.containsKey("other")) {
			this.loadSettingsFile((String) this.properties.get("other"));
		}
		if (this.properties.containsKey("applicationsettings")) {
			this.loadSettingsFile((String) this.properties.get("applicationsettings"));
		}
		if (this.properties.containsKey("profilesettings")) {
			this.loadSettingsFile((String) this.properties.get("profilesettings"));
		}
	}

	/**
	 * Every parsed entry goes through setPropertyValue, so catalog and schema aliases and cache
	 * key updates apply as for direct writes.
	 */
	void loadSettingsFile(String path) throws Exception {
		Hashtable settings = Environment.parseSettings(path);
		Enumeration<String> enumeration = settings.keys();
		while (enumeration.hasMoreElements()) {
			String name = enumeration.nextElement();
			this.setPropertyValue(name, (String) settings.get(name));
		}
	}

	String getInstanceId() {
		return this.instanceId;
	}

	public String getDatabasePath() throws Exception {
		return this.metadataCache.getCacheFilePath();
	}

	/**
	 * forDisplay filters properties as buildConnectionString's first flag does, without masking
	 * values.
	 */
	public String getConnectionString(boolean forDisplay) {
		return this.buildConnectionString(forDisplay, false);
	}

	/**
	 * Builds key="value" pairs joined by ";" in sorted key order. Only String values appear, never
	 * the connection object key. With removeSensitive, keys starting with "_" and keys that are
	 * not cache key properties are left out. With encrypt, cacheconnection is masked as a
	 * connection string and other values by the sensitive property list.
	 */
	public String buildConnectionString(boolean removeSensitive, boolean encrypt) {
		StringBuilder connectionString = new StringBuilder();
		Vector<String> sortedKeys = new Vector<String>();
		Enumeration e = this.properties.keys();
		while (e.hasMoreElements()) {
			sortedKeys.add((String) e.nextElement());
		}
		Collections.sort(sortedKeys);
		for (int i = 0; i < sortedKeys.size(); ++i) {
			String key = (String) sortedKeys.elementAt(i);
			Object oValue = this.properties.get(key);
			if (!(oValue instanceof String)) continue;
			String value = (String) oValue;
			if (key.equals(CONNECTION_OBJECT_KEY)) continue;
			if (removeSensitive && key.startsWith("_")) continue;
			if (removeSensitive && !this.isCacheKeyProperty(key)) continue;
			if (encrypt) {
				value = key.toLowerCase().equals("cacheconnection") ? JsonUtil.maskConnectionString(value, false)
						: JsonUtil.maskValue(key, value, ConnectionProperties2.getSensitiveProperties());
			}
			// Quotes are doubled and the value wrapped in quotes: user with He said "hi" becomes
			// user="He said ""hi""".
			value = "\"" + value.replaceAll("\"", "\"\"") + "\"";
			if (connectionString.length() > 0) {
				connectionString.append(";");
			}
			connectionString.append(JsonUtil.format("{0}={1}", new String[] { key, value }));
		}
		return connectionString.toString();
	}

	/**
	 * Returns tables and views together. The UseNewMetadataApi path adds the tables, then the
	 * views, across every schema pair, unsorted. The older path reuses cached lists where it can,
	 * fetches the rest per schema pair, applies the catalog, schema and name patterns in memory,
	 * and drops hidden entries unless includeHiddenTables is set.
	 */
	public TableList getTablesAndViews(String catalog, String schema,
			String tableNamePattern, boolean includeHiddenTables) throws JsonException {
		if (this.getBooleanProperty("UseNewMetadataApi", false)) {
			TableOptions options = new TableOptions();
			options.allSchemas = true;
			options.includeHidden = includeHiddenTables;
			options.sort = false;
			try {
				TableList list = new TableList();
				list.addArray(this.getTableMetadata(catalog, schema, tableNamePattern, options));
				list.addArray(this.getViewMetadata(catalog, schema, tableNamePattern, options));
				return list;
			} catch (Exception e) {
				throw new JsonException("ConnectionException", ExceptionFormatter.format(e));
			}
		}
		boolean tryCache = this.getBooleanProperty("cachemetadatatable", ConfigRegistry.current.getBoolean(ConfigKey.CacheMetadataTables, true));
		boolean fullTables = tryCache ? this.metadataCache.hasFullMetadata(4) : false;
		boolean fullViews = tryCache ? this.metadataCache.hasFullMetadata(8) : false;
		boolean useCache = false;
		ProcedureInfo[] tables = null;
		ProcedureInfo[] views = null;
		TableList cachedTables = new TableList();
		TableList cachedViews = new TableList();
		if (tryCache) {
			this.metadataCache.refreshCache();
			String searchCatalog = null;
			String searchSchema = null;
			if (ConfigRegistry.current.getBoolean(ConfigKey.SupportsMultipleCatalogs, false)) {
				searchCatalog = catalog;
			} else {
				searchCatalog = this.getKey();
			}
			if (ConfigRegistry.current.getBoolean(ConfigKey.SupportsMultipleSchemas, false)) {
				searchSchema = schema;
			} else {
				searchSchema = this.getType();
			}
			ColumnInfo s = new ColumnInfo(searchCatalog, searchSchema, null);
			tables = this.metadataCache.getTables(s, tableNamePattern, SchemaType.ST_TABLE);
			if (tables != null) {
				cachedTables = new TableList(tables);
			}
			views = this.metadataCache.getTables(s, tableNamePattern, SchemaType.ST_VIEW);
			if (views != null) {
				cachedViews = new TableList(views);
			}
			// With a name, the cache alone answers only if either cached list contains it; without
			// one, only if both lists were found. When useCache stays false, the loop below still
			// skips any list the cache returned, since each fetch checks its own list for null.
			if (tableNamePattern != null) {
				if (cachedTables.contains(tableNamePattern) || cachedViews.contains(tableNamePattern)) {
					useCache = true;
				}
			} else if (tables != null && views != null) {
				useCache = true;
			}
		}
		if (!useCache) {
			List refCatNames = this.getSchemaPairs(catalog, schema);

			// Lists are fetched per resolved catalog/schema pair but cached under the caller's
			// arguments. Each pass caches everything gathered so far, so the last pass stores all
			// pairs.
			for (int i = 0; i < refCatNames.size(); ++i) {
				ColumnInfo ti = (ColumnInfo) refCatNames.get(i);
				try {
					ProcedureInfo[] list = null;
					if (tables == null) {
						list = this.getTablesInternal(ti.getCatalog(), ti.getSchema(), tableNamePattern);
						TableList tTables = new TableList(list);
						cachedTables.addAll(tTables);
					}
					ProcedureInfo[] vl = null;
					if (views == null) {
						vl = this.getViewsInternal(ti.getCatalog(), ti.getSchema(), tableNamePattern);
						TableList tViews = new TableList(vl);
						cachedViews.addAll(tViews);
					}
					if (tryCache) {
						if (tables == null) {
							this.metadataCache.cacheTables(catalog, schema, cachedTables.toArray(), SchemaType.ST_TABLE);
							if (fullTables) {
								this.metadataCache.setCacheState(null, null, 4, 3);
							} else {
								this.metadataCache.setCacheState(catalog, schema, 4, tableNamePattern == null ? 3 : 2);
							}
						}
						if (views == null) {
							this.metadataCache.cacheTables(catalog, schema, cachedViews.toArray(), SchemaType.ST_VIEW);
							if (fullViews) {
								this.metadataCache.setCacheState(null, null, 8, 3);
							} else {
								this.metadataCache.setCacheState(catalog, schema, 8, tableNamePattern == null ? 3 : 2);
							}
						}
					}
				} catch (Exception e) {
					throw new JsonException("ConnectionException", ExceptionFormatter.format(e));
				}
			}
		}
		// Views are appended to the tables before filtering.
		cachedTables.addAll(cachedViews);
		// Each pattern is applied only when NamePattern gives a nonzero match type; for "ord%" the
		// table names are filtered to those starting with "ord".
		NamePattern ci = new NamePattern(catalog);
		NamePattern si = new NamePattern(schema);
		NamePattern ti = new NamePattern(tableNamePattern);
		if (ci.matchType != 0) {
			cachedTables.filter(ci.matchType, ci.pattern, "CatalogName");
		}
		if (si.matchType != 0) {
			cachedTables.filter(si.matchType, si.pattern, "SchemaName");
		}
		if (ti.matchType != 0) {
			cachedTables.filter(ti.matchType, ti.pattern, "TableName");
		}
		if (!includeHiddenTables) {
			List hi = new ArrayList();
			for (ProcedureInfo table : cachedTables.toArray()) {
				if (table.isHidden())
					continue;
				hi.add(table);
			}
			cachedTables = new TableList((ProcedureInfo[]) hi.toArray(new ProcedureInfo[hi.size()]));
		}
		return cachedTables;
	}

	@Override
	public void setHandle(Object userData) {
		this.userData = userData;
	}

	@Override
	public Object getHandle() {
		return this.userData;
	}

	/**
	 * getTableListByTypeInternal passes NamePattern.exactName here, which is null for wildcard
	 * patterns. Lists come from the cache or are fetched per schema pair and cached under the
	 * caller's arguments; then hidden entries and names not equal to tablePattern, ignoring case,
	 * are removed, and the list is sorted when SortTables is on.
	 */
	TableList getTableListInternal(String catalog, String schema, String tablePattern, SchemaType st, boolean includeHiddenTables) throws JsonException {
		if (this.getBooleanProperty("UseNewMetadataApi", false)) {
			TableOptions options = new TableOptions();
			options.allSchemas = true;
			options.includeHidden = includeHiddenTables;
			options.sort = ConfigRegistry.current.getBoolean(ConfigKey.SortTables, true);
			try {
				if (st == SchemaType.ST_VIEW) {
					return new TableList(this.getViewMetadata(catalog, schema, tablePattern, options));
				}
				return new TableList(this.getTableMetadata(catalog, schema, tablePattern, options));
			} catch (Exception e) {
				throw new JsonException("ConnectionException", ExceptionFormatter.format(e));
			}
		}
		boolean tryCache = this.getBooleanProperty("cachemetadatatable", ConfigRegistry.current.getBoolean(ConfigKey.CacheMetadataTables, true));
		boolean fullTables = tryCache ? this.metadataCache.hasFullMetadata(4) : false;
		boolean fullViews = tryCache ? this.metadataCache.hasFullMetadata(8) : false;
		ProcedureInfo[] tables = null;
		if (tryCache) {
			this.metadataCache.refreshCache();
			String searchCatalog = null;
			String searchSchema = null;
			if (ConfigRegistry.current.getBoolean(ConfigKey.SupportsMultipleCatalogs, false)) {
				searchCatalog = catalog;
			} else {
				searchCatalog = this.getKey();
			}
			if (ConfigRegistry.current.getBoolean(ConfigKey.SupportsMultipleSchemas, false)) {
				searchSchema = schema;
			} else {
				searchSchema = this.getType();
			}
			ColumnInfo s = new ColumnInfo(searchCatalog, searchSchema, null);
			tables = this.metadataCache.getTables(s, tablePattern, st);
		}
		if (tables == null) {

			List<ColumnInfo> refCatNames = this.getSchemaPairs(catalog, schema);
			TableList tableLists = new TableList();
			try {
				for (ColumnInfo ti : refCatNames) {
					ProcedureInfo[] list;
					if (st == SchemaType.ST_VIEW) {
						list = this.getViewsInternal(ti.getCatalog(), ti.getSchema(), tablePattern);
					} else {
						list = this.getTablesInternal(ti.getCatalog(), ti.getSchema(), tablePattern);
					}
					TableList tl = new TableList(list);
					tableLists.addAll(tl);
				}
				tables = tableLists.toArray();
			} catch (Exception e) {
				throw new JsonException("ConnectionException", ExceptionFormatter.format(e));
			}
			if (tryCache) {
				this.metadataCache.cacheTables(catalog, schema, tables, st);
				// With full metadata for the kind, state is recorded with 3 even when a name was
				// given; otherwise 3 for a null name and 2 for a given one.
				if ((fullTables) && (st == SchemaType.ST_TABLE) && (fullTables)) {
					this.metadataCache.setCacheState(catalog, schema, 4, 3);
				} else if ((fullViews) && (st == SchemaType.ST_VIEW) && (fullViews)) {
					this.metadataCache.setCacheState(catalog, schema, 8, 3);
				} else {
					this.metadataCache.setCacheState(catalog, schema, 
									st == SchemaType.ST_TABLE ? 4 : 8, 
											tablePattern == null ? 3 : 2);
				}
			}
		}
		// Only entries whose name equals tablePattern ignoring case survive; for "Orders" that
		// keeps "orders" and "ORDERS".
		if (!includeHiddenTables || tablePattern != null) {
			List hi = new ArrayList();
			for (ProcedureInfo table : tables) {
				if ((!includeHiddenTables) && (table.isHidden()))
					continue;
				if ((tablePattern != null) && (!tablePattern.equalsIgnoreCase(table.getName())))
					continue;
				hi.add(table);
			}
			tables = (ProcedureInfo[]) hi.toArray(new ProcedureInfo[hi.size()]);
		}

		TableList tables2 = new TableList(tables);
		if (ConfigRegistry.current.getBoolean(ConfigKey.SortTables, true)) {
			tables2.sort();
		}
		return tables2;
	}

	/**
	 * The older path filters only when a flag is false: pseudo-columns (IsPseudoColumn true) go
	 * unless includeHiddenColumns is set, and hidden columns go whenever the filter runs.
	 */
	ContinuationToken getColumnListInternal(String catalog, String schema, String tableNamePattern, boolean includeHiddenTables, boolean includeHiddenColumns) throws JsonException {
		if (this.getBooleanProperty("UseNewMetadataApi", false)) {
			ColumnOptions options = new ColumnOptions();
			options.allTables = false;
			options.includeHiddenTables = includeHiddenTables;
			options.includePseudoColumns = includeHiddenColumns;
			try {
				return new ContinuationToken(this.getColumnMetadata(catalog, schema, tableNamePattern, options));
			} catch (Exception e) {
				throw new JsonException("ConnectionException", ExceptionFormatter.format(e));
			}
		}
		TableInfo[] columns;
		try {
			columns = this.findEntries(catalog, schema, tableNamePattern);
			if (!includeHiddenTables || !includeHiddenColumns) {
				List hiddens = new ArrayList();
				for (TableInfo column : columns) {
					if ((!includeHiddenColumns) && (JsonUtil.parseBoolean(column.getAttribute("IsPseudoColumn"), false)))
						continue;
					if (column.isHidden())
						continue;
					hiddens.add(column);
				}
				columns = (TableInfo[]) hiddens.toArray(new TableInfo[hiddens.size()]);
			}
		} catch (Exception e) {
			throw new JsonException("ConnectionException", ExceptionFormatter.format(e));
		}
		return new ContinuationToken(columns);
	}

	/**
	 * Filters the older path's result by exact name, ignoring case, and by hidden flag; the list
	 * is sorted when SortProcedures is on.
	 */
	ProcedureList getProcedureListInternal(String catalog, String schema, String procedureName,
			boolean includeHiddenProcedures) throws JsonException {
		PrimaryKeyInfo[] objects;
		if (this.getBooleanProperty("UseNewMetadataApi", false)) {
			TableOptions options = new TableOptions();
			options.allSchemas = false;
			options.includeHidden = includeHiddenProcedures;
			options.sort = ConfigRegistry.current.getBoolean(ConfigKey.SortProcedures, true);
			try {
				return new ProcedureList(this.getProcedureMetadata(catalog, schema, procedureName, options));
			} catch (Exception e) {
				throw new JsonException("ConnectionException", ExceptionFormatter.format(e));
			}
		}
		try {
			objects = this.getProceduresInternal(catalog, schema, procedureName);
		} catch (Exception e) {
			throw new JsonException("ConnectionException", ExceptionFormatter.format(e));
		}
		// Filtering runs only when a name is given or hidden procedures are excluded; a null
		// result skips it.
		if (objects != null && (procedureName != null || !includeHiddenProcedures)) {
			ArrayList<PrimaryKeyInfo> filteredItems = new ArrayList<PrimaryKeyInfo>();
			PrimaryKeyInfo[] array = objects;
			for (PrimaryKeyInfo item : array) {
				// Skips an item whose name differs from a given procedureName, or that is hidden
				// while hidden procedures are excluded.
				if (!(procedureName == null || procedureName.equalsIgnoreCase(item.getName()))
						|| !includeHiddenProcedures && item.isHidden())
					continue;
				filteredItems.add(item);
			}
			objects = (PrimaryKeyInfo[]) filteredItems.toArray(new PrimaryKeyInfo[filteredItems.size()]);
		}
		ProcedureList procedureList = new ProcedureList(objects);
		if (ConfigRegistry.current.getBoolean(ConfigKey.SortProcedures, true)) {
			procedureList.sort();
		}
		return procedureList;
	}

	/**
	 * Errors from findResults are wrapped as ConnectionException.
	 */
	ProcedureColumnList getProcedureColumnListInternal(String catalog, String schema, String procedureName, boolean includeHiddenColumns) throws Exception {
		StringBuffer queryLog = new StringBuffer();
		queryLog.append(Messages.format("Executed procedure parameters schema query: [{0}].", procedureName));
		ProcedureParameterMetadata[] results;
		try {
			results = this.findResults(catalog, schema, procedureName);
		} catch (Exception e) {
			throw new JsonException("ConnectionException", ExceptionFormatter.format(e));
		}
		return new ProcedureColumnList(results);
	}

	/**
	 * Returns precision, size and scale, in that order, for a column type code. The length text
	 * seeds precision, with -1 for absent or unparsable text; each group of type codes then fills
	 * defaults from TypeSizes or the settings snapshot. Finally size is capped at precision and
	 * scale at size.
	 */
	int[] getColumnLengthInfo(int dataType, String length, String scale, boolean primaryKey) {
		int p;
		int s;
		int sc;
		this.cacheSettings.load(this);
		p = -1;
		sc = -1;
		if (!JsonUtil.isNullOrEmpty(length)) {
			try {
				p = Integer.parseInt(length);
			} catch (Exception e) {
				// empty catch block
			}
		}
		switch (dataType) {
			// For codes -6, -5, 4 and 5 a given length n yields size n - 1: length "10" gives 10,
			// 9 and 0.
			case -6:
			case -5:
			case 4:
			case 5: {
				if (p < 0) {
					p = TypeSizes.getDefaultPrecision(dataType);
					s = TypeSizes.getDefaultSize(dataType, p);
				} else {
					s = p - 1;
				}
				sc = 0;
				break;
			}
			// For codes -2 and 2004 size equals the given length.
			case -2:
			case 2004: {
				if (p < 0) {
					p = TypeSizes.getDefaultPrecision(dataType);
					s = TypeSizes.getDefaultSize(dataType, p);
				} else {
					s = p;
				}
				sc = 0;
				break;
			}
			case 3: 
			case 6:
			case 8: {
				// Only code 3 takes defaultdecimalprecision when no length was given.
				if (3 == dataType && p < 0 && this.cacheSettings.defaultDecimalPrecision != null) {
					p = this.cacheSettings.defaultDecimalPrecision;
				}
				if (p < 0) {
					p = TypeSizes.getDefaultPrecision(dataType);
					s = TypeSizes.getDefaultSize(dataType, p);
				} else {
					s = p;
				}
				// maxprecision caps both values: code 3 without a length, defaultdecimalprecision
				// 18 and maxprecision 12 give precision and size 12.
				if (this.cacheSettings.maxPrecision != null && s > this.cacheSettings.maxPrecision.intValue()) {
					p = s = this.cacheSettings.maxPrecision;
				}
				if (!JsonUtil.isNullOrEmpty(scale)) {
					try {
						sc = Integer.parseInt(scale);
						// A scale above precision becomes precision - 1, so scale "20" with
						// precision 12 becomes 11; scale "4" stays 4, giving 12, 12 and 4.
						if (sc > p) {
							sc = p - 1;
						}
					} catch (Exception e) {
						// empty catch block
					}
				}
				if (3 == dataType && sc < 0 && this.cacheSettings.defaultDecimalScale != null) {
					sc = this.cacheSettings.defaultDecimalScale;
				}
				if (sc < 0) {
					sc = TypeSizes.getDefaultScale(dataType);
				}
				break;
			}
			// For code 12 without a length, defaultcolumnsize is used if set. Primary key columns
			// are capped by MaxPrimaryKeyColumnSize, 255 unless configured, so defaultcolumnsize
			// 2000 gives 255, 255 and 0 for a key column.
			case 12: {
				if (p < 0) {
					if (this.cacheSettings.defaultColumnSize != null) {
						p = this.cacheSettings.defaultColumnSize;
					} else {
						p = TypeSizes.getDefaultPrecision(dataType);
					}
				}
				if (primaryKey) {
					p = Math.min(ConfigRegistry.current.getInt(ConfigKey.MaxPrimaryKeyColumnSize, 255), p);
				}
				s = p;
				sc = 0;
				break;
			}
			case 16: {
				if (p < 0) {
					p = TypeSizes.getDefaultPrecision(dataType);
					s = TypeSizes.getDefaultSize(dataType, p);
				} else {
					s = p;
				}
				sc = 0;
				break;
			}
			// For codes 91, 92 and 93 the scale is parsed and capped like the decimal group,
			// without the decimal defaults.
			case 91: 
			case 92:
			case 93: {
				if (p < 0) {
					p = TypeSizes.getDefaultPrecision(dataType);
					s = TypeSizes.getDefaultSize(dataType, p);
				} else {
					s = p;
				}
				if (!JsonUtil.isNullOrEmpty(scale)) {
					try {
						sc = Integer.parseInt(scale);
						if (sc > p) {
							sc = p - 1;
						}
					} catch (Exception e) {
						// empty catch block
					}
				}
				if (sc < 0) {
					sc = TypeSizes.getDefaultScale(dataType);
				}
				break;
			}
			default: {
				if (p < 0) {
					p = TypeSizes.getDefaultPrecision(dataType);
					s = TypeSizes.getDefaultSize(dataType, p);
				} else {
					s = p;
				}
				sc = 0;
			}
		}
		// These final clamps keep size at most precision and scale at most size.
		if (s > p) {
			s = p;
		}
		if (sc > s) {
			sc = s;
		}
		return new int[] { p, s, sc };
	}

	/**
	 * Read once from the configuration; resetState clears it.
	 */
	protected DriverCapabilities getDriverCapabilities() {
		if (this.driverCapabilities == null) {
			this.driverCapabilities = ConfigRegistry.current.getCapabilities();
		}
		return this.driverCapabilities;
	}

	/**
	 * Releases resources in this order: metadata provider contents, cache resources, the metadata
	 * catalog's cache, the driver factory, then the connection registry entry. Properties are
	 * replaced with an empty table, so a reopen needs its settings written again; driver, locale
	 * formats, capabilities and factory are dropped to be rebuilt.
	 */
	void resetState() throws Exception {
		this.getMetadataProvider().clear();
		this.metadataCache.closeResources();
		if (this.metadataCatalog != null) {
			this.metadataCatalog.releaseCache();
		}
		if (this.driverFactory != null) {
			this.driverFactory.close();
		}
		ConnectionRegistry.unregister(this);
		this.properties = new Hashtable();
		this.opened = false;
		this.driver = null;
		this.cultureFormat = null;
		this.uiLocaleFormat = null;
		this.driverCapabilities = null;
		this.driverFactory = null;
	}

	public abstract Command createCommand();

	/**
	 * An empty location skips the check. With AllowMultipleSchemas on and a schema subfolder in
	 * effect, that subfolder must exist and the error says so; otherwise the plain location must
	 * exist.
	 */
	void validateLocation() throws JsonException {
		String path = this.getConnectionLocation();
		String effectiveLocation = this.getEffectiveLocation();
		boolean separateSchemas = ConfigRegistry.current.isEnabled(ConfigKey.AllowMultipleSchemas) && 
				!path.equals(effectiveLocation);
		if (!JsonUtil.isNullOrEmpty(path)) {
			path = new File(separateSchemas ? effectiveLocation : path).getPath();
			if (!JsonUtil.pathExists(path)) {
				if (separateSchemas) {
					throw ExceptionFactory.create("ConnectionException", "The file or the folder provided in the connection string does not exist. This provider uses multiple schemas so you must ensure a subfolder exists for the specifcied schema. Location: {0}", new Object[] { path });
				}
				throw ExceptionFactory.create("ConnectionException", "The file or the folder provided in the connection string does not exist. Location: {0}", new Object[] { path });
			}
		}
	}

	/**
	 * Steps run in a fixed order: settings files first so every later step sees their values, then
	 * locales, location check, capabilities (read by loadConnectionInfo), runtime settings,
	 * property defaults, cache setup, value modes, logging, transport connect, default catalog and
	 * schema, cache settings and custom functions. opened is set last, so a failure at any step
	 * leaves the connection closed.
	 */
	private void openInternal() throws Exception {
		this.loadSettingFiles();
		Locale currentLocale = this.getCurrentLocale();
		this.connectionStringBuilder.setLocale(currentLocale);
		Locale configuredLocale = this.getConfiguredLocale();
		this.connectionStringBuilder.setFallbackLocale(configuredLocale);
		// Runs after the settings files, so Location and schema values from those files count.
		this.validateLocation();
		this.driverCapabilities = this.getDriverCapabilities();
		this.loadRuntimeSettings();
		this.loadConnectionInfo();
		this.metadataCache.initCache();
		// Called with true during open; every setPropertyValue calls it with false.
		this.metadataCache.updateConnectionKey(true);
		this.applyValueModes();
		// Logging starts only here, so log calls from earlier steps reach a logger only if one was
		// set or a trace listener exists.
		this.startLogging();
		// TransportConnectOnOpen is on unless set false.
		if (this.getBooleanProperty("TransportConnectOnOpen", true)) {
			this.connectTransport();
		}
		// getCatalogs and getSchemas here may query the driver, so this runs after the transport
		// connect.
		this.loadDefaultCatalogAndSchema();
		this.metadataCache.loadCacheSettings();
		this.applyCustomFunctions();
		this.opened = true;
	}

	/**
	 * Normalizes the key with JsonUtil.normalizeKey and removes whitespace from it, so "Max Rows"
	 * is stored without its space.
	 */
	public void setPropertyValue(String name, Object value) {
		String key = JsonUtil.replacePattern(JsonUtil.normalizeKey(name), "\\s+", "");
		if (this.properties == null) {
			this.properties = new Hashtable();
		}
		// A null value stores nothing and leaves an existing entry in place.
		if (value != null) {
			// A key equal, ignoring case, to the configured CatalogProperty or SchemaProperty name
			// is also stored as "catalog" or "schema", so code reading those keys directly, such
			// as getSchemaPairs, sees the value.
			String as = ConfigRegistry.current.getString(ConfigKey.CatalogProperty);
			String cs = ConfigRegistry.current.getString(ConfigKey.SchemaProperty);
			if (!JsonUtil.isNullOrEmpty(as) && JsonUtil.equalsIgnoreCase(key, as)) {
				this.properties.put("catalog", value);
			} else if (!JsonUtil.isNullOrEmpty(cs) && JsonUtil.equalsIgnoreCase(key, cs)) {
				this.properties.put("schema", value);
			}
			this.properties.put(key, value);
			// Compared with the raw name, case-sensitively, so "uid" is also stored as "user" but
			// "UID" is not.
			if (name.equals("uid")) {
				this.properties.put("user", value);
			}
			if (name.equals("pwd")) {
				this.properties.put("password", value);
			}
		}
		// Runs for null values too, so every write refreshes the cache keys and clears the
		// snapshot.
		this.metadataCache.updateConnectionKey(false);
		if (this.metadataCatalog != null) {
			this.metadataCatalog.refreshCacheKey();
		}
		this.cacheSettings.reset();
	}

	/**
	 * Exact names are pushed down to getTableListInternal; wildcard parts are applied afterwards.
	 * For "ord%" the fetch is not narrowed by name and the result is then filtered to names
	 * starting with "ord"; for "Orders" only that name is fetched.
	 */
	private TableList getTableListByTypeInternal(String catalog, String schema,
			String tablePattern, SchemaType st, boolean includeHiddenTables) throws JsonException {
		NamePattern ci0 = new NamePattern(catalog);
		NamePattern si = new NamePattern(schema);
		NamePattern ti = new NamePattern(tablePattern);
		TableList list = this.getTableListInternal(ci0.exactName, si.exactName, ti.exactName, st, includeHiddenTables);
		if (ci0.matchType != 0) {
			list.filter(ci0.matchType, ci0.pattern, "CatalogName");
		}
		if (si.matchType != 0) {
			list.filter(si.matchType, si.pattern, "SchemaName");
		}
		if (ti.matchType != 0) {
			list.filter(ti.matchType, ti.pattern, "TableName");
		}
		return list;
	}

	/**
	 * Only when the provider has a single catalog and no catalog property is set is the first
	 * value of getCatalogs stored as "catalog"; while not open, getKey inside those calls uses its
	 * pre-open fallbacks. Schemas follow the same rule, looked up for getKey.
	 */
	private void loadDefaultCatalogAndSchema() throws Exception {
		if (this.getProperty("catalog") == null && !ConfigRegistry.current.getBoolean(ConfigKey.SupportsMultipleCatalogs, false)) {
			String[] catalogs = this.getCatalogs();
			if (catalogs != null && catalogs.length > 0) {
				this.setPropertyValue("catalog", catalogs[0]);
			}
		}
		if (this.getProperty("schema") == null && !ConfigRegistry.current.getBoolean(ConfigKey.SupportsMultipleSchemas, false)) {
			ColumnInfo[] si1 = this.getSchemas(this.getKey());
			if (si1 != null && si1.length > 0) {
				this.setPropertyValue("schema", si1[0].getSchema());
			}
		}
	}

	/**
	 * Any previous logger is discarded first. The Logfile path is joined to the working directory;
	 * with an event listener and no file, a SINKEVENT path built from instanceId is used. Without
	 * either, logging stays off, and any exception also leaves it off.
	 */
	private void startLogging() {
		String logPath;
		try {
			this.logger = null;
			logPath = this.getLogFilePath();
			// The level given to the factory is read here, before the branch below raises
			// Verbosity.
			int verbosity = this.getLogVerbosity();
			if (JsonUtil.isNullOrEmpty(logPath) && this.eventListener != null) {
				logPath = "SINKEVENT://" + this.getInstanceId();
			}
			if (logPath == null || logPath.length() <= 0) {
				return;
			}
			if (this.eventListener != null) {
				this.setPropertyValue("logfile", logPath);
				// Verbosity is raised to at least 3: "1" becomes "3", "5" stays "5", and an absent
				// value gives "3".
				int verbosity2 = JsonUtil.parseInt(this.getProperty("Verbosity"), 3);
				if (verbosity2 < 3) {
					verbosity2 = 3;
				}
				this.setPropertyValue("verbosity", JsonUtil.intToString(verbosity2));
			}
			LoggerFactory factory = LoggerFactory.create(logPath, verbosity, this.getMaxLogFileSize());
			if (this.eventListener != null) {
				factory.setEventListener(this.eventListener);
			}
			String prefix = this.getProperty("LogPrefix");
			if (!JsonUtil.isNullOrEmpty(prefix)) {
				factory.setPrefix(prefix);
			}
			String loggerFile = factory.build();
			this.logger = new ConnectionFileLog(loggerFile, verbosity);
		} catch (Exception fileLogger) {
			return;
		}
	}

	/**
	 * Relative log paths are joined to the connection location, or to the current folder when no
	 * location is returned.
	 */
	private String getLogFilePath() throws Exception {
		String path = this.getLogFile();
		if (path != null && path.length() > 0) {
			path = JsonUtil.combinePath(this.getWorkingDirectory(), path);
		}
		return path;
	}

	private String getWorkingDirectory() throws Exception {
		String location = this.getConnectionLocation();
		if (location != null) {
			return location;
		}
		return new File(".").getCanonicalPath();
	}

	private Locale getCurrentLocale() throws JsonException {
		Locale currentLocale = LocaleFormat.getLocale("Current");
		return currentLocale;
	}

	/**
	 * The culture property wins; otherwise the configured CultureName is used.
	 */
	private Locale getConfiguredLocale() throws JsonException {
		String culture = this.getProperty("culture");
		if (JsonUtil.isNullOrEmpty(culture)) {
			culture = ConfigRegistry.current.getString(ConfigKey.CultureName);
		}
		Locale configuredLocale = LocaleFormat.getCultureLocale(culture);
		return configuredLocale;
	}

	private String getMaxLogFileSize() {
		return this.getProperty("maxlogfilesize");
	}

	/**
	 * The runtimesettings file must exist. Its content is trimmed, CRLF and LF line breaks become
	 * ";", and the result is parsed as settings: "  a=1\r\nb=2\n" becomes "a=1;b=2". An all-blank
	 * file trims to nothing.
	 */
	private void loadRuntimeSettings() throws Exception {
		String runtimeFile = (String) this.properties.get("runtimesettings");
		if (runtimeFile != null && runtimeFile.length() > 0) {
			if (!new File(runtimeFile).exists()) {
				throw ExceptionFactory.create("ConnectionException", "Loading runtime settings failed. The file specified does not exist. File: {0}.", new Object[] { runtimeFile });
			}
			String content = JsonUtil.readFile(runtimeFile);
			int start = 0;
			int end = content.length() - 1;
			while (start < content.length()) {
				if (!Character.isWhitespace(content.charAt(start))) break;
				++start;
			}
			while (end > start) {
				if (!Character.isWhitespace(content.charAt(end))) break;
				--end;
			}
			content = content.substring(start, end + 1);
			content = content.replaceAll("\r\n", "\n");
			content = content.replaceAll("\n", ";");

			Hashtable settings = Environment.parseSettings(content);
			Enumeration<String> enumeration = settings.keys();
			while (enumeration.hasMoreElements()) {
				String key = enumeration.nextElement();
				this.setPropertyValue(key, (String) settings.get(key));
			}
		} 
	}

	/**
	 * Runs only when the capabilities report connection info. Each entry's info:name is
	 * lower-cased with whitespace removed, and an absent key gets info:default, or "" without one;
	 * present keys keep their values. Values go straight into the table, bypassing
	 * setPropertyValue, so no cache key refresh runs; the snapshot is reset at the end.
	 */
	private void loadConnectionInfo() throws Exception {
		if (!this.driverCapabilities.supportsConnectionInfo()) {
			return;
		}
		List<ConnectionProperties> connectionInfo = this.readConnectionInfo();
		for (ConnectionProperties entry : connectionInfo) {
			String name = entry.get("info:name");
			if (name == null) continue;
			name = JsonUtil.replacePattern(name.toLowerCase(), "\\s+", "");
			if (!this.properties.containsKey(name)) {
				String defaultValue = entry.get("info:default");
				this.properties.put(name, defaultValue == null ? "" : defaultValue);
			}
		}
		this.cacheSettings.reset();
	}

	/**
	 * A JsonException while reading gives an empty list; other exceptions propagate. Entries of
	 * type SUMMARY, compared ignoring case, are left out.
	 */
	List<ConnectionProperties> readConnectionInfo() throws Exception {
		ArrayList<ConnectionProperties> connectionInfo = new ArrayList<ConnectionProperties>();
		List entries;
		try {
			RsdReader driver = new RsdReader(null);
			driver.setConnection(this);
			entries = driver.getScriptInfo("sys_connect.rsd", true);
		} catch (JsonException e) {
			entries = null;
		}
		List<ConnectionProperties> filteredItems = new ArrayList<ConnectionProperties>();
		if (entries != null) {
			for (ConnectionProperties entry : (List<ConnectionProperties>) entries) {
				if (JsonUtil.equalsIgnoreCase("SUMMARY", entry.get("info:type"))) continue;
				filteredItems.add(entry);
			}
		}
		return filteredItems;
	}

	/**
	 * Unlike getDriver, creation errors here propagate. Failures are logged at level 0; a
	 * non-JsonException is wrapped with an empty code. Success is logged at level 4, as "Executed
	 * connect: Success: (12 ms)" for a 12 ms connect.
	 */
	private void connectTransport() throws JsonException {
		StringBuffer queryLog = new StringBuffer();
		queryLog.append("Executed connect: ");
		long startTime = System.currentTimeMillis();
		try {
			if (this.driver == null) {
				this.driver = this.createDefaultDriver();
			}
			this.driver.connect();
		} catch (Exception e) {
			queryLog.append(" Error: " + JsonUtil.getMessage(e));
			this.log(queryLog.toString(), 0);
			if (e instanceof JsonException) {
				throw (JsonException) e;
			}
			throw new JsonException("", ExceptionFormatter.format(e));
		}
		long endTime = System.currentTimeMillis();
		queryLog.append("Success: (" + (endTime - startTime) + " ms)");
		this.log(queryLog.toString(), 4);
	}

	/**
	 * Errors are logged at level 0 and swallowed, so close still resets state after a failed
	 * disconnect.
	 */
	private void disconnectSession() throws Exception {
		StringBuffer queryLog = new StringBuffer();
		queryLog.append("Executed sys_disconnect: ");
		long startTime = System.currentTimeMillis();
		try {
			ConnectionContext driver = this.getDriver();
			driver.disconnect();
		} catch (Exception e) {
			queryLog.append(" Error: " + JsonUtil.getMessage(e));
			this.log(queryLog.toString(), 0);
			return;
		}
		long endTime = System.currentTimeMillis();
		queryLog.append("Success: (" + (endTime - startTime) + " ms)");
		this.log(queryLog.toString(), 4);
	}

	/**
	 * Null and empty values pass through unchanged.
	 */
	private String toIdentifierCase(String value) {
		if (this.isUpperCaseIdentifiers() && !JsonUtil.isNullOrEmpty(value)) {
			value = value.toUpperCase();
		}
		return value;
	}

	private void applyCustomFunctions() throws JsonException {
		this.functionRegistry.setAllowCustomFunctions(this.getBooleanProperty("allowcustomfunctions", false));
	}

	/**
	 * Reads the raw table; a parse failure propagates and fails open.
	 */
	private void applyValueModes() throws Exception {
		if (this.properties.containsKey("emptyvaluemode")) {
			this.emptyValueMode = ValueMode.parseEmptyValueMode((String) this.properties.get("emptyvaluemode"));
		}
		if (this.properties.containsKey("nullvaluemode")) {
			this.nullValueMode = ValueMode.parseNullValueMode((String) this.properties.get("nullvaluemode"));
		}
	}

	/**
	 * With CacheKeyProperties configured, a key counts when its lower-cased form occurs anywhere
	 * in that string, as a substring search: list "location,schema" accepts "schema" and also
	 * "loc". Without the setting every key counts except schemacacheduration and other.
	 */
	private boolean isCacheKeyProperty(String key) {
		boolean result = false;
		String cacheKeyProperties = ConfigRegistry.current.getString(ConfigKey.CacheKeyProperties);
		if (!JsonUtil.isNullOrEmpty(cacheKeyProperties)) {
			int pos = cacheKeyProperties.indexOf(key.toLowerCase());
			if (pos != -1) {
				result = true;
			}
		} else if (!(key.toLowerCase().equals("schemacacheduration") || key.toLowerCase().equals("other"))) {
			result = true;
		}
		return result;
	}

	/**
	 * Unions every table's columns in Hashtable order; a column whose name and base name already
	 * appear throws "already exists".
	 */
	private ContinuationToken mergeColumns(Hashtable<String, ContinuationToken> columnsByTable) throws JsonException {
		ContinuationToken retObj = new ContinuationToken();
		Enumeration keys = columnsByTable.keys();
		while (keys.hasMoreElements()) {
			ContinuationToken subset = columnsByTable.get(keys.nextElement().toString());
			for (int i = 0; i < subset.size(); ++i) {
				TableInfo ti = subset.get(i);
				if (retObj.contains(ti.getColumnName(), ti.getBaseColumnName())) {
					throw ExceptionFactory.create("", "The column name [{0}] already exists.", new Object[] { ti.getColumnName() });
				}
				retObj.add(ti);
			}
		}
		return retObj;
	}

	/**
	 * Builds a subquery's output columns from its select list. An unqualified wildcard takes the
	 * FROM table's columns, or merges all tables if that table has no entry; a qualified one takes
	 * that table's columns. Either kind replaces the columns gathered so far rather than
	 * appending. Plain columns are looked up in the FROM table or, when qualified, in the table
	 * the qualifier resolves to; names not found are skipped.
	 */
	private ContinuationToken resolveColumns(FromClause fc, Hashtable<String, ContinuationToken> columnsByTable) throws Exception {
		ContinuationToken cols = new ContinuationToken();
		TableReference tr;
		for (ColumnRef col : fc.getColumns()) {
			tr = col.getTable();
			if (col instanceof Wildcard) {
				if (tr == null) {
					String name = fc.getTableName();
					if (!columnsByTable.containsKey(name.toLowerCase())) {
						cols = this.mergeColumns(columnsByTable);
						continue;
					}
					cols = new ContinuationToken();
					cols.addAll(columnsByTable.get(name.toLowerCase()));
				} else {
					if (!columnsByTable.containsKey(tr.getName().toLowerCase()))
						continue;
					cols = new ContinuationToken();
					cols.addAll(columnsByTable.get(tr.getName().toLowerCase()));
				}
			} else if (tr == null) {
				if ((tr = fc.getTable()) == null || !columnsByTable.containsKey(tr.getName().toLowerCase()))
					continue;
				ContinuationToken ncols = columnsByTable.get(tr.getName().toLowerCase());
				if (ncols.contains(col.getName(), col.getQualifier())) {
					cols.add(ncols.find(col.getName(), col.getQualifier()));
				}
			} else {
				String name = fc.resolveTableName(tr.getName());
				if (!columnsByTable.containsKey(name.toLowerCase())) continue;
				ContinuationToken ncols = columnsByTable.get(name.toLowerCase());
				if (!ncols.contains(col.getName(), col.getQualifier())) continue;
				cols.add(ncols.find(col.getName(), col.getQualifier()));
			}
		}
		return cols;
	}

	/**
	 * Depth first: join subqueries are resolved and stored under their lower-cased alias before
	 * the select columns' tables, select tables and main table are added. findCols, true when the
	 * query has any columns or more than one select table, makes addColumnsFor renumber fetched
	 * columns.
	 */
	private void collectColumns(FromClause fc, Hashtable<String, ContinuationToken> columnsByTable) throws Exception {
		if (fc.getJoins() != null) {
			for (TableReference jtr : fc.getJoins()) {
				if (jtr.getSubquery() == null) continue;
				this.collectColumns(jtr.getSubquery(), columnsByTable);
				ContinuationToken cols = this.resolveColumns(jtr.getSubquery(), columnsByTable);
				columnsByTable.put(jtr.getAlias().toLowerCase(), cols);
			}
		}
		boolean findCols = false;
		ColumnList2 columns = null;
		ColumnList2 selectItems = null;
		if (fc instanceof SelectQuery) {
			columns = ((SelectQuery) fc).getColumns();
			if (fc instanceof SelectQueryWithColumns) {
				selectItems = ((SelectQueryWithColumns) fc).getTables();
			}
		}
		if (selectItems != null && selectItems.size() > 1 || columns != null && columns.size() > 0) {
			findCols = true;
		}
		if (columns != null) {
			for (ColumnRef selectItem : (ColumnList2<ColumnRef>) columns) {
				if (selectItem.getTable() == null) continue;
				this.addColumnsFor(selectItem.getTable(), columnsByTable, findCols);
			}
		}
		if (selectItems != null) {
			for (TableReference tableRef : (ColumnList2<TableReference>) selectItems) {
				this.addColumnsFor(tableRef, columnsByTable, findCols);
			}
		}
		if (fc.getTable() != null) {
			this.addColumnsFor(fc.getTable(), columnsByTable, findCols);
		}
	}

	/**
	 * A subquery is resolved recursively and stored under its alias. A nested reference is
	 * followed and ends the call, so its join table and name are not used. A join table is
	 * followed before this reference's own name. Named, resolvable tables are fetched once per
	 * lower-cased alias, with pseudo-columns from the PseudoColumns property.
	 */
	private void addColumnsFor(TableReference tab, Hashtable<String, ContinuationToken> columnsByTable, boolean onlyIfNeeded) throws Exception {
		if (tab.getSubquery() != null) {
			this.collectColumns(tab.getSubquery(), columnsByTable);
			ContinuationToken cols = this.resolveColumns(tab.getSubquery(), columnsByTable);
			columnsByTable.put(tab.getAlias().toLowerCase(), cols);
		}
		if (tab.getNested() != null) {
			TableReference tr = tab.getNested();
			if (tr != null) {
				this.addColumnsFor(tr, columnsByTable, onlyIfNeeded);
			}
			return;
		}
		if (tab.getJoinTable() != null) {
			TableReference tr = tab.getJoinTable();
			if (tr != null) {
				this.addColumnsFor(tr, columnsByTable, onlyIfNeeded);
			}
		}
		if (!(!tab.isResolvable() || JsonUtil.isNullOrEmpty(tab.getName()))) {
			String name = tab.getAlias().toLowerCase();
			if (!columnsByTable.containsKey(name)) {
				String pseudoColumns = this.getProperty("PseudoColumns");
				ContinuationToken cols = this.getColumnListFiltered(tab.getCatalog(), tab.getSchema(), tab.getName(), true)
						.withPseudoColumns(tab.getName(), false, pseudoColumns);
				if (onlyIfNeeded) {
					// Renumbered copies carry ordinals from 0 and reset flags, as reindexColumns
					// describes.
					cols = JsonConnection.reindexColumns(cols);
				}
				columnsByTable.put(name, cols);
			}
		}
	}

	/**
	 * Queries through FilteringMetadataDriver over the metadata-cached driver, so the Tables
	 * property applies. With full table metadata cached, all tables are fetched whatever the
	 * patterns. Names are rewritten per ReturnCatalog, ReturnSchema and UpperCaseIdentifiers, and
	 * the call is logged with count and duration.
	 */
	private ProcedureInfo[] getTablesInternal(String catalogPattern, String schemaPattern, String tableNamePattern) throws Exception {
		StringBuffer queryLog = new StringBuffer();
		queryLog.append(Messages.format("Executed table schema query: Table: [{0}],", tableNamePattern));
		long startTime = System.currentTimeMillis();
		try {
			this.log(Messages.format("Executing table schema query: [{0}].", tableNamePattern), 2);
			ProcedureInfo[] tables;
			ConnectionContext cDriver = this.withFiltering(this.withMetadataCache(this.getDriver()));
			boolean full = this.getBooleanProperty("cachemetadatatable", ConfigRegistry.current.getBoolean(ConfigKey.CacheMetadataTables, true)) ? this.metadataCache.hasFullMetadata(4) : false;
			if (full) {
				tables = cDriver.getTables(null, null, null);
			} else {
				tables = cDriver.getTables(catalogPattern, schemaPattern, tableNamePattern);
			}
			ArrayList<ProcedureInfo> retArray = new ArrayList<ProcedureInfo>();
			boolean upperCaseIdentifiers = this.isUpperCaseIdentifiers();
			boolean returnCatalog = this.getBooleanProperty("ReturnCatalog", true);
			boolean returnSchema = this.getBooleanProperty("ReturnSchema", true);
			if (upperCaseIdentifiers || !returnCatalog || !returnSchema) {
				for (ProcedureInfo table : tables) {
					String catalog = table.getCatalog();
					String schema = table.getSchema();
					String tableName = table.getName();
					if (!returnCatalog) {
						catalog = null;
					}
					if (!returnSchema) {
						schema = null;
					}
					if (upperCaseIdentifiers) {
						catalog = this.toIdentifierCase(catalog);
						schema = this.toIdentifierCase(schema);
						tableName = this.toIdentifierCase(tableName);
					}
					retArray.add(ProcedureInfo.copyWith(table, catalog, schema, tableName, table.getTableType(), table.getDescription(),
							table.getAttributes(), table.isHidden()));
				}
				tables = retArray.toArray(new ProcedureInfo[tables.length]);
			}
			long endTime = System.currentTimeMillis();
			queryLog.append(" ").append(Messages.format("Success: {0} results ({1} ms).", tables.length,
					endTime - startTime));
			this.log(queryLog.toString(), 1);
			return tables;
		} catch (Exception e) {
			queryLog.append(" ").append(Messages.format("Error: {0}", JsonUtil.getMessage(e)));
			this.log(queryLog.toString(), 1);
			throw e;
		}
	}

	/**
	 * Used by the UseNewMetadataApi path. When QueryFullMetadata lists "Tables", everything is
	 * fetched and every non-empty restriction filtered in memory. Otherwise exact names (type 1)
	 * go to the driver, per schema pair when allSchemas is set, and only pattern restrictions are
	 * filtered afterwards. For schema "main" and pattern "ord%", "main" goes to the driver and
	 * "ord%" is filtered here.
	 */
	ProcedureInfo[] getTableMetadata(String catalog, String schema, String tableNamePattern, TableOptions options) throws Exception {
		ConnectionContext driver = this.getMetadataCatalog();
		RestrictionFilter ci = RestrictionFilter.create(catalog, "CatalogName");
		RestrictionFilter si = RestrictionFilter.create(schema, "SchemaName");
		RestrictionFilter ti = RestrictionFilter.create(tableNamePattern, "TableName");
		TableList tables = new TableList();
		List list = new ArrayList();
		if (indexOfIgnoreCase(ConfigRegistry.current.getStringArray(ConfigKey.QueryFullMetadata, (String[]) null), "Tables") > -1) {
			tables.addArray(driver.getTables(null, null, null));
			if (ci.matchType != 0) {
				list.add(ci);
			}
			if (si.matchType != 0) {
				list.add(si);
			}
			if (ti.matchType != 0) {
				list.add(ti);
			}
		} else {
			String c0 = ci.matchType == 1 ? catalog : null;
			String s0 = si.matchType == 1 ? schema : null;
			String t0 = ti.matchType == 1 ? tableNamePattern : null;
			if (options.allSchemas) {
				for (ColumnInfo cs : this.getSchemaPairs(c0, s0)) {
					tables.addArray(driver.getTables(cs.getCatalog(), cs.getSchema(), t0));
				}
			} else {
				tables.addArray(driver.getTables(c0, s0, t0));
			}
			if (isPatternRestriction(ci)) {
				list.add(ci);
			}
			if (isPatternRestriction(si)) {
				list.add(si);
			}
			if (isPatternRestriction(ti)) {
				list.add(ti);
			}
		}
		if (!options.includeHidden) {
			list.add(new RestrictionFilter(1001, null, "TableName"));
		}
		tables.filter(list);
		if (options.sort) {
			tables.sort();
		}
		return tables.toArray();
	}	

	/**
	 * View counterpart of getTablesInternal, using kind code 8 for the full-metadata check.
	 */
	private ProcedureInfo[] getViewsInternal(String catalogPattern, String schemaPattern, String tableNamePattern) throws Exception {
		StringBuffer queryLog = new StringBuffer();
		queryLog.append(Messages.format("Executed table schema query: Table: [{0}],", tableNamePattern));
		long startTime = System.currentTimeMillis();
		try {
			ProcedureInfo[] views;
			ConnectionContext cDriver = this.withFiltering(this.withMetadataCache(this.getDriver()));
			boolean full = this.getBooleanProperty("cachemetadatatable", ConfigRegistry.current.getBoolean(ConfigKey.CacheMetadataTables, true)) ? this.metadataCache.hasFullMetadata(8) : false;
			if (full) {
				views = cDriver.getViews(null, null, null);
			} else {
				views = cDriver.getViews(catalogPattern, schemaPattern, tableNamePattern);
			}
			ArrayList<ProcedureInfo> retArray = new ArrayList<ProcedureInfo>();
			boolean upperCaseIdentifiers = this.isUpperCaseIdentifiers();
			boolean returnCatalog = this.getBooleanProperty("ReturnCatalog", true);
			boolean returnSchema = this.getBooleanProperty("ReturnSchema", true);
			if (upperCaseIdentifiers || !returnCatalog || !returnSchema) {
				for (ProcedureInfo view : views) {
					String catalog = view.getCatalog();
					String schema = view.getSchema();
					String viewName = view.getName();
					if (!returnCatalog) {
						catalog = null;
					}
					if (!returnSchema) {
						schema = null;
					}
					if (upperCaseIdentifiers) {
						catalog = this.toIdentifierCase(catalog);
						schema = this.toIdentifierCase(schema);
						viewName = this.toIdentifierCase(viewName);
					}
					retArray.add(ProcedureInfo.copyWith(view, catalog, schema, viewName, view.getTableType(), view.getDescription(),
							view.getAttributes(), view.isHidden()));
				}
				views = (ProcedureInfo[]) retArray.toArray(new ProcedureInfo[retArray.size()]);
			}
			long endTime = System.currentTimeMillis();
			queryLog.append(" ").append(Messages.format("Success: {0} results ({1} ms).", views.length,
					endTime - startTime));
			this.log(queryLog.toString(), 1);
			return views;
		} catch (Exception e) {
			queryLog.append(" ").append(Messages.format("Error: {0}", JsonUtil.getMessage(e)));
			this.log(queryLog.toString(), 1);
			throw e;
		}
	}
	
	/**
	 * View counterpart of getTableMetadata, keyed on "Views" in QueryFullMetadata.
	 */
	ProcedureInfo[] getViewMetadata(String catalog, String schema, String tableNamePattern, TableOptions options) throws Exception {
		ConnectionContext driver = this.getMetadataCatalog();
		RestrictionFilter ci = RestrictionFilter.create(catalog, "CatalogName");
		RestrictionFilter si = RestrictionFilter.create(schema, "SchemaName");
		RestrictionFilter ti = RestrictionFilter.create(tableNamePattern, "TableName");
		TableList views = new TableList();
		List list = new ArrayList();
		if (indexOfIgnoreCase(ConfigRegistry.current.getStringArray(ConfigKey.QueryFullMetadata, (String[]) null), "Views") > -1) {
			views.addArray(driver.getViews(null, null, null));
			if (ci.matchType != 0) {
				list.add(ci);
			}
			if (si.matchType != 0) {
				list.add(si);
			}
			if (ti.matchType != 0) {
				list.add(ti);
			}
		} else {
			String c0 = ci.matchType == 1 ? catalog : null;
			String s0 = si.matchType == 1 ? schema : null;
			String t0 = ti.matchType == 1 ? tableNamePattern : null;
			if (options.allSchemas) {
				for (ColumnInfo cs : this.getSchemaPairs(c0, s0)) {
					views.addArray(driver.getViews(cs.getCatalog(), cs.getSchema(), t0));
				}
			} else {
				views.addArray(driver.getViews(c0, s0, t0));
			}
			if (isPatternRestriction(ci)) {
				list.add(ci);
			}
			if (isPatternRestriction(si)) {
				list.add(si);
			}
			if (isPatternRestriction(ti)) {
				list.add(ti);
			}
		}
		if (!options.includeHidden) {
			list.add(new RestrictionFilter(1001, null, "TableName"));
		}
		views.filter(list);
		if (options.sort) {
			views.sort();
		}
		return views.toArray();
	}
	
	/**
	 * Names starting with "sys_", ignoring case, are answered by a new SystemDriver. With
	 * allTables, table and view lists are fetched first and columns requested per table.
	 * Restrictions 1001 and 1002 are added when hidden tables or pseudo-columns are excluded. An
	 * empty result throws, naming "<NULL>" when no table name was given.
	 */
	TableInfo[] getColumnMetadata(String catalog, String schema, String tableNamePattern, ColumnOptions options) throws Exception {
		ConnectionContext driver;
		if (tableNamePattern != null && tableNamePattern.toLowerCase().startsWith("sys_")) {
			driver = new SystemDriver();
			driver.setConnection(this);
		} else {
			driver = this.getMetadataCatalog();
		}
		RestrictionFilter ci = RestrictionFilter.create(catalog, "CatalogName");
		RestrictionFilter si = RestrictionFilter.create(schema, "SchemaName");
		RestrictionFilter ti = RestrictionFilter.create(tableNamePattern, "TableName");
		ContinuationToken columns = new ContinuationToken();
		List list = new ArrayList();
		if (indexOfIgnoreCase(ConfigRegistry.current.getStringArray(ConfigKey.QueryFullMetadata, (String[]) null), "Columns") > -1) {
			columns.addArray(driver.getColumns(null, null, null));
			if (ci.matchType != 0) {
				list.add(ci);
			}
			if (si.matchType != 0) {
				list.add(si);
			}
			if (ti.matchType != 0) {
				list.add(ti);
			}
		} else {
			String c0 = ci.matchType == 1 ? catalog : null;
			String s0 = si.matchType == 1 ? schema : null;
			String t0 = ti.matchType == 1 ? tableNamePattern : null;
			if (options.allTables) {
				TableOptions toptions = new TableOptions();
				toptions.allSchemas = true;
				toptions.includeHidden = options.includeHiddenTables;
				toptions.sort = false;
				ProcedureInfo[] tables = this.getTableMetadata(c0, s0, t0, toptions);
				ProcedureInfo[] views = this.getViewMetadata(c0, s0, t0, toptions);
				int tlen = tables == null ? 0 : tables.length;
				int len = tlen + (views == null ? 0 : views.length);
				for (int i = 0; i < len; ++i) {
					ProcedureInfo t = i < tlen ? tables[i] : views[i - tlen];
					columns.addArray(driver.getColumns(t.getCatalog(), t.getSchema(), t.getName()));
				}
			} else {
				columns.addArray(driver.getColumns(c0, s0, t0));
			}
			if (isPatternRestriction(ci)) {
				list.add(ci);
			}
			if (isPatternRestriction(si)) {
				list.add(si);
			}
			if (isPatternRestriction(ti)) {
				list.add(ti);
			}
		}
		if (!options.includeHiddenTables) {
			list.add(new RestrictionFilter(1001, null, "TableName"));
		}
		if (!options.includePseudoColumns) {
			list.add(new RestrictionFilter(1002, null, "TableName"));
		}
		columns.filter(list);
		if (columns != null && columns.size() > 0) {
			return columns.toArray();
		}
		throw ExceptionFactory.create("ConnectionException", "Unable to retrieve columns for table [{0}].",
				new Object[] { tableNamePattern == null ? "<NULL>" : tableNamePattern });
	}
	
	/**
	 * Cached procedures are used when present; otherwise the metadata-cached driver is asked,
	 * names are rewritten per the settings, and the result is cached under the caller's catalog
	 * and schema with kind code 16.
	 */
	private PrimaryKeyInfo[] getProceduresInternal(String catalog, String schema, String procedureName) throws Exception {
		StringBuffer queryLog = new StringBuffer();
		queryLog.append(Messages.format("Executed procedure schema query: [{0}],", procedureName));
		long startTime = System.currentTimeMillis();
		try {
			PrimaryKeyInfo[] tables;
			this.log(Messages.format("Executing procedure schema query: [{0}],", procedureName), 2);
			PrimaryKeyInfo[] tables2 = null;
			if (this.getBooleanProperty("cachemetadataprocedures", ConfigRegistry.current.getBoolean(ConfigKey.CacheMetadataProcedures, true))) {
				this.metadataCache.refreshCache();
				String searchCatalog = null;
				String searchSchema = null;
				if (ConfigRegistry.current.getBoolean(ConfigKey.SupportsMultipleCatalogs, false)) {
					searchCatalog = catalog;
				} else {
					searchCatalog = this.getKey();
				}
				if (ConfigRegistry.current.getBoolean(ConfigKey.SupportsMultipleSchemas, false)) {
					searchSchema = schema;
				} else {
					searchSchema = this.getType();
				}
				ColumnInfo s = new ColumnInfo(searchCatalog, searchSchema, null);
				tables2 = this.metadataCache.getProcedures(s, procedureName);
			}
			if (tables2 == null) {
				ConnectionContext cDriver = this.withMetadataCache(this.getDriver());
				tables = cDriver.getProcedures(catalog, schema, procedureName);
				ArrayList<PrimaryKeyInfo> retArray = new ArrayList<PrimaryKeyInfo>();
				boolean upperCaseIdentifiers = this.isUpperCaseIdentifiers();
				boolean returnCatalog = this.getBooleanProperty("ReturnCatalog", true);
				boolean returnSchema = this.getBooleanProperty("ReturnSchema", true);
				if (upperCaseIdentifiers || !returnCatalog || !returnSchema) {
					for (PrimaryKeyInfo procedure : tables) {
						String catalog2 = procedure.getCatalog();
						String schema2 = procedure.getSchema();
						String p = procedure.getName();
						if (!returnCatalog) {
							catalog2 = null;
						}
						if (!returnSchema) {
							schema2 = null;
						}
						if (upperCaseIdentifiers) {
							catalog2 = this.toIdentifierCase(catalog2);
							schema2 = this.toIdentifierCase(schema2);
							p = this.toIdentifierCase(p);
						}
						retArray.add(PrimaryKeyInfo.copyWith(procedure, catalog2, schema2, p, procedure.getDescription(),
								procedure.isHidden(), procedure.getAttributes()));
					}
					tables = retArray.toArray(new PrimaryKeyInfo[retArray.size()]);
				}
				if (this.getBooleanProperty("cachemetadataprocedures", ConfigRegistry.current.getBoolean(ConfigKey.CacheMetadataProcedures, true))) {
					// A null driver result is cached as an empty array so the entry exists for
					// later lookups.
					if (tables == null) {
						tables = new PrimaryKeyInfo[0];
					}
					this.metadataCache.cacheProcedures(catalog, schema, tables);
					this.metadataCache.setCacheState(catalog, schema, 16, procedureName == null ? 3 : 2);
				}
			} else {
				tables = tables2;
			}
			long endTime = System.currentTimeMillis();
			queryLog.append(" ").append(Messages.format("Success: {0} results ({1} ms).", tables.length,
					endTime - startTime));
			this.log(queryLog.toString(), 1);
			return tables;
		} catch (Exception e) {
			queryLog.append(" ").append(Messages.format("Error: {0}", JsonUtil.getMessage(e)));
			this.log(queryLog.toString(), 1);
			throw e;
		}
	}

	
	/**
	 * Same exact-or-pattern split as getTableMetadata, without a QueryFullMetadata branch; hidden
	 * procedures are excluded by the code 1001 restriction on ProcedureName.
	 */
	PrimaryKeyInfo[] getProcedureMetadata(String catalog, String schema, String procedureName, TableOptions options) throws Exception {
		ConnectionContext driver = this.getMetadataCatalog();
		RestrictionFilter ci = RestrictionFilter.create(catalog, "CatalogName");
		RestrictionFilter si = RestrictionFilter.create(schema, "SchemaName");
		RestrictionFilter pi = RestrictionFilter.create(procedureName, "ProcedureName");
		String c0 = ci.matchType == 1 ? catalog : null;
		String s0 = si.matchType == 1 ? schema : null;
		String pn = pi.matchType == 1 ? procedureName : null;
		ProcedureList procedureList = new ProcedureList();
		List list = new ArrayList();
		if (options.allSchemas) {
			for (ColumnInfo cs: this.getSchemaPairs(c0, s0)) {
				procedureList.addArray(driver.getProcedures(cs.getCatalog(), cs.getSchema(), pn));
			}
		} else {
			procedureList.addArray(driver.getProcedures(c0, s0, pn));
		}
		if (isPatternRestriction(ci)) {
			list.add(ci);
		}
		if (isPatternRestriction(si)) {
			list.add(si);
		}
		if (isPatternRestriction(pi)) {
			list.add(pi);
		}
		if (!options.includeHidden) {
			list.add(new RestrictionFilter(1001, null, "ProcedureName"));
		}
		procedureList.filter(list);
		if (options.sort) {
			procedureList.sort();
		}
		return procedureList.toArray();
	}

	/**
	 * With allProcedures, procedures are listed first across schema pairs and parameters fetched
	 * per procedure; includeHidden affects only that procedure listing. Pattern restrictions are
	 * then applied in memory.
	 */
	ProcedureParameterMetadata[] getProcedureParameterMetadata(String catalog, String schema, String procedureName, ProcedureParameterOptions options) throws Exception {
		ProcedureColumnList cols;
		ConnectionContext driver = this.getMetadataCatalog();
		RestrictionFilter ci = RestrictionFilter.create(catalog, "CatalogName");
		RestrictionFilter si = RestrictionFilter.create(schema, "SchemaName");
		RestrictionFilter pi = RestrictionFilter.create(procedureName, "ProcedureName");
		String c0 = ci.matchType == 1 ? catalog : null;
		String s0 = si.matchType == 1 ? schema : null;
		String pn = pi.matchType == 1 ? procedureName : null;
		cols = new ProcedureColumnList();
		List<RestrictionFilter> list = new ArrayList<RestrictionFilter>();
		if (options.allProcedures) {
			TableOptions options2 = new TableOptions();
			options2.allSchemas = true;
			options2.includeHidden = options.includeHidden;
			options2.sort = false;
			PrimaryKeyInfo[] procedures = this.getProcedureMetadata(c0, s0, pn, options2);
			if (procedures != null) {
				for (PrimaryKeyInfo pr: procedures) {
					cols.addArray(driver.getProcedureParameters(pr.getCatalog(), pr.getSchema(), pr.getName()));
				}
			}
		} else {
			cols.addArray(driver.getProcedureParameters(c0, s0, pn));
		}
		if (isPatternRestriction(ci)) {
			list.add(ci);
		}
		if (isPatternRestriction(si)) {
			list.add(si);
		}
		if (isPatternRestriction(pi)) {
			list.add(pi);
		}
		cols.filter(list);
		return cols.toArray();
	}

	/**
	 * Primary-key entries come from key columns, using each column's own ordinal; driver indexes
	 * are added unless one with the same catalog, schema, table and column already exists. A
	 * MetadataException from the driver is ignored, but getColumnMetadata throws when it finds no
	 * columns.
	 */
	ForeignKeyInfo[] getIndexMetadata(String catalog, String schema, String tableNamePattern, IndexOptions options) throws Exception {
		RestrictionFilter ci = RestrictionFilter.create(catalog, "CatalogName");
		RestrictionFilter si = RestrictionFilter.create(schema, "SchemaName");
		RestrictionFilter ti = RestrictionFilter.create(tableNamePattern, "TableName");
		String c0 = ci.matchType == 1 ? catalog : null;
		String s0 = si.matchType == 1 ? schema : null;
		String t0 = ti.matchType == 1 ? tableNamePattern : null;
		IndexList indexList = new IndexList();
		List list = new ArrayList();
		ColumnOptions coptions = new ColumnOptions();
		// Columns of all tables are needed when allTables is set or no exact table name was given.
		coptions.allTables = options.allTables ? true : JsonUtil.isNullOrEmpty(t0);
		coptions.includeHiddenTables = options.includeHidden;
		coptions.includePseudoColumns = true;
		TableInfo[] columns = this.getColumnMetadata(c0, s0, t0, coptions);
		for (TableInfo t: columns) {
			if (!t.isKey()) continue;
			indexList.add(new ForeignKeyInfo(t.getCatalog(), t.getSchema(), t.getTableName(), t.getTableName().toUpperCase() + "_PRIMARYKEY", 
					t.getColumnName(), true, true, 
					3, "A", t.getOrdinal(), null));
		}
		try {
			ConnectionContext driver = this.getMetadataCatalog();
			// With allTables, indexes are requested per listed table and view, hidden ones
			// excluded.
			if (options.allTables) {
				ProcedureInfo[] views;
				ProcedureInfo[] tables;
				TableOptions toptions = new TableOptions();
				toptions.allSchemas = true;
				toptions.includeHidden = false;
				toptions.sort = false;
				tables = this.getTableMetadata(c0, s0, t0, toptions);
				views = this.getViewMetadata(c0, s0, t0, toptions);
				int tlen = tables == null ? 0 : tables.length;
				int len = tlen;
				len += views == null ? 0 : views.length;
				for (int i = 0; i < len; ++i) {
					ProcedureInfo t = i < tlen ? tables[i] : views[i - tlen];
					ForeignKeyInfo[] fiList = driver.getIndexes(t.getCatalog(), t.getSchema(), t.getName());
					for (ForeignKeyInfo fi : fiList) {
						if (indexList.indexOf(fi.getCatalog(), fi.getSchema(), fi.getTableName(), fi.getColumnName()) >= 0) continue;
						indexList.add(fi);
					}
				}
			} else {
				// Without allTables, one driver call with the exact parts, null for pattern parts.
				ForeignKeyInfo[] fiList = driver.getIndexes(c0, s0, t0);
				for (ForeignKeyInfo fi : fiList) {
					if (indexList.indexOf(fi.getCatalog(), fi.getSchema(), fi.getTableName(), fi.getColumnName()) >= 0) continue;
					indexList.add(fi);
				}
			}
		} catch (MetadataException e) {
			// empty catch block
		}
		if (isPatternRestriction(ci)) {
			list.add(ci);
		}
		if (isPatternRestriction(si)) {
			list.add(si);
		}
		if (isPatternRestriction(ti)) {
			list.add(ti);
		}
		indexList.filter(list);
		if (options.sort) {
			indexList.sort();
		}
		return indexList.toArray();
	}

	/**
	 * A null catalog or schema defaults to getKey or getType, the same key form findEntries uses.
	 */
	private TableReference createTableReference(String catalog, String schema, String table) {
		String cat = catalog;
		if (catalog == null) {
			cat = this.getKey();
		}
		String sch = schema;
		if (sch == null) {
			sch = this.getType();
		}
		return new TableReference(cat, sch, table);
	}

	/**
	 * Expands catalog and schema into the pairs to query. The catalog and schema properties fill
	 * null arguments only in the dimensions the provider supports. With both supported, a null
	 * schema lists every schema of each catalog, while schema "main" yields one pair per catalog.
	 * With neither, one pair of the arguments as given is returned.
	 */
	private List<ColumnInfo> getSchemaPairs(String catalog, String schema) throws JsonException {
		ColumnInfo[] schemas = null;
		ArrayList<ColumnInfo> refCatNames = new ArrayList<ColumnInfo>();
		boolean supportsCatalogs = ConfigRegistry.current.getBoolean(ConfigKey.SupportsMultipleCatalogs, false);
		boolean supportsSchemas = ConfigRegistry.current.getBoolean(ConfigKey.SupportsMultipleSchemas, false);
		String c = catalog;
		String s = schema;
		if (supportsCatalogs && c == null && !JsonUtil.isNullOrEmpty(this.getProperty("catalog"))) {
			c = this.getProperty("catalog");
		}
		if (supportsSchemas && s == null && !JsonUtil.isNullOrEmpty(this.getProperty("schema"))) {
			s = this.getProperty("schema");
		}

		try {
			if (supportsCatalogs && supportsSchemas) {
				String[] catalogs = null;
				// A given or property catalog is used alone; otherwise all catalogs are listed.
				catalogs = c == null ? this.getCatalogs() : new String[]{c};
				if (catalogs != null && catalogs.length > 0) {
					if (s == null) {
						for (String cat : catalogs) {
							schemas = this.getSchemas(cat);
							if (schemas == null)
								continue;
							for (ColumnInfo nextSchemaInfo : schemas) {
								refCatNames.add(nextSchemaInfo);
							}
						}

					} else {

						for (String cat : catalogs) {
							refCatNames.add(new ColumnInfo(cat, s, null));
						}
					}
				}
			} else if (supportsCatalogs && !supportsSchemas) {
				String[] catalogs = null;
				if (c == null) {
					// With multiple catalogs only, each catalog pairs with the schema, which may
					// be null.
					catalogs = this.getCatalogs();
					for (int i = 0; catalogs != null && i < catalogs.length; ++i) {
						refCatNames.add(new ColumnInfo(catalogs[i], s, null));
					}
				} else {
					refCatNames.add(new ColumnInfo(c, s, null));
				}
			} else if (!supportsCatalogs && supportsSchemas) {
				if (s == null) {
					// With multiple schemas only, a null schema lists the schemas through
					// getSchemas(null).
					schemas = this.getSchemas(null);
					if (schemas != null) {
						for (ColumnInfo schemaInfo : schemas) {
							refCatNames.add(schemaInfo);
						}
					}
				} else {
					refCatNames.add(new ColumnInfo(c, s, null));
				}
			} else {
				refCatNames.add(new ColumnInfo(c, s, null));
			}
			return refCatNames;
		} catch (Exception e) {
			throw new JsonException("ConnectionException", ExceptionFormatter.format(e));
		}
	}
	

	/**
	 * Built once on first use: a LoggingMetadataDriver over the driver, wrapped in a CachingDriver
	 * when cachemetadata is on.
	 */
	private CachingMetaData getMetadataCatalog() {
		if (this.metadataCatalog == null) {
			ConnectionContext driver;
			driver = this.getDriver();
			ConnectionContext currentDriver = new LoggingMetadataDriver(driver, this);
			if (this.getBooleanProperty("cachemetadata", false)) {
				currentDriver = new CachingDriver(this, currentDriver);
			}
			this.metadataCatalog = new CachingMetaData(this, currentDriver);
		}
		return this.metadataCatalog;
	}

	/**
	 * Parses the unmasked full connection string on every call.
	 */
	public CacheSettings getConnectionSettings() {
		CacheSettings settings;
		try {
			settings = CacheSettings.parse(this.getConnectionString(false));
		} catch (Exception e) {
			settings = new CacheSettings();
		}
		return settings;
	}

	/**
	 * The temporary tables of the connection (ErrorInfo, LastResultInfo ...), made on first use
	 * and kept as the connection's name mapper.
	 */
	public synchronized NameMapper getTables() {
		if (this.nameMapper == null) {
			this.nameMapper = new NameMapper(this);
		}
		return this.nameMapper;
	}

	/**
	 * The last INSERT/UPDATE/DELETE/UPSERT batch a statement ran on this connection (sys_identity
	 * lists it), or null.
	 */
	public BatchInfo getLastBatch() {
		return this.lastBatch;
	}

	public void setLastBatch(BatchInfo batch) {
		this.lastBatch = batch;
	}

	/**
	 * Converts the local dates of date functions to what the source compares with: UTC when the
	 * provider reports GMT times.
	 */
	public DateConverter getDateConverter() {
		return new DateConverter(ConfigRegistry.current.isEnabled(ConfigKey.ReportsGMTTime));
	}

	/**
	 * Makes sure the settings snapshot (column sizes, verbosity, offline, passthrough, Tables/Views
	 * lists) is read from the current properties.
	 */
	public void ensureInitialized() {
		this.cacheSettings.load(this);
	}

	static String nextConnectionId() {
		return CONNECTION_ID_COUNTER.incrementAndGet() + "";
	}

	/**
	 * Expands the location with PathUtil.expand, then resolves a leading "~" when a home path is
	 * found; null and "" pass through.
	 */
	static String expandLocation(String location) {
		if (location != null && location.length() > 0) {
			location = PathUtil.expand(location);
			if (location.charAt(0) == '~') {
				String homePath = JsonConnection.resolveHomePath(location);
				if (homePath != null) {
					location = homePath;
				}
			}
		}
		return location;
	}

	private static String resolveHomePath(String path) {
		return null;
	}

	/**
	 * Copies columns with ordinals renumbered from 0 in list order, reference null, nullable true,
	 * and the auto-increment, read-only, hidden, unique, key and generated flags false; columns at
	 * ordinals 3 and 7 become 0 and 1.
	 */
	private static ContinuationToken reindexColumns(ContinuationToken columns) throws JsonException {
		ArrayList<TableInfo> retArray = new ArrayList<TableInfo>();
		if (columns != null) {
			for (int i = 0; i < columns.size(); ++i) {
				TableInfo ti = columns.get(i);
				retArray.add(TableInfo.copyWith(ti, i, ti.getDataType(), ti.getCatalog(), ti.getSchema(), ti.getTableName(),
						ti.getBaseTableName(), ti.getColumnName(), ti.getBaseColumnName(), ti.getTypeName(), 0, ti.getColumnSize(),
						ti.getPrecision(), ti.getScale(), ti.getDefaultValue(), false, false, false, true, false, false, false,
						ti.getDescription(), null));
			}
		}
		return new ContinuationToken((TableInfo[]) retArray.toArray(new TableInfo[retArray.size()]));
	}

	private static void setLowerCaseEntry(Hashtable collection, String key, String value) {
		String loKey = key.toLowerCase();
		if (value == null) {
			if (collection.containsKey(loKey)) {
				collection.remove(loKey);
			}
		} else {
			collection.put(loKey, value);
		}
	}

	/**
	 * Returns the first index matching ignoring case; a null list gives -1.
	 */
	private static int indexOfIgnoreCase(String[] list, String value) {
		if (list != null) {
			for (int i = 0; i < list.length; ++i) {
				if (!JsonUtil.equalsIgnoreCase(list[i], value)) continue;
				return i;
			}
		}
		return -1;
	}

	/**
	 * Match types 2, 3 and 4 are contains, prefix and suffix patterns and 5 other LIKE patterns,
	 * which must be filtered in memory. Type 1 is an exact name and is passed to the driver.
	 */
	private static boolean isPatternRestriction(RestrictionFilter restriction) {
		return restriction.matchType == 4 || restriction.matchType == 2 || restriction.matchType == 3
				|| restriction.matchType == ColumnCollection.OP_LIKE;
	}

	/**
	 * Snapshot of properties read on frequent paths. Numeric and boolean fields stay null when
	 * unset or unparsable, so callers can tell unset from a real value; load fills them once until
	 * reset.
	 */
	class CachedSettings {
		public Integer defaultColumnSize;
		public Integer defaultDecimalPrecision;
		public Integer defaultDecimalScale;
		public Integer verbosity;
		public Integer maxPrecision;
		public Boolean offline;
		public Boolean queryPassthrough;
		public boolean returnCatalog;
		public boolean returnSchema;
		public String tablesFilter;
		public String viewsFilter;
		public boolean upperCaseIdentifiers;
		private boolean loaded = false;

		public CachedSettings() {
		}

		/**
		 * loaded is set last, after every field has been read.
		 */
		public void load(JsonConnection owner) {
			if (this.loaded) {
				return;
			}

			this.defaultColumnSize = this.readInt(owner, "defaultcolumnsize");
			this.defaultDecimalPrecision = this.readInt(owner, "defaultdecimalprecision");
			this.defaultDecimalScale = this.readInt(owner, "defaultdecimalscale");
			this.verbosity = this.readInt(owner, "Verbosity");
			this.maxPrecision = this.readInt(owner, "maxprecision");
			this.offline = this.readBoolean(owner, "offline");
			this.queryPassthrough = this.readBoolean(owner, PropertyKeys.QUERY_PASSTHROUGH);

			this.returnCatalog = owner.getBooleanProperty("ReturnCatalog", true);
			this.returnSchema = owner.getBooleanProperty("ReturnSchema", true);

			this.tablesFilter = owner.getProperty("Tables");
			this.viewsFilter = owner.getProperty("Views");

			this.upperCaseIdentifiers = owner.getBooleanProperty("UpperCaseIdentifiers", false);

			this.loaded = true;
		}

		public void reset() {
			this.loaded = false;
		}

		/**
		 * Empty or absent values, and values whose parsing throws, give null.
		 */
		private Integer readInt(JsonConnection owner, String propertyId) {
			String val = owner.getProperty(propertyId);
			Integer retVal = null;
			if (!JsonUtil.isNullOrEmpty(val)) {
				try {
					retVal = JsonUtil.parseInt(val, 0);
				} catch (Exception e) {
					// empty catch block
				}
			}
			return retVal;
		}

		private Boolean readBoolean(JsonConnection owner, String propertyId) {
			String val = owner.getProperty(propertyId);
			Boolean retVal = null;
			if (!JsonUtil.isNullOrEmpty(val)) {
				try {
					retVal = JsonUtil.parseBoolean(val, false);
				} catch (Exception e) {
					// empty catch block
				}
			}
			return retVal;
		}
	}

	/**
	 * Wraps a driver for the UseNewMetadataApi path: each call logs a start line at level 2 and an
	 * outcome with count and duration at level 1, rethrowing errors. Results are rewritten per the
	 * settings snapshot, and table and view lists also get the Tables and Views entries.
	 */
	class LoggingMetadataDriver extends DriverWrapper {
		private JsonConnection owner;

		public LoggingMetadataDriver(ConnectionContext source, JsonConnection owner) {
			super(source);
			this.owner = owner;
		}

		@Override
		public String[] getCatalogs() throws Exception {
			this.owner.log(Messages.format("Executing catalog query."), 2);
			long startTime = System.currentTimeMillis();
			try {
				String[] result = this.getInner().getCatalogs();
				long endTime = System.currentTimeMillis();
				// A null result is logged as 0 results.
				this.owner.log(JsonUtil.format("{0}{1}{2}", new String[] { Messages.format("Executed catalog query,"), " ", Messages.format("Success: {0} results ({1} ms).", result == null ? 0 : result.length, endTime - startTime) }), 1);
				return result;
			} catch (Exception e) {
				this.owner.log(JsonUtil.format("{0}{1}{2}", new String[] { Messages.format("Executed catalog query,"), " ", Messages.format("Error: {0}", JsonUtil.getMessage(e)) }), 1);
				throw e;
			}
		}

		@Override
		public ColumnInfo[] getSchemas(String catalog) throws Exception {
			this.owner.log(Messages.format("Executing schema query: [{0}].", catalog == null ? "<NULL>" : catalog), 2);
			long startTime = System.currentTimeMillis();
			try {
				ColumnInfo[] result = this.getInner().getSchemas(catalog);
				long endTime = System.currentTimeMillis();
				this.owner.log(JsonUtil.format("{0}{1}{2}", new String[] { Messages.format("Executed schema query: [{0}],", catalog == null ? "<NULL>" : catalog), " ", Messages.format("Success: {0} results ({1} ms).", result == null ? 0 : result.length, endTime - startTime) }), 1);
				return result;
			} catch (Exception e) {
				this.owner.log(JsonUtil.format("{0}{1}{2}", new String[] { Messages.format("Executed schema query: [{0}],", catalog == null ? "<NULL>" : catalog), " ", Messages.format("Error: {0}", JsonUtil.getMessage(e)) }), 1);
				throw e;
			}
		}

		@Override
		public ProcedureInfo[] getTables(String catalog, String schema, String tableNamePattern) throws Exception {
			this.owner.log(Messages.format("Executing table schema query: [{0}].", tableNamePattern == null ? "<NULL>" : tableNamePattern), 2);
			long startTime = System.currentTimeMillis();
			try {
				ProcedureInfo[] result = this.getTableMetadata(catalog, schema, tableNamePattern, SchemaType.ST_TABLE);
				long endTime = System.currentTimeMillis();
				this.owner.log(JsonUtil.format("{0}{1}{2}", new String[] { Messages.format("Executed table schema query: Table: [{0}],", tableNamePattern == null ? "<NULL>" : tableNamePattern), " ", Messages.format("Success: {0} results ({1} ms).", result == null ? 0 : result.length, endTime - startTime) }), 1);
				return result;
			} catch (Exception e) {
				this.owner.log(JsonUtil.format("{0}{1}{2}", new String[] { Messages.format("Executed table schema query: Table: [{0}],", tableNamePattern == null ? "<NULL>" : tableNamePattern), " ", Messages.format("Error: {0}", JsonUtil.getMessage(e)) }), 1);
				throw e;
			}
		}

		@Override
		public ProcedureInfo[] getViews(String catalog, String schema, String tableNamePattern) throws Exception {
			this.owner.log(Messages.format("Executing view schema query: [{0}].", tableNamePattern == null ? "<NULL>" : tableNamePattern), 2);
			long startTime = System.currentTimeMillis();
			try {
				ProcedureInfo[] result = this.getTableMetadata(catalog, schema, tableNamePattern, SchemaType.ST_VIEW);
				long endTime = System.currentTimeMillis();
				this.owner.log(JsonUtil.format("{0}{1}{2}", new String[] { Messages.format("Executed view schema query: [{0}],", tableNamePattern == null ? "<NULL>" : tableNamePattern), " ", Messages.format("Success: {0} results ({1} ms).", result == null ? 0 : result.length, endTime - startTime) }), 1);
				return result;
			} catch (Exception e) {
				this.owner.log(JsonUtil.format("{0}{1}{2}", new String[] { Messages.format("Executed view schema query: [{0}],", tableNamePattern == null ? "<NULL>" : tableNamePattern), " ", Messages.format("Error: {0}", JsonUtil.getMessage(e)) }), 1);
				throw e;
			}
		}

		@Override
		public TableInfo[] getColumns(String catalog, String schema, String tableName) throws Exception {
			this.owner.log(Messages.format("Executing column schema query: [{0}].", tableName == null ? "<NULL>" : tableName), 2);
			long startTime = System.currentTimeMillis();
			try {
				TableInfo[] result = this.getInner().getColumns(catalog, schema, tableName);
				this.owner.cacheSettings.load(this.owner);
				boolean upperCaseIdentifiers = this.owner.cacheSettings.upperCaseIdentifiers;
				boolean returnCatalog = this.owner.cacheSettings.returnCatalog;
				boolean returnSchema = this.owner.cacheSettings.returnSchema;
				if (upperCaseIdentifiers || !returnCatalog || !returnSchema) {
					// Entries are replaced in the array the inner driver returned, and only when a
					// value changed or upper-casing is on, so untouched entries keep their
					// identity.
					for (int i = 0; i < result.length; ++i) {
						String c;
						String s;
						String tb;
						String nam;
						TableInfo t = result[i];
						c = t.getCatalog();
						s = t.getSchema();
						tb = t.getTableName();
						nam = t.getColumnName();
						boolean modified = false;
						if (!returnCatalog && c != null) {
							modified = true;
							c = null;
						}
						if (!returnSchema && s != null) {
							modified = true;
							s = null;
						}
						if (upperCaseIdentifiers) {
							modified = true;
							c = JsonUtil.toUpperCase(c);
							s = JsonUtil.toUpperCase(s);
							tb = JsonUtil.toUpperCase(tb);
							nam = JsonUtil.toUpperCase(nam);
						}
						if (!modified) continue;
						result[i] = TableInfo.copyWith(t, t.getOrdinal(), t.getDataType(), c, s, tb, tb, nam, nam, t.getTypeName(), 0,
								t.getColumnSize(), t.getPrecision(), t.getScale(), t.getDefaultValue(), t.isAutoIncrement(),
								t.isReadOnly(), t.isHidden(), t.isNullable(), t.isUnique(), t.isKey(), t.isGenerated(),
								t.getDescription(), t.getReference());
					}
				}
				long endTime = System.currentTimeMillis();
				this.owner.log(JsonUtil.format("{0}{1}{2}", new String[] { Messages.format("Executed column schema query: [{0}],", tableName == null ? "<NULL>" : tableName), " ", Messages.format("Success: {0} results ({1} ms).", result == null ? 0 : result.length, endTime - startTime) }), 1);
				return result;
			} catch (Exception e) {
				this.owner.log(JsonUtil.format("{0}{1}{2}", new String[] { Messages.format("Executed column schema query: [{0}],", tableName == null ? "<NULL>" : tableName), " ", Messages.format("Error: {0}", JsonUtil.getMessage(e)) }), 1);
				throw e;
			}
		}

		@Override
		public PrimaryKeyInfo[] getProcedures(String catalog, String schema, String procedureNamePattern) throws Exception {
			this.owner.log(Messages.format("Executing procedure schema query: [{0}],", procedureNamePattern == null ? "<NULL>" : procedureNamePattern), 2);
			long startTime = System.currentTimeMillis();
			try {
				PrimaryKeyInfo[] result = this.getInner().getProcedures(catalog, schema, procedureNamePattern);
				if (result != null) {
					this.owner.cacheSettings.load(this.owner);
					boolean upperCaseIdentifiers = this.owner.cacheSettings.upperCaseIdentifiers;
					boolean returnCatalog = this.owner.cacheSettings.returnCatalog;
					boolean returnSchema = this.owner.cacheSettings.returnSchema;
					if (upperCaseIdentifiers || !returnCatalog || !returnSchema) {
						int len$ = result.length;
						for (int i$ = 0; i$ < len$; ++i$) {
							PrimaryKeyInfo t = result[i$];
							String c = t.getCatalog();
							String s = t.getSchema();
							String p = t.getName();
							boolean modified = false;
							if (!returnCatalog && c != null) {
								modified = true;
								c = null;
							}
							if (!returnSchema && s != null) {
								modified = true;
								s = null;
							}
							if (upperCaseIdentifiers) {
								modified = true;
								c = JsonUtil.toUpperCase(c);
								s = JsonUtil.toUpperCase(s);
								p = JsonUtil.toUpperCase(p);
							}
							if (!modified) continue;
							result[i$] = PrimaryKeyInfo.copyWith(t, c, s, p, t.getDescription(), t.isHidden(), t.getAttributes());
						}
					}
				}
				long endTime = System.currentTimeMillis();
				this.owner.log(JsonUtil.format("{0}{1}{2}", new String[] { Messages.format("Executed procedure schema query: [{0}],", procedureNamePattern == null ? "<NULL>" : procedureNamePattern), " ", Messages.format("Success: {0} results ({1} ms).", result == null ? 0 : result.length, endTime - startTime) }), 1);
				return result;
			} catch (Exception e) {
				this.owner.log(JsonUtil.format("{0}{1}{2}", new String[] { Messages.format("Executed procedure schema query: [{0}],", procedureNamePattern == null ? "<NULL>" : procedureNamePattern), " ", Messages.format("Error: {0}", JsonUtil.getMessage(e)) }), 1);
				throw e;
			}
		}

		@Override
		public ProcedureParameterMetadata[] getProcedureParameters(String catalog, String schema, String procedureNamePattern) throws Exception {
			this.owner.log(Messages.format("Executing procedure parameters schema query: [{0}],", procedureNamePattern == null ? "<NULL>" : procedureNamePattern), 2);
			long startTime = System.currentTimeMillis();
			try {
				ProcedureParameterMetadata[] result = this.getInner().getProcedureParameters(catalog, schema, procedureNamePattern);
				if (result != null) {
					this.owner.cacheSettings.load(this.owner);
					boolean upperCaseIdentifiers = this.owner.cacheSettings.upperCaseIdentifiers;
					boolean returnCatalog = this.owner.cacheSettings.returnCatalog;
					boolean returnSchema = this.owner.cacheSettings.returnSchema;
					if (upperCaseIdentifiers || !returnCatalog || !returnSchema) {
						for (int i = 0; i < result.length; ++i) {
							ProcedureParameterMetadata t = result[i];
							String c = t.getCatalog();
							String s = t.getSchema();
							String tb = t.getProcedureName();
							String nam = t.getName();
							boolean modified = false;
							if (!returnCatalog && c != null) {
								modified = true;
								c = null;
							}
							if (!returnSchema && s != null) {
								modified = true;
								s = null;
							}
							if (upperCaseIdentifiers) {
								modified = true;
								c = JsonUtil.toUpperCase(c);
								s = JsonUtil.toUpperCase(s);
								tb = JsonUtil.toUpperCase(tb);
								nam = JsonUtil.toUpperCase(nam);
							}
							if (!modified) continue;
							result[i] = ProcedureParameterMetadata.copyWith(t, t.getOrdinal(), t.getDirection(), c, s, tb, nam, t.getDataType(),
									t.getTypeName(), t.getSize(), t.getPrecision(), t.getScale(), t.isNullable(), t.getDefaultValue(),
									t.getDescription(), t.isRequired());
						}
					}
				}
				long endTime = System.currentTimeMillis();
				this.owner.log(JsonUtil.format("{0}{1}{2}", new String[] { Messages.format("Executed procedure parameters schema query: [{0}].", procedureNamePattern == null ? "<NULL>" : procedureNamePattern), " ", Messages.format("Success: {0} results ({1} ms).", result == null ? 0 : result.length, endTime - startTime) }), 1);
				return result;
			} catch (Exception e) {
				this.owner.log(JsonUtil.format("{0}{1}{2}", new String[] { Messages.format("Executed procedure parameters schema query: [{0}].", procedureNamePattern == null ? "<NULL>" : procedureNamePattern), " ", Messages.format("Error: {0}", JsonUtil.getMessage(e)) }), 1);
				throw e;
			}
		}

		@Override
		public ForeignKeyInfo[] getIndexes(String catalog, String schema, String table) throws Exception {
			this.owner.log(Messages.format("Executing indexes schema query: [{0}].", table == null ? "<NULL>" : table), 2);
			long startTime = System.currentTimeMillis();
			try {
				ForeignKeyInfo[] result = this.getInner().getIndexes(catalog, schema, table);
				if (result != null) {
					this.owner.cacheSettings.load(this.owner);
					boolean upperCaseIdentifiers = this.owner.cacheSettings.upperCaseIdentifiers;
					boolean returnCatalog = this.owner.cacheSettings.returnCatalog;
					boolean returnSchema = this.owner.cacheSettings.returnSchema;
					if (upperCaseIdentifiers || !returnCatalog || !returnSchema) {
						for (int i = 0; i < result.length; ++i) {
							ForeignKeyInfo t = result[i];
							String c = t.getCatalog();
							String s = t.getSchema();
							String tb = t.getTableName();
							String nam = t.getColumnName();
							boolean modified = false;
							if (!returnCatalog && c != null) {
								modified = true;
								c = null;
							}
							if (!returnSchema && s != null) {
								modified = true;
								s = null;
							}
							if (upperCaseIdentifiers) {
								modified = true;
								c = JsonUtil.toUpperCase(c);
								s = JsonUtil.toUpperCase(s);
								tb = JsonUtil.toUpperCase(tb);
								nam = JsonUtil.toUpperCase(nam);
							}
							if (!modified) continue;
							result[i] = ForeignKeyInfo.copyWith(t, c, s, tb, nam, nam, t.isUnique(), t.isPrimaryKey(), t.getIndexType(),
									t.getSortOrder(), t.getOrdinal());
						}
					}
				}
				long endTime = System.currentTimeMillis();
				this.owner.log(JsonUtil.format("{0}{1}{2}", new String[] { Messages.format("Executed indexes schema query: [{0}],", table == null ? "<NULL>" : table), " ", Messages.format("Success: {0} results ({1} ms).", result == null ? 0 : result.length, endTime - startTime) }), 1);
				return result;
			} catch (Exception e) {
				this.owner.log(JsonUtil.format("{0}{1}{2}", new String[] { Messages.format("Executed indexes schema query: [{0}],", table == null ? "<NULL>" : table), " ", Messages.format("Error: {0}", JsonUtil.getMessage(e)) }), 1);
				throw e;
			}
		}

		/**
		 * Applies the Tables or Views list from the snapshot; without a list the driver result is
		 * used as is. Listed names whose catalog or schema part differs from the current one are
		 * ignored, and absent parts take the connection's catalog and schema. Listed names the
		 * driver did not return are added as placeholder entries. For Tables "orders" the driver
		 * is not queried and one TABLE entry "orders" results.
		 */
		private ProcedureInfo[] getTableMetadata(String catalogSearch, String schemaSearch, String entryNameSearch,
				SchemaType schemaType) throws Exception {
			ProcedureInfo[] retObj;
			boolean useAll = true;
			boolean isTable = schemaType == SchemaType.ST_TABLE;
			this.owner.cacheSettings.load(this.owner);
			CachedSettings settings = this.owner.cacheSettings;
			TableList cachedList = new TableList();
			String filteredVal = isTable ? settings.tablesFilter
					: settings.viewsFilter;
			if (!JsonUtil.isNullOrEmpty(filteredVal)) {
				boolean supportsCatalogs = ConfigRegistry.current.getBoolean(ConfigKey.SupportsMultipleCatalogs, false);
				boolean supportsSchemas = ConfigRegistry.current.getBoolean(ConfigKey.SupportsMultipleSchemas, false);
				String myCat = this.owner.getKey();
				String mySch = this.owner.getType();
				// With multiple catalog or schema support the search arguments are compared;
				// otherwise the connection's own catalog and schema.
				String cat = supportsCatalogs ? catalogSearch : myCat;
				String sch = supportsSchemas ? schemaSearch : mySch;
				// Only the listed tables are used unless the list contains "*"
				useAll = false;
				String[] parsedList = JsonUtil.split(filteredVal, true, ",");
				for (String nameStr : parsedList) {
					if (nameStr.equals("*")) {
						useAll = true;
						continue;
					}
					String[] nameParts = NameParser.parse(new NameToken(nameStr));
					// A listed name is kept unless its catalog or schema part is set and differs
					// from the current one, ignoring case; kept names are upper-cased when
					// UpperCaseIdentifiers is on.
					if (!(nameParts[0] != null && !JsonUtil.equalsIgnoreCase(nameParts[0], cat) || nameParts[1] != null && !JsonUtil.equalsIgnoreCase(nameParts[1], sch))) {
						nameParts[0] = nameParts[0] != null ? nameParts[0] : myCat;
						nameParts[1] = nameParts[1] != null ? nameParts[1] : mySch;
						nameParts[2] = settings.upperCaseIdentifiers ? JsonUtil.toUpperCase(nameParts[2]) : nameParts[2];
						cachedList.add(new ProcedureInfo(nameParts[0], nameParts[1], nameParts[2], isTable ? "TABLE" : "VIEW", null, null, false,
								null));
					}
				}
			}
			TableList workingList = new TableList();
			if (useAll) {
				if (isTable) {
					workingList.addArray(this.getInner().getTables(catalogSearch, schemaSearch, entryNameSearch));
				} else {
					workingList.addArray(this.getInner().getViews(catalogSearch, schemaSearch, entryNameSearch));
				}
			}
			// Placeholders are appended only when no entry with the same catalog, schema and name
			// came from the driver.
			for (ProcedureInfo info22 : cachedList.getItems()) {
				if (workingList.indexOf(info22.getCatalog(), info22.getSchema(),
						info22.getName()) >= 0)
					continue;
				workingList.add(info22);
			}
			// The rewriting covers placeholders too, so they follow ReturnCatalog and ReturnSchema
			// like driver entries.
			if (settings.upperCaseIdentifiers || !settings.returnCatalog || !settings.returnSchema) {
				int i = -1;
				int len$ = workingList.size();
				while (++i < len$) {
					ProcedureInfo t = workingList.get(i);
					String c = t.getCatalog();
					String s = t.getSchema();
					String tb = t.getName();
					boolean modified = false;
					if (!settings.returnCatalog && c != null) {
						modified = true;
						c = null;
					}
					if (!settings.returnSchema && s != null) {
						modified = true;
						s = null;
					}
					if (settings.upperCaseIdentifiers) {
						modified = true;
						c = JsonUtil.toUpperCase(c);
						s = JsonUtil.toUpperCase(s);
						tb = JsonUtil.toUpperCase(tb);
					}
					if (!modified) continue;
					workingList.set(i, ProcedureInfo.copyWith(t, c, s, tb, t.getTableType(), t.getDescription(), t.getAttributes(), t.isHidden()));
				}
			}
			retObj = workingList.toArray();
			return retObj;
		}
	}

	/**
	 * Applies the Tables or Views property, read directly on every call, to table and view lists.
	 * A null driver result counts as empty, and an empty property returns the driver's list
	 * unchanged.
	 */
	class FilteringMetadataDriver extends DriverWrapper {
		private JsonConnection owner;

		public FilteringMetadataDriver(ConnectionContext source, JsonConnection owner) {
			super(source);
			this.owner = owner;
		}

		@Override
		public ProcedureInfo[] getTables(String catalogPattern, String schemaPattern, String tableNamePattern) throws Exception {
			return this.getTableMetadata(catalogPattern, schemaPattern, tableNamePattern, SchemaType.ST_TABLE);
		}

		@Override
		public ProcedureInfo[] getViews(String catalogPattern, String schemaPattern, String tableNamePattern) throws Exception {
			return this.getTableMetadata(catalogPattern, schemaPattern, tableNamePattern, SchemaType.ST_VIEW);
		}

		public ProcedureInfo[] getTableMetadata(String catalogPattern, String schemaPattern, String tableNamePattern, SchemaType st) throws Exception {
			TableList metadata;
			if (st == SchemaType.ST_TABLE) {
				ProcedureInfo[] tables = this.getInner().getTables(catalogPattern, schemaPattern, tableNamePattern);
				metadata = new TableList(tables == null ? new ProcedureInfo[0] : tables);
			} else {
				ProcedureInfo[] views = this.getInner().getViews(catalogPattern, schemaPattern, tableNamePattern);
				metadata = new TableList(views == null ? new ProcedureInfo[0] : views);
			}
			String filteredVal = st == SchemaType.ST_TABLE ? this.owner.getProperty("Tables") : this.owner.getProperty("Views");
			if (JsonUtil.isNullOrEmpty(filteredVal)) {
				return metadata.toArray();
			}
			boolean supportsCatalogs = ConfigRegistry.current.getBoolean(ConfigKey.SupportsMultipleCatalogs, false);
			boolean supportsSchemas = ConfigRegistry.current.getBoolean(ConfigKey.SupportsMultipleSchemas, false);
			// Without multi-catalog or multi-schema support, comparisons use the connection's
			// catalog and schema in identifier case; with support, the caller's pattern arguments,
			// which may be null.
			String cat = supportsCatalogs ? catalogPattern : this.owner.toIdentifierCase(this.owner.getKey());
			String sch = supportsSchemas ? schemaPattern : this.owner.toIdentifierCase(this.owner.getType());
			String[] parsedList = JsonUtil.split(filteredVal, true, ",");
			ArrayList<TableReference> toConsider = new ArrayList<TableReference>();
			boolean canUseAll = false;
			for (String nameStr : parsedList) {
				if (nameStr.equals("*")) {
					canUseAll = true;
					continue;
				}
				String[] nameParts = NameParser.parse(new NameToken(nameStr));
				// A listed name is kept when its catalog and schema parts are empty or equal the
				// current ones, ignoring case.
				if (!((JsonUtil.isNullOrEmpty(nameParts[0]) || JsonUtil.equalsIgnoreCase(nameParts[0], cat))
						&& (JsonUtil.isNullOrEmpty(nameParts[1]) || JsonUtil.equalsIgnoreCase(nameParts[1], sch)))) continue;
				toConsider.add(new TableReference(cat, sch, nameParts[2], nameParts[2]));
			}
			TableList typedList = new TableList();
			// With "*", every driver entry is kept and listed names already present are skipped;
			// without it, only listed names appear, using the driver's entry when found and a
			// placeholder otherwise. Tables "orders,extra" without "*", with the driver returning
			// orders and customers, yields orders and a placeholder extra.
			if (canUseAll) {
				typedList.addAll(metadata);
			}
			for (TableReference name : toConsider) {
				String nmStr = this.owner.toIdentifierCase(name.getName());
				int pos = -1;
				ProcedureInfo found = null;
				if ((pos = metadata.indexOf(cat, sch, nmStr)) > -1) {
					ProcedureInfo existing = metadata.get(pos);
					if (canUseAll) continue;
					found = existing;
				}
				if (found == null) {
					found = st == SchemaType.ST_TABLE ? new ProcedureInfo(cat, sch, nmStr, "TABLE", null, null, false, null) : new ProcedureInfo(cat, sch, nmStr, "VIEW", null, null, false, null);
				}
				typedList.add(found);
			}
			return typedList.toArray();
		}
	}

	/**
	 * Parses a LIKE-style pattern into a ColumnCollection filter code. Null or "%" gives type 0 (no
	 * filter). "%x%" gives OP_CONTAINS (2), "x%" gives OP_STARTS_WITH (3), "%x" gives OP_ENDS_WITH
	 * (4), and anything else gives 1 (exact). For example, "ab%" has type 3 and pattern "ab".
	 * exactName is set only for type 1.
	 */
	class NamePattern {
		public int matchType;
		public String pattern;
		public String exactName = null;

		public NamePattern(String patternVal) {
			if (patternVal == null) {
				this.matchType = 0;
			} else if (patternVal.equals("%")) {
				this.matchType = 0;
			} else if (patternVal.startsWith("%") && patternVal.endsWith("%")) {
				this.matchType = ColumnCollection.OP_CONTAINS;
				patternVal = patternVal.substring(1, patternVal.length() - 1);
			} else if (patternVal.endsWith("%")) {
				this.matchType = ColumnCollection.OP_STARTS_WITH;
				patternVal = patternVal.substring(0, patternVal.length() - 1);
			} else if (patternVal.startsWith("%")) {
				this.matchType = ColumnCollection.OP_ENDS_WITH;
				patternVal = patternVal.substring(1);
			} else {
				this.matchType = 1;
				this.exactName = patternVal;
			}
			// JsonUtil.unescape runs on exact names too, after any wildcard percent signs are
			// removed.
			if (patternVal != null) {
				patternVal = JsonUtil.unescape(patternVal);
			}
			this.pattern = patternVal;
		}
	}
}
