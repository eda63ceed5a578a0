package BelraNia;

/**
 * The metadata cache in the driver chain (CacheMetadata): tables, views, columns, procedures,
 * procedure parameters and indexes are served from the connection's metadata cache when it holds
 * them, else asked from the inner driver and stored there. Queries and the other calls go on to
 * the inner driver.
 */
public class CachingDriver extends DriverWrapper {
  private final JsonConnection owner;

  public CachingDriver(JsonConnection owner, ConnectionContext inner) {
    super(inner);
    this.owner = owner;
  }

  private CacheManager cache() {
    return this.owner.getMetadataCache();
  }

  private ProcedureInfo[] tables(String catalog, String schema, String table, SchemaType type) throws Exception {
    ProcedureInfo[] result = cache().getTables(new ColumnInfo(catalog, schema, null), table, type);
    if (result == null) {
      result = type == SchemaType.ST_VIEW ? super.getViews(catalog, schema, table) : super.getTables(catalog, schema, table);
      if (result != null) {
        cache().cacheTables(catalog, schema, result, type);
      }
    }
    return result;
  }

  @Override
  public ProcedureInfo[] getTables(String catalog, String schema, String table) throws Exception {
    return tables(catalog, schema, table, SchemaType.ST_TABLE);
  }

  @Override
  public ProcedureInfo[] getViews(String catalog, String schema, String view) throws Exception {
    return tables(catalog, schema, view, SchemaType.ST_VIEW);
  }

  @Override
  public TableInfo[] getColumns(String catalog, String schema, String table) throws Exception {
    TableInfo[] result = table == null ? null : cache().getColumns(catalog, schema, table);
    if (result == null) {
      result = super.getColumns(catalog, schema, table);
      if (result != null && table != null) {
        cache().cacheColumns(catalog, schema, table, result);
      }
    }
    return result;
  }

  @Override
  public PrimaryKeyInfo[] getProcedures(String catalog, String schema, String procedure) throws Exception {
    PrimaryKeyInfo[] result = cache().getProcedures(new ColumnInfo(catalog, schema, null), procedure);
    if (result == null) {
      result = super.getProcedures(catalog, schema, procedure);
      if (result != null) {
        cache().cacheProcedures(catalog, schema, result);
      }
    }
    return result;
  }

  @Override
  public ProcedureParameterMetadata[] getProcedureParameters(String catalog, String schema, String procedure) throws Exception {
    TableReference name = new TableReference(catalog, schema, procedure);
    ProcedureParameterMetadata[] result = cache().getProcedureParams(name);
    if (result == null) {
      result = super.getProcedureParameters(catalog, schema, procedure);
      if (result != null) {
        cache().cacheProcedureParams(name, result);
      }
    }
    return result;
  }

  @Override
  public ForeignKeyInfo[] getIndexes(String catalog, String schema, String table) throws Exception {
    TableReference name = new TableReference(catalog, schema, table);
    ForeignKeyInfo[] result = cache().getIndexes(name);
    if (result == null) {
      result = super.getIndexes(catalog, schema, table);
      if (result != null) {
        cache().cacheIndexes(name, result);
      }
    }
    return result;
  }
}
