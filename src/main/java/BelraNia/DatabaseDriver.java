package BelraNia;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * A driver over a JDBC database (the cache database of CacheDriver / CacheConnection): the
 * metadata comes from the database's DatabaseMetaData, queries run as SQL on it, and the
 * transaction calls go to its connection. A schema filter, when set, hides the other schemas.
 */
public class DatabaseDriver extends DriverWrapper {
  private final CacheDatabase database;
  private final SchemaFilter schemaFilter;

  public DatabaseDriver(CacheDatabase database, SchemaFilter schemaFilter) {
    super(null);
    this.database = database;
    this.schemaFilter = schemaFilter;
  }

  public CacheDatabase getDatabase() {
    return this.database;
  }

  @Override
  public DriverCapabilities getCapabilities() {
    return new DriverCapabilities(null, null, true, false);
  }

  private boolean accepts(String catalog, String schema) {
    return this.schemaFilter == null || this.schemaFilter.accept(catalog, schema);
  }

  private DatabaseMetaData meta() throws Exception {
    return this.database.getConnection().getMetaData();
  }

  @Override
  public String[] getCatalogs() throws Exception {
    List<String> list = new ArrayList<String>();
    ResultSet rs = meta().getCatalogs();
    try {
      while (rs.next()) {
        list.add(rs.getString("TABLE_CAT"));
      }
    } finally {
      rs.close();
    }
    return list.toArray(new String[list.size()]);
  }

  @Override
  public ColumnInfo[] getSchemas(String catalog) throws Exception {
    List<ColumnInfo> list = new ArrayList<ColumnInfo>();
    ResultSet rs = meta().getSchemas();
    try {
      while (rs.next()) {
        String schema = rs.getString("TABLE_SCHEM");
        if (accepts(catalog, schema)) {
          list.add(new ColumnInfo(catalog, schema, null));
        }
      }
    } finally {
      rs.close();
    }
    return list.toArray(new ColumnInfo[list.size()]);
  }

  private ProcedureInfo[] listTables(String catalog, String schema, String table, String type) throws Exception {
    List<ProcedureInfo> list = new ArrayList<ProcedureInfo>();
    ResultSet rs = meta().getTables(catalog, schema, table == null ? "%" : table, new String[] { type });
    try {
      while (rs.next()) {
        String c = rs.getString("TABLE_CAT");
        String s = rs.getString("TABLE_SCHEM");
        if (accepts(c, s)) {
          list.add(new ProcedureInfo(c, s, rs.getString("TABLE_NAME"), type, null, rs.getString("REMARKS"), false, null));
        }
      }
    } finally {
      rs.close();
    }
    return list.toArray(new ProcedureInfo[list.size()]);
  }

  @Override
  public ProcedureInfo[] getTables(String catalog, String schema, String table) throws Exception {
    return listTables(catalog, schema, table, "TABLE");
  }

  @Override
  public ProcedureInfo[] getViews(String catalog, String schema, String view) throws Exception {
    return listTables(catalog, schema, view, "VIEW");
  }

  @Override
  public TableInfo[] getColumns(String catalog, String schema, String table) throws Exception {
    List<TableInfo> list = new ArrayList<TableInfo>();
    for (TableInfo t : this.database.getColumns(catalog, schema, table)) {
      if (accepts(t.getCatalog(), t.getSchema())) {
        list.add(t);
      }
    }
    return list.toArray(new TableInfo[list.size()]);
  }

  @Override
  public PrimaryKeyInfo[] getProcedures(String catalog, String schema, String procedure) throws Exception {
    List<PrimaryKeyInfo> list = new ArrayList<PrimaryKeyInfo>();
    ResultSet rs = meta().getProcedures(catalog, schema, procedure == null ? "%" : procedure);
    try {
      while (rs.next()) {
        String c = rs.getString("PROCEDURE_CAT");
        String s = rs.getString("PROCEDURE_SCHEM");
        if (accepts(c, s)) {
          list.add(new PrimaryKeyInfo(c, s, rs.getString("PROCEDURE_NAME"), "PROCEDURE", false, rs.getString("REMARKS"), null));
        }
      }
    } finally {
      rs.close();
    }
    return list.toArray(new PrimaryKeyInfo[list.size()]);
  }

  @Override
  public ProcedureParameterMetadata[] getProcedureParameters(String catalog, String schema, String procedure) throws Exception {
    List<ProcedureParameterMetadata> list = new ArrayList<ProcedureParameterMetadata>();
    ResultSet rs = meta().getProcedureColumns(catalog, schema, procedure == null ? "%" : procedure, "%");
    try {
      int ordinal = 0;
      String lastProcedure = null;
      while (rs.next()) {
        String c = rs.getString("PROCEDURE_CAT");
        String s = rs.getString("PROCEDURE_SCHEM");
        if (!accepts(c, s)) {
          continue;
        }
        String key = c + "." + s + "." + rs.getString("PROCEDURE_NAME");
        if (!key.equals(lastProcedure)) {
          ordinal = 0;
          lastProcedure = key;
        }
        int size = rs.getInt("LENGTH");
        list.add(new ProcedureParameterMetadata(++ordinal, rs.getInt("COLUMN_TYPE"), c, s, rs.getString("PROCEDURE_NAME"),
            rs.getString("COLUMN_NAME"), rs.getInt("DATA_TYPE"), rs.getString("TYPE_NAME"), size, rs.getInt("PRECISION"),
            rs.getInt("SCALE"), rs.getInt("NULLABLE") != DatabaseMetaData.procedureNoNulls, null, rs.getString("REMARKS"), false));
      }
    } finally {
      rs.close();
    }
    return list.toArray(new ProcedureParameterMetadata[list.size()]);
  }

  @Override
  public ForeignKeyInfo[] getIndexes(String catalog, String schema, String table) throws Exception {
    List<ForeignKeyInfo> list = new ArrayList<ForeignKeyInfo>();
    ResultSet rs = meta().getIndexInfo(catalog, schema, table, false, true);
    try {
      while (rs.next()) {
        String c = rs.getString("TABLE_CAT");
        String s = rs.getString("TABLE_SCHEM");
        String column = rs.getString("COLUMN_NAME");
        if (column == null || !accepts(c, s)) {
          continue;
        }
        list.add(new ForeignKeyInfo(c, s, rs.getString("TABLE_NAME"), rs.getString("INDEX_NAME"), column, false,
            !rs.getBoolean("NON_UNIQUE"), rs.getShort("TYPE"), rs.getString("ASC_OR_DESC"), rs.getShort("ORDINAL_POSITION"), null));
      }
    } finally {
      rs.close();
    }
    return list.toArray(new ForeignKeyInfo[list.size()]);
  }

  @Override
  public ResultSetWrapper execute(RowQuery query, QueryParams parameters, int flags) throws Exception {
    synchronized (this.database.getLock()) {
      return this.database.executeQuery(query, parameters, flags > 0 ? flags : 0);
    }
  }

  @Override
  public void open() throws Exception {
    this.database.getConnection();
  }

  @Override
  public void connect() throws Exception {
    this.database.getConnection();
  }

  @Override
  public void disconnect() throws Exception {
    this.database.shutdown();
  }

  @Override
  public void release() throws Exception {
    this.database.shutdown();
  }

  @Override
  public boolean isAutoCommit() throws Exception {
    return this.database.getConnection().getAutoCommit();
  }

  @Override
  public void setAutoCommit(boolean autoCommit) throws Exception {
    this.database.getConnection().setAutoCommit(autoCommit);
  }

  @Override
  public void beginTransaction() throws Exception {
    this.database.begin();
  }

  @Override
  public void commitTransaction() throws Exception {
    this.database.commit();
  }

  @Override
  public void rollbackTransaction() throws Exception {
    this.database.rollback();
  }

  @Override
  public int getIsolationLevel() throws Exception {
    return this.database.getConnection().getTransactionIsolation();
  }

  @Override
  public void setIsolationLevel(int level) throws Exception {
    this.database.getConnection().setTransactionIsolation(level);
  }
}
