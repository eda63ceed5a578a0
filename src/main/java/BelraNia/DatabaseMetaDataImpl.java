package BelraNia;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * java.sql.DatabaseMetaData over the connection's metadata API (getTableList, getColumnList,
 * getKeyColumns, getProcedureList, getProcedureColumnList, getIndexList, getCatalogs, getSchemas).
 * Name patterns take % and _ (escaped with \); the results are in-memory result sets with the
 * columns JDBC names. The driver's subclass gives the product name and versions.
 */
public abstract class DatabaseMetaDataImpl extends JdbcWrapper implements DatabaseMetaData {
  protected final ConnectionImpl connection;
  protected final JsonConnection conn;

  public DatabaseMetaDataImpl(ConnectionImpl connection) {
    this.connection = connection;
    this.conn = connection.connection;
  }

  // ---- results

  /** A result set of the columns (name, java.sql.Types code) and rows given. */
  protected ResultSet result(Object[] columns, List<Object[]> rows) throws SQLException {
    TableInfo[] cols = new TableInfo[columns.length / 2];
    for (int i = 0; i < cols.length; i++) {
      int type = (Integer) columns[2 * i + 1];
      cols[i] = new TableInfo((String) columns[2 * i], type, type == Types.VARCHAR ? 255 : 0);
    }
    List<PropertyRow> data = new ArrayList<PropertyRow>();
    for (Object[] row : rows) {
      PropertyRow r = new PropertyRow();
      for (int i = 0; i < cols.length && i < row.length; i++) {
        if (row[i] != null) {
          r.setValue(cols[i].getColumnName(), row[i].toString());
        }
      }
      data.add(r);
    }
    return connection.getClassFactory().createResultSet(new ListDataReader(cols, data, LocaleFormat.DEFAULT),
        connection);
  }

  private static final int S = Types.VARCHAR;
  private static final int I = Types.INTEGER;
  private static final int SH = Types.SMALLINT;
  private static final int B = Types.BOOLEAN;
  private static final int L = Types.BIGINT;

  /** Whether the value matches the JDBC pattern (% any run, _ one character, \ escapes); a null pattern matches all. */
  static boolean like(String value, String pattern) {
    if (pattern == null || pattern.equals("%")) {
      return true;
    }
    if (value == null) {
      return false;
    }
    StringBuilder re = new StringBuilder("(?is)");
    for (int i = 0; i < pattern.length(); i++) {
      char c = pattern.charAt(i);
      if (c == '\\' && i + 1 < pattern.length()) {
        re.append(java.util.regex.Pattern.quote(String.valueOf(pattern.charAt(++i))));
      } else if (c == '%') {
        re.append(".*");
      } else if (c == '_') {
        re.append('.');
      } else {
        re.append(java.util.regex.Pattern.quote(String.valueOf(c)));
      }
    }
    return value.matches(re.toString());
  }

  /** Whether the pattern has a wildcard (% or an unescaped _). */
  static boolean isPattern(String pattern) {
    if (pattern == null) {
      return false;
    }
    for (int i = 0; i < pattern.length(); i++) {
      char c = pattern.charAt(i);
      if (c == '\\') {
        i++;
      } else if (c == '%' || c == '_') {
        return true;
      }
    }
    return false;
  }

  /** The name a pattern without wildcards stands for (escapes removed); null for null. */
  static String exact(String pattern) {
    return pattern == null ? null : pattern.replaceAll("\\\\(.)", "$1");
  }

  /**
   * The tables and views of the patterns (the connection matches its own patterns: % for all);
   * types null means both.
   */
  protected List<Object[]> tables(String catalog, String schemaPattern, String tableNamePattern, String[] types)
      throws SQLException {
    List<String> wanted = types == null ? null : Arrays.asList(types);
    List<Object[]> rows = new ArrayList<Object[]>();
    try {
      for (String type : new String[] {"TABLE", "VIEW"}) {
        if (wanted != null && !wanted.contains(type)) {
          continue;
        }
        TableList list = type.equals("TABLE") ? conn.getTableList(catalog, schemaPattern, tableNamePattern)
            : conn.getViewList(catalog, schemaPattern, tableNamePattern);
        for (int i = 0; i < list.size(); i++) {
          ProcedureInfo t = list.get(i);
          if (like(t.getSchema(), schemaPattern) && like(t.getName(), tableNamePattern)) {
            rows.add(new Object[] {t.getCatalog(), t.getSchema(), t.getName(), type, t.getDescription()});
          }
        }
      }
    } catch (Exception e) {
      throw JdbcException.from(e);
    }
    return rows;
  }

  /** The column records of the tables the patterns name, in table order. */
  protected List<TableInfo> columns(String catalog, String schemaPattern, String tableNamePattern)
      throws SQLException {
    List<TableInfo> result = new ArrayList<TableInfo>();
    try {
      if (isPattern(tableNamePattern) || isPattern(schemaPattern)) {
        for (Object[] t : tables(catalog, schemaPattern, tableNamePattern, null)) {
          ContinuationToken cols = conn.getColumnList((String) t[0], (String) t[1], (String) t[2]);
          for (int i = 0; i < cols.size(); i++) {
            result.add(cols.get(i));
          }
        }
      } else {
        ContinuationToken cols = conn.getColumnList(catalog, exact(schemaPattern), exact(tableNamePattern));
        for (int i = 0; i < cols.size(); i++) {
          result.add(cols.get(i));
        }
      }
    } catch (Exception e) {
      throw JdbcException.from(e);
    }
    return result;
  }

  @Override
  public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types)
      throws SQLException {
    List<Object[]> rows = new ArrayList<Object[]>();
    for (Object[] t : tables(catalog, schemaPattern, tableNamePattern, types)) {
      rows.add(new Object[] {t[0], t[1], t[2], t[3], t[4], null, null, null, null, null});
    }
    return result(new Object[] {"TABLE_CAT", S, "TABLE_SCHEM", S, "TABLE_NAME", S, "TABLE_TYPE", S, "REMARKS", S,
        "TYPE_CAT", S, "TYPE_SCHEM", S, "TYPE_NAME", S, "SELF_REFERENCING_COL_NAME", S, "REF_GENERATION", S}, rows);
  }

  @Override
  public ResultSet getTableTypes() throws SQLException {
    List<Object[]> rows = new ArrayList<Object[]>();
    rows.add(new Object[] {"TABLE"});
    rows.add(new Object[] {"VIEW"});
    return result(new Object[] {"TABLE_TYPE", S}, rows);
  }

  @Override
  public ResultSet getCatalogs() throws SQLException {
    List<Object[]> rows = new ArrayList<Object[]>();
    try {
      String[] catalogs = conn.getCatalogs();
      for (String c : catalogs == null ? new String[0] : catalogs) {
        rows.add(new Object[] {c});
      }
    } catch (Exception e) {
      throw JdbcException.from(e);
    }
    return result(new Object[] {"TABLE_CAT", S}, rows);
  }

  @Override
  public ResultSet getSchemas() throws SQLException {
    return getSchemas(null, null);
  }

  @Override
  public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException {
    List<Object[]> rows = new ArrayList<Object[]>();
    try {
      ColumnInfo[] schemas = conn.getSchemas(catalog);
      for (ColumnInfo s : schemas == null ? new ColumnInfo[0] : schemas) {
        if (like(s.getSchema(), schemaPattern)) {
          rows.add(new Object[] {s.getSchema(), s.getCatalog()});
        }
      }
    } catch (Exception e) {
      throw JdbcException.from(e);
    }
    return result(new Object[] {"TABLE_SCHEM", S, "TABLE_CATALOG", S}, rows);
  }

  @Override
  public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern,
      String columnNamePattern) throws SQLException {
    List<Object[]> rows = new ArrayList<Object[]>();
    String table = null;
    int position = 0;
    for (TableInfo c : columns(catalog, schemaPattern, tableNamePattern)) {
      String key = c.getCatalog() + "." + c.getSchema() + "." + c.getTableName();
      position = key.equals(table) ? position + 1 : 1;
      table = key;
      if (!like(c.getColumnName(), columnNamePattern)) {
        continue;
      }
      int type = c.getDataType();
      int size = Math.max(c.getColumnSize(), 0);
      rows.add(new Object[] {c.getCatalog(), c.getSchema(), c.getTableName(), c.getColumnName(), type,
          ResultSetMetaDataImpl.typeName(c.getTypeName(), type), size, null, c.getScale() >= 0 ? c.getScale() : null,
          ResultSetMetaDataImpl.isNumeric(type) ? 10 : null, c.isNullable() ? columnNullable : columnNoNulls,
          c.getDescription(), c.getDefaultValue(), null, null, ResultSetMetaDataImpl.isText(type) ? size : null,
          position, c.isNullable() ? "YES" : "NO", null, null, null, null, c.isAutoIncrement() ? "YES" : "NO",
          c.isGenerated() ? "YES" : "NO"});
    }
    return result(new Object[] {"TABLE_CAT", S, "TABLE_SCHEM", S, "TABLE_NAME", S, "COLUMN_NAME", S, "DATA_TYPE", I,
        "TYPE_NAME", S, "COLUMN_SIZE", I, "BUFFER_LENGTH", I, "DECIMAL_DIGITS", I, "NUM_PREC_RADIX", I,
        "NULLABLE", I, "REMARKS", S, "COLUMN_DEF", S, "SQL_DATA_TYPE", I, "SQL_DATETIME_SUB", I,
        "CHAR_OCTET_LENGTH", I, "ORDINAL_POSITION", I, "IS_NULLABLE", S, "SCOPE_CATALOG", S, "SCOPE_SCHEMA", S,
        "SCOPE_TABLE", S, "SOURCE_DATA_TYPE", SH, "IS_AUTOINCREMENT", S, "IS_GENERATEDCOLUMN", S}, rows);
  }

  /** The key columns (and columns with a reference) of the tables of the name. */
  protected List<TableInfo> keyColumns(String catalog, String schema, String table) throws SQLException {
    List<TableInfo> result = new ArrayList<TableInfo>();
    try {
      KeyList keys = conn.getKeyColumns(catalog, schema, table);
      for (int i = 0; i < keys.size(); i++) {
        result.add(keys.get(i));
      }
    } catch (Exception e) {
      throw JdbcException.from(e);
    }
    return result;
  }

  @Override
  public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException {
    List<Object[]> rows = new ArrayList<Object[]>();
    Map<String, Integer> seq = new LinkedHashMap<String, Integer>();
    for (TableInfo c : keyColumns(catalog, schema, table)) {
      if (c.isKey()) {
        String key = c.getCatalog() + "." + c.getSchema() + "." + c.getTableName();
        int n = seq.containsKey(key) ? seq.get(key) + 1 : 1;
        seq.put(key, n);
        rows.add(new Object[] {c.getCatalog(), c.getSchema(), c.getTableName(), c.getColumnName(), n,
            "PK_" + c.getTableName()});
      }
    }
    return result(new Object[] {"TABLE_CAT", S, "TABLE_SCHEM", S, "TABLE_NAME", S, "COLUMN_NAME", S,
        "KEY_SEQ", SH, "PK_NAME", S}, rows);
  }

  private static final Object[] KEY_COLUMNS = {"PKTABLE_CAT", S, "PKTABLE_SCHEM", S, "PKTABLE_NAME", S,
      "PKCOLUMN_NAME", S, "FKTABLE_CAT", S, "FKTABLE_SCHEM", S, "FKTABLE_NAME", S, "FKCOLUMN_NAME", S,
      "KEY_SEQ", SH, "UPDATE_RULE", SH, "DELETE_RULE", SH, "FK_NAME", S, "PK_NAME", S, "DEFERRABILITY", SH};

  /**
   * The references ("table.column" on a column) from the columns of fkTable (all tables when null)
   * to pkTable (any table when null).
   */
  protected ResultSet foreignKeys(String catalog, String schema, String pkTable, String fkTable)
      throws SQLException {
    List<Object[]> rows = new ArrayList<Object[]>();
    for (TableInfo c : keyColumns(catalog, schema, fkTable)) {
      String ref = c.getReference();
      if (ref == null || ref.isEmpty()) {
        continue;
      }
      int dot = ref.lastIndexOf('.');
      String refTable = ref.substring(0, dot);
      String refColumn = ref.substring(dot + 1);
      if (pkTable != null && !pkTable.equalsIgnoreCase(refTable)) {
        continue;
      }
      rows.add(new Object[] {c.getCatalog(), c.getSchema(), refTable, refColumn, c.getCatalog(), c.getSchema(),
          c.getTableName(), c.getColumnName(), 1, importedKeyNoAction, importedKeyNoAction,
          "FK_" + c.getTableName() + "_" + c.getColumnName(), "PK_" + refTable, importedKeyNotDeferrable});
    }
    return result(KEY_COLUMNS, rows);
  }

  @Override
  public ResultSet getImportedKeys(String catalog, String schema, String table) throws SQLException {
    return foreignKeys(catalog, schema, null, table);
  }

  @Override
  public ResultSet getExportedKeys(String catalog, String schema, String table) throws SQLException {
    return foreignKeys(catalog, schema, table, null);
  }

  @Override
  public ResultSet getCrossReference(String parentCatalog, String parentSchema, String parentTable,
      String foreignCatalog, String foreignSchema, String foreignTable) throws SQLException {
    return foreignKeys(foreignCatalog, foreignSchema, parentTable, foreignTable);
  }

  @Override
  public ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable)
      throws SQLException {
    List<Object[]> rows = new ArrayList<Object[]>();
    for (TableInfo c : keyColumns(catalog, schema, table)) {
      if (c.isKey()) {
        rows.add(new Object[] {bestRowSession, c.getColumnName(), c.getDataType(),
            ResultSetMetaDataImpl.typeName(c.getTypeName(), c.getDataType()), Math.max(c.getColumnSize(), 0), null,
            c.getScale() >= 0 ? c.getScale() : null, bestRowNotPseudo});
      }
    }
    return result(new Object[] {"SCOPE", SH, "COLUMN_NAME", S, "DATA_TYPE", I, "TYPE_NAME", S, "COLUMN_SIZE", I,
        "BUFFER_LENGTH", I, "DECIMAL_DIGITS", SH, "PSEUDO_COLUMN", SH}, rows);
  }

  @Override
  public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate)
      throws SQLException {
    List<Object[]> rows = new ArrayList<Object[]>();
    try {
      IndexList list = conn.getIndexList(catalog, schema, table);
      for (int i = 0; i < list.size(); i++) {
        ForeignKeyInfo x = list.get(i);
        if (unique && !x.isUnique()) {
          continue;
        }
        String order = x.getSortOrder();
        String ascOrDesc = order == null || order.isEmpty() ? null : order.toUpperCase().startsWith("D") ? "D" : "A";
        rows.add(new Object[] {x.getCatalog(), x.getSchema(), x.getTableName(), !x.isUnique(), null,
            x.getIndexName(), tableIndexOther, x.getOrdinal(), x.getColumnName(), ascOrDesc, null, null, null});
      }
    } catch (Exception e) {
      throw JdbcException.from(e);
    }
    return result(new Object[] {"TABLE_CAT", S, "TABLE_SCHEM", S, "TABLE_NAME", S, "NON_UNIQUE", B,
        "INDEX_QUALIFIER", S, "INDEX_NAME", S, "TYPE", SH, "ORDINAL_POSITION", SH, "COLUMN_NAME", S,
        "ASC_OR_DESC", S, "CARDINALITY", L, "PAGES", L, "FILTER_CONDITION", S}, rows);
  }

  /** The procedures of the patterns. */
  protected List<PrimaryKeyInfo> procedures(String catalog, String schemaPattern, String procedureNamePattern)
      throws SQLException {
    List<PrimaryKeyInfo> result = new ArrayList<PrimaryKeyInfo>();
    try {
      ProcedureList list = conn.getProcedureList(catalog, isPattern(schemaPattern) ? null : exact(schemaPattern),
          isPattern(procedureNamePattern) ? null : exact(procedureNamePattern));
      for (int i = 0; i < list.size(); i++) {
        PrimaryKeyInfo p = list.get(i);
        if (like(p.getSchema(), schemaPattern) && like(p.getName(), procedureNamePattern)) {
          result.add(p);
        }
      }
    } catch (Exception e) {
      throw JdbcException.from(e);
    }
    return result;
  }

  @Override
  public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern)
      throws SQLException {
    List<Object[]> rows = new ArrayList<Object[]>();
    for (PrimaryKeyInfo p : procedures(catalog, schemaPattern, procedureNamePattern)) {
      rows.add(new Object[] {p.getCatalog(), p.getSchema(), p.getName(), null, null, null, p.getDescription(),
          procedureReturnsResult, p.getName()});
    }
    return result(new Object[] {"PROCEDURE_CAT", S, "PROCEDURE_SCHEM", S, "PROCEDURE_NAME", S, "RESERVED1", S,
        "RESERVED2", S, "RESERVED3", S, "REMARKS", S, "PROCEDURE_TYPE", SH, "SPECIFIC_NAME", S}, rows);
  }

  /** The JDBC column type of a parameter direction (see CallableParameterMetaDataImpl.mode). */
  static int columnType(int direction) {
    switch (direction) {
      case 1:
        return procedureColumnIn;
      case 2:
        return procedureColumnOut;
      case 3:
        return procedureColumnInOut;
      case 4:
      case 6:
        return procedureColumnReturn;
      default:
        return procedureColumnUnknown;
    }
  }

  @Override
  public ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern,
      String columnNamePattern) throws SQLException {
    List<Object[]> rows = new ArrayList<Object[]>();
    try {
      for (PrimaryKeyInfo p : procedures(catalog, schemaPattern, procedureNamePattern)) {
        ProcedureColumnList params = conn.getProcedureColumnList(p.getCatalog(), p.getSchema(), p.getName());
        for (int i = 0; i < params.size(); i++) {
          ProcedureParameterMetadata c = params.get(i);
          if (!like(c.getName(), columnNamePattern)) {
            continue;
          }
          int type = c.getDataType();
          rows.add(new Object[] {p.getCatalog(), p.getSchema(), p.getName(), c.getName(),
              columnType(c.getDirection()), type, ResultSetMetaDataImpl.typeName(c.getTypeName(), type),
              ResultSetMetaDataImpl.precision(c.getPrecision(), c.getSize()), Math.max(c.getSize(), 0),
              c.getScale() >= 0 ? c.getScale() : null, ResultSetMetaDataImpl.isNumeric(type) ? 10 : null,
              c.isNullable() ? procedureNullable : procedureNoNulls, c.getDescription(), c.getDefaultValue(), null,
              null, ResultSetMetaDataImpl.isText(type) ? Math.max(c.getSize(), 0) : null, i + 1,
              c.isNullable() ? "YES" : "NO", p.getName()});
        }
      }
    } catch (Exception e) {
      throw JdbcException.from(e);
    }
    return result(new Object[] {"PROCEDURE_CAT", S, "PROCEDURE_SCHEM", S, "PROCEDURE_NAME", S, "COLUMN_NAME", S,
        "COLUMN_TYPE", SH, "DATA_TYPE", I, "TYPE_NAME", S, "PRECISION", I, "LENGTH", I, "SCALE", SH, "RADIX", SH,
        "NULLABLE", SH, "REMARKS", S, "COLUMN_DEF", S, "SQL_DATA_TYPE", I, "SQL_DATETIME_SUB", I,
        "CHAR_OCTET_LENGTH", I, "ORDINAL_POSITION", I, "IS_NULLABLE", S, "SPECIFIC_NAME", S}, rows);
  }

  /** The SQL types the provider's columns take. */
  @Override
  public ResultSet getTypeInfo() throws SQLException {
    Object[][] types = {{"BOOLEAN", Types.BOOLEAN, 1}, {"TINYINT", Types.TINYINT, 3},
        {"SMALLINT", Types.SMALLINT, 5}, {"INTEGER", Types.INTEGER, 10}, {"BIGINT", Types.BIGINT, 19},
        {"REAL", Types.REAL, 7}, {"DOUBLE", Types.DOUBLE, 15}, {"DECIMAL", Types.DECIMAL, 38},
        {"VARCHAR", Types.VARCHAR, 2000}, {"LONGVARCHAR", Types.LONGVARCHAR, Integer.MAX_VALUE},
        {"DATE", Types.DATE, 10}, {"TIME", Types.TIME, 8}, {"TIMESTAMP", Types.TIMESTAMP, 23},
        {"VARBINARY", Types.VARBINARY, Integer.MAX_VALUE}};
    List<Object[]> rows = new ArrayList<Object[]>();
    for (Object[] t : types) {
      int type = (Integer) t[1];
      boolean text = ResultSetMetaDataImpl.isText(type);
      boolean temporal = type == Types.DATE || type == Types.TIME || type == Types.TIMESTAMP;
      boolean numeric = ResultSetMetaDataImpl.isNumeric(type);
      rows.add(new Object[] {t[0], type, t[2], text || temporal ? "'" : null, text || temporal ? "'" : null, null,
          typeNullable, text, typeSearchable, !numeric, false, false, t[0], 0, type == Types.DECIMAL ? 38 : 0, null,
          null, numeric ? 10 : null});
    }
    return result(new Object[] {"TYPE_NAME", S, "DATA_TYPE", I, "PRECISION", I, "LITERAL_PREFIX", S,
        "LITERAL_SUFFIX", S, "CREATE_PARAMS", S, "NULLABLE", SH, "CASE_SENSITIVE", B, "SEARCHABLE", SH,
        "UNSIGNED_ATTRIBUTE", B, "FIXED_PREC_SCALE", B, "AUTO_INCREMENT", B, "LOCAL_TYPE_NAME", S,
        "MINIMUM_SCALE", SH, "MAXIMUM_SCALE", SH, "SQL_DATA_TYPE", I, "SQL_DATETIME_SUB", I, "NUM_PREC_RADIX", I},
        rows);
  }

  // ---- metadata the source has none of: empty results with the JDBC columns

  @Override
  public ResultSet getColumnPrivileges(String catalog, String schema, String table, String columnNamePattern)
      throws SQLException {
    return result(new Object[] {"TABLE_CAT", S, "TABLE_SCHEM", S, "TABLE_NAME", S, "COLUMN_NAME", S, "GRANTOR", S,
        "GRANTEE", S, "PRIVILEGE", S, "IS_GRANTABLE", S}, new ArrayList<Object[]>());
  }

  @Override
  public ResultSet getTablePrivileges(String catalog, String schemaPattern, String tableNamePattern)
      throws SQLException {
    return result(new Object[] {"TABLE_CAT", S, "TABLE_SCHEM", S, "TABLE_NAME", S, "GRANTOR", S, "GRANTEE", S,
        "PRIVILEGE", S, "IS_GRANTABLE", S}, new ArrayList<Object[]>());
  }

  @Override
  public ResultSet getVersionColumns(String catalog, String schema, String table) throws SQLException {
    return result(new Object[] {"SCOPE", SH, "COLUMN_NAME", S, "DATA_TYPE", I, "TYPE_NAME", S, "COLUMN_SIZE", I,
        "BUFFER_LENGTH", I, "DECIMAL_DIGITS", SH, "PSEUDO_COLUMN", SH}, new ArrayList<Object[]>());
  }

  @Override
  public ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types)
      throws SQLException {
    return result(new Object[] {"TYPE_CAT", S, "TYPE_SCHEM", S, "TYPE_NAME", S, "CLASS_NAME", S, "DATA_TYPE", I,
        "REMARKS", S, "BASE_TYPE", SH}, new ArrayList<Object[]>());
  }

  @Override
  public ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern) throws SQLException {
    return result(new Object[] {"TYPE_CAT", S, "TYPE_SCHEM", S, "TYPE_NAME", S, "SUPERTYPE_CAT", S,
        "SUPERTYPE_SCHEM", S, "SUPERTYPE_NAME", S}, new ArrayList<Object[]>());
  }

  @Override
  public ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern)
      throws SQLException {
    return result(new Object[] {"TABLE_CAT", S, "TABLE_SCHEM", S, "TABLE_NAME", S, "SUPERTABLE_NAME", S},
        new ArrayList<Object[]>());
  }

  @Override
  public ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern,
      String attributeNamePattern) throws SQLException {
    return result(new Object[] {"TYPE_CAT", S, "TYPE_SCHEM", S, "TYPE_NAME", S, "ATTR_NAME", S, "DATA_TYPE", I,
        "ATTR_TYPE_NAME", S, "ATTR_SIZE", I, "DECIMAL_DIGITS", I, "NUM_PREC_RADIX", I, "NULLABLE", I, "REMARKS", S,
        "ATTR_DEF", S, "SQL_DATA_TYPE", I, "SQL_DATETIME_SUB", I, "CHAR_OCTET_LENGTH", I, "ORDINAL_POSITION", I,
        "IS_NULLABLE", S, "SCOPE_CATALOG", S, "SCOPE_SCHEMA", S, "SCOPE_TABLE", S, "SOURCE_DATA_TYPE", SH},
        new ArrayList<Object[]>());
  }

  @Override
  public ResultSet getClientInfoProperties() throws SQLException {
    return result(new Object[] {"NAME", S, "MAX_LEN", I, "DEFAULT_VALUE", S, "DESCRIPTION", S},
        new ArrayList<Object[]>());
  }

  @Override
  public ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern)
      throws SQLException {
    return result(new Object[] {"FUNCTION_CAT", S, "FUNCTION_SCHEM", S, "FUNCTION_NAME", S, "REMARKS", S,
        "FUNCTION_TYPE", SH, "SPECIFIC_NAME", S}, new ArrayList<Object[]>());
  }

  @Override
  public ResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern,
      String columnNamePattern) throws SQLException {
    return result(new Object[] {"FUNCTION_CAT", S, "FUNCTION_SCHEM", S, "FUNCTION_NAME", S, "COLUMN_NAME", S,
        "COLUMN_TYPE", SH, "DATA_TYPE", I, "TYPE_NAME", S, "PRECISION", I, "LENGTH", I, "SCALE", SH, "RADIX", SH,
        "NULLABLE", SH, "REMARKS", S, "CHAR_OCTET_LENGTH", I, "ORDINAL_POSITION", I, "IS_NULLABLE", S,
        "SPECIFIC_NAME", S}, new ArrayList<Object[]>());
  }

  @Override
  public ResultSet getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern,
      String columnNamePattern) throws SQLException {
    return result(new Object[] {"TABLE_CAT", S, "TABLE_SCHEM", S, "TABLE_NAME", S, "COLUMN_NAME", S, "DATA_TYPE", I,
        "COLUMN_SIZE", I, "DECIMAL_DIGITS", I, "NUM_PREC_RADIX", I, "COLUMN_USAGE", S, "REMARKS", S,
        "CHAR_OCTET_LENGTH", I, "IS_NULLABLE", S}, new ArrayList<Object[]>());
  }

  // ---- the connection

  @Override
  public Connection getConnection() throws SQLException {
    return connection;
  }

  @Override
  public String getURL() throws SQLException {
    return connection.getUrl();
  }

  @Override
  public String getUserName() throws SQLException {
    String user = conn.getProperty("user");
    return user == null ? "" : user;
  }

  @Override
  public boolean isReadOnly() throws SQLException {
    return connection.isReadOnly();
  }

  @Override
  public String getDriverName() throws SQLException {
    return getDatabaseProductName();
  }

  /** The major number of the product version (its text up to the first dot). */
  @Override
  public int getDatabaseMajorVersion() throws SQLException {
    return versionPart(0);
  }

  @Override
  public int getDatabaseMinorVersion() throws SQLException {
    return versionPart(1);
  }

  private int versionPart(int index) throws SQLException {
    String[] parts = getDatabaseProductVersion().split("\\.");
    try {
      return index < parts.length ? Integer.parseInt(parts[index].trim()) : 0;
    } catch (NumberFormatException e) {
      return 0;
    }
  }

  @Override
  public int getJDBCMajorVersion() throws SQLException {
    return 4;
  }

  @Override
  public int getJDBCMinorVersion() throws SQLException {
    return 2;
  }

  // ---- what the SQL of the provider does (the function lists are the built-ins of FunctionRegistry)

  @Override
  public String getIdentifierQuoteString() throws SQLException {
    return "\"";
  }

  @Override
  public String getSQLKeywords() throws SQLException {
    return "CACHE,REPLICATE,EXEC,LIMIT,OFFSET";
  }

  @Override
  public String getNumericFunctions() throws SQLException {
    return "CEILING,LOG,SQUARE";
  }

  @Override
  public String getStringFunctions() throws SQLException {
    return "FORMAT,LEFT,REVERSE,SUBSTRING";
  }

  @Override
  public String getSystemFunctions() throws SQLException {
    return "";
  }

  @Override
  public String getTimeDateFunctions() throws SQLException {
    return "DATEFROMPARTS,GETDATE,GETUTCDATE,QUARTER";
  }

  @Override
  public String getSearchStringEscape() throws SQLException {
    return "\\";
  }

  @Override
  public String getExtraNameCharacters() throws SQLException {
    return "";
  }

  @Override
  public String getSchemaTerm() throws SQLException {
    return "schema";
  }

  @Override
  public String getProcedureTerm() throws SQLException {
    return "procedure";
  }

  @Override
  public String getCatalogTerm() throws SQLException {
    return "catalog";
  }

  @Override
  public String getCatalogSeparator() throws SQLException {
    return ".";
  }

  @Override
  public boolean isCatalogAtStart() throws SQLException {
    return true;
  }

  @Override
  public boolean allProceduresAreCallable() throws SQLException {
    return true;
  }

  @Override
  public boolean allTablesAreSelectable() throws SQLException {
    return true;
  }

  @Override
  public boolean nullsAreSortedHigh() throws SQLException {
    return false;
  }

  @Override
  public boolean nullsAreSortedLow() throws SQLException {
    return true;
  }

  @Override
  public boolean nullsAreSortedAtStart() throws SQLException {
    return false;
  }

  @Override
  public boolean nullsAreSortedAtEnd() throws SQLException {
    return false;
  }

  @Override
  public boolean usesLocalFiles() throws SQLException {
    return false;
  }

  @Override
  public boolean usesLocalFilePerTable() throws SQLException {
    return false;
  }

  @Override
  public boolean supportsMixedCaseIdentifiers() throws SQLException {
    return false;
  }

  @Override
  public boolean storesUpperCaseIdentifiers() throws SQLException {
    return false;
  }

  @Override
  public boolean storesLowerCaseIdentifiers() throws SQLException {
    return false;
  }

  @Override
  public boolean storesMixedCaseIdentifiers() throws SQLException {
    return true;
  }

  @Override
  public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException {
    return false;
  }

  @Override
  public boolean storesUpperCaseQuotedIdentifiers() throws SQLException {
    return false;
  }

  @Override
  public boolean storesLowerCaseQuotedIdentifiers() throws SQLException {
    return false;
  }

  @Override
  public boolean storesMixedCaseQuotedIdentifiers() throws SQLException {
    return true;
  }

  @Override
  public boolean supportsAlterTableWithAddColumn() throws SQLException {
    return false;
  }

  @Override
  public boolean supportsAlterTableWithDropColumn() throws SQLException {
    return false;
  }

  @Override
  public boolean supportsColumnAliasing() throws SQLException {
    return true;
  }

  @Override
  public boolean nullPlusNonNullIsNull() throws SQLException {
    return true;
  }

  @Override
  public boolean supportsConvert() throws SQLException {
    return true;
  }

  /** CAST converts between the numeric, text and date/time types. */
  @Override
  public boolean supportsConvert(int fromType, int toType) throws SQLException {
    return ResultSetMetaDataImpl.isText(toType) || ResultSetMetaDataImpl.isText(fromType)
        || (ResultSetMetaDataImpl.isNumeric(fromType) && ResultSetMetaDataImpl.isNumeric(toType));
  }

  @Override
  public boolean supportsTableCorrelationNames() throws SQLException {
    return true;
  }

  @Override
  public boolean supportsDifferentTableCorrelationNames() throws SQLException {
    return false;
  }

  @Override
  public boolean supportsExpressionsInOrderBy() throws SQLException {
    return true;
  }

  @Override
  public boolean supportsOrderByUnrelated() throws SQLException {
    return true;
  }

  @Override
  public boolean supportsGroupBy() throws SQLException {
    return true;
  }

  @Override
  public boolean supportsGroupByUnrelated() throws SQLException {
    return false;
  }

  @Override
  public boolean supportsGroupByBeyondSelect() throws SQLException {
    return true;
  }

  @Override
  public boolean supportsLikeEscapeClause() throws SQLException {
    return false;
  }

  @Override
  public boolean supportsMultipleResultSets() throws SQLException {
    return false;
  }

  @Override
  public boolean supportsMultipleTransactions() throws SQLException {
    return false;
  }

  @Override
  public boolean supportsNonNullableColumns() throws SQLException {
    return true;
  }

  @Override
  public boolean supportsMinimumSQLGrammar() throws SQLException {
    return true;
  }

  @Override
  public boolean supportsCoreSQLGrammar() throws SQLException {
    return false;
  }

  @Override
  public boolean supportsExtendedSQLGrammar() throws SQLException {
    return false;
  }

  @Override
  public boolean supportsANSI92EntryLevelSQL() throws SQLException {
    return false;
  }

  @Override
  public boolean supportsANSI92IntermediateSQL() throws SQLException {
    return false;
  }

  @Override
  public boolean supportsANSI92FullSQL() throws SQLException {
    return false;
  }

  @Override
  public boolean supportsIntegrityEnhancementFacility() throws SQLException {
    return false;
  }

  @Override
  public boolean supportsOuterJoins() throws SQLException {
    return true;
  }

  @Override
  public boolean supportsFullOuterJoins() throws SQLException {
    return false;
  }

  @Override
  public boolean supportsLimitedOuterJoins() throws SQLException {
    return true;
  }

  @Override
  public boolean supportsSchemasInDataManipulation() throws SQLException {
    return true;
  }

  @Override
  public boolean supportsSchemasInProcedureCalls() throws SQLException {
    return true;
  }

  @Override
  public boolean supportsSchemasInTableDefinitions() throws SQLException {
    return false;
  }

  @Override
  public boolean supportsSchemasInIndexDefinitions() throws SQLException {
    return false;
  }

  @Override
  public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException {
    return false;
  }

  @Override
  public boolean supportsCatalogsInDataManipulation() throws SQLException {
    return true;
  }

  @Override
  public boolean supportsCatalogsInProcedureCalls() throws SQLException {
    return true;
  }

  @Override
  public boolean supportsCatalogsInTableDefinitions() throws SQLException {
    return false;
  }

  @Override
  public boolean supportsCatalogsInIndexDefinitions() throws SQLException {
    return false;
  }

  @Override
  public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException {
    return false;
  }

  @Override
  public boolean supportsPositionedDelete() throws SQLException {
    return false;
  }

  @Override
  public boolean supportsPositionedUpdate() throws SQLException {
    return false;
  }

  @Override
  public boolean supportsSelectForUpdate() throws SQLException {
    return false;
  }

  @Override
  public boolean supportsStoredProcedures() throws SQLException {
    return true;
  }

  @Override
  public boolean supportsSubqueriesInComparisons() throws SQLException {
    return true;
  }

  @Override
  public boolean supportsSubqueriesInExists() throws SQLException {
    return true;
  }

  @Override
  public boolean supportsSubqueriesInIns() throws SQLException {
    return true;
  }

  @Override
  public boolean supportsSubqueriesInQuantifieds() throws SQLException {
    return false;
  }

  @Override
  public boolean supportsCorrelatedSubqueries() throws SQLException {
    return false;
  }

  @Override
  public boolean supportsUnion() throws SQLException {
    return true;
  }

  @Override
  public boolean supportsUnionAll() throws SQLException {
    return true;
  }

  @Override
  public boolean supportsOpenCursorsAcrossCommit() throws SQLException {
    return true;
  }

  @Override
  public boolean supportsOpenCursorsAcrossRollback() throws SQLException {
    return true;
  }

  @Override
  public boolean supportsOpenStatementsAcrossCommit() throws SQLException {
    return true;
  }

  @Override
  public boolean supportsOpenStatementsAcrossRollback() throws SQLException {
    return true;
  }

  @Override
  public int getMaxBinaryLiteralLength() throws SQLException {
    return 0;
  }

  @Override
  public int getMaxCharLiteralLength() throws SQLException {
    return 0;
  }

  @Override
  public int getMaxColumnNameLength() throws SQLException {
    return 0;
  }

  @Override
  public int getMaxColumnsInGroupBy() throws SQLException {
    return 0;
  }

  @Override
  public int getMaxColumnsInIndex() throws SQLException {
    return 0;
  }

  @Override
  public int getMaxColumnsInOrderBy() throws SQLException {
    return 0;
  }

  @Override
  public int getMaxColumnsInSelect() throws SQLException {
    return 0;
  }

  @Override
  public int getMaxColumnsInTable() throws SQLException {
    return 0;
  }

  @Override
  public int getMaxConnections() throws SQLException {
    return 0;
  }

  @Override
  public int getMaxCursorNameLength() throws SQLException {
    return 0;
  }

  @Override
  public int getMaxIndexLength() throws SQLException {
    return 0;
  }

  @Override
  public int getMaxSchemaNameLength() throws SQLException {
    return 0;
  }

  @Override
  public int getMaxProcedureNameLength() throws SQLException {
    return 0;
  }

  @Override
  public int getMaxCatalogNameLength() throws SQLException {
    return 0;
  }

  @Override
  public int getMaxRowSize() throws SQLException {
    return 0;
  }

  @Override
  public boolean doesMaxRowSizeIncludeBlobs() throws SQLException {
    return false;
  }

  @Override
  public int getMaxStatementLength() throws SQLException {
    return 0;
  }

  @Override
  public int getMaxStatements() throws SQLException {
    return 0;
  }

  @Override
  public int getMaxTableNameLength() throws SQLException {
    return 0;
  }

  @Override
  public int getMaxTablesInSelect() throws SQLException {
    return 0;
  }

  @Override
  public int getMaxUserNameLength() throws SQLException {
    return 0;
  }

  @Override
  public int getDefaultTransactionIsolation() throws SQLException {
    return Connection.TRANSACTION_NONE;
  }

  @Override
  public boolean supportsTransactions() throws SQLException {
    return false;
  }

  @Override
  public boolean supportsTransactionIsolationLevel(int level) throws SQLException {
    return level == Connection.TRANSACTION_NONE;
  }

  @Override
  public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException {
    return false;
  }

  @Override
  public boolean supportsDataManipulationTransactionsOnly() throws SQLException {
    return false;
  }

  @Override
  public boolean dataDefinitionCausesTransactionCommit() throws SQLException {
    return false;
  }

  @Override
  public boolean dataDefinitionIgnoredInTransactions() throws SQLException {
    return false;
  }

  /** Result sets read forward and can be rewound (scroll-insensitive), read only. */
  @Override
  public boolean supportsResultSetType(int type) throws SQLException {
    return type == ResultSet.TYPE_FORWARD_ONLY || type == ResultSet.TYPE_SCROLL_INSENSITIVE;
  }

  @Override
  public boolean supportsResultSetConcurrency(int type, int concurrency) throws SQLException {
    return supportsResultSetType(type) && concurrency == ResultSet.CONCUR_READ_ONLY;
  }

  @Override
  public boolean ownUpdatesAreVisible(int type) throws SQLException {
    return false;
  }

  @Override
  public boolean ownDeletesAreVisible(int type) throws SQLException {
    return false;
  }

  @Override
  public boolean ownInsertsAreVisible(int type) throws SQLException {
    return false;
  }

  @Override
  public boolean othersUpdatesAreVisible(int type) throws SQLException {
    return false;
  }

  @Override
  public boolean othersDeletesAreVisible(int type) throws SQLException {
    return false;
  }

  @Override
  public boolean othersInsertsAreVisible(int type) throws SQLException {
    return false;
  }

  @Override
  public boolean updatesAreDetected(int type) throws SQLException {
    return false;
  }

  @Override
  public boolean deletesAreDetected(int type) throws SQLException {
    return false;
  }

  @Override
  public boolean insertsAreDetected(int type) throws SQLException {
    return false;
  }

  @Override
  public boolean supportsBatchUpdates() throws SQLException {
    return true;
  }

  @Override
  public boolean supportsSavepoints() throws SQLException {
    return false;
  }

  @Override
  public boolean supportsNamedParameters() throws SQLException {
    return true;
  }

  @Override
  public boolean supportsMultipleOpenResults() throws SQLException {
    return false;
  }

  @Override
  public boolean supportsGetGeneratedKeys() throws SQLException {
    return false;
  }

  @Override
  public boolean generatedKeyAlwaysReturned() throws SQLException {
    return false;
  }

  @Override
  public boolean supportsResultSetHoldability(int holdability) throws SQLException {
    return holdability == ResultSet.HOLD_CURSORS_OVER_COMMIT;
  }

  @Override
  public int getResultSetHoldability() throws SQLException {
    return ResultSet.HOLD_CURSORS_OVER_COMMIT;
  }

  @Override
  public int getSQLStateType() throws SQLException {
    return sqlStateSQL;
  }

  @Override
  public boolean locatorsUpdateCopy() throws SQLException {
    return false;
  }

  @Override
  public boolean supportsStatementPooling() throws SQLException {
    return false;
  }

  @Override
  public RowIdLifetime getRowIdLifetime() throws SQLException {
    return RowIdLifetime.ROWID_UNSUPPORTED;
  }

  @Override
  public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException {
    return false;
  }

  @Override
  public boolean autoCommitFailureClosesAllResultSets() throws SQLException {
    return false;
  }
}
