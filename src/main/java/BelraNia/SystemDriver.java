/*
 * Serves system tables such as sys_tables, sys_tablecolumns, sys_keycolumns and sys_sqlinfo by
 * answering SELECT statements against a JsonConnection. execute registers the named table's column
 * definitions, which static getters build once under a shared lock. It then pulls filter values
 * from the WHERE clause and calls the row builder for that table. Builders list items from the
 * connection, narrow them with the LIKE patterns that execute stored in instance fields, and copy
 * each item into a row. Extra columns come from configured name=attribute lists, parsed once and
 * shared by all instances. Rows end in a MetadataResultSet tied to the nearest AbstractStatement
 * ancestor.
 */
package BelraNia;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Implements both QueryEvaluator and QueryPlan, so the object that runs metadata queries also sits
 * in the plan tree. Its parent link is what findServerAncestor follows to give each result set its
 * statement.
 */
public class SystemDriver extends DriverWrapper implements QueryEvaluator, QueryPlan {
  
  // cached column definitions of the system tables
  private static Object lock = new Object();
  /**
   * Each of these lists holds one system table's column definitions. It stays null until that
   * table's getter first runs, is filled once, and is then shared by every instance of the driver.
   */
  private static List<TableInfo> catalogsColumns;
  private static List<TableInfo> schemasColumns;
  private static List<TableInfo> tablesViewsColumns;
  private static List<TableInfo> tablesColumns;
  private static List<TableInfo> viewsColumns;
  /**
   * Shared layout for sys_tablecolumns, built through addColumns together with the table-column
   * extras; viewColumnsCache below is the same for sys_viewcolumns with the view-column extras.
   */
  private static List<TableInfo> tableColumnsCache;
  private static List<TableInfo> viewColumnsCache;
  private static List<TableInfo> proceduresColumns;
  private static List<TableInfo> procedureParametersColumns;
  private static List<TableInfo> keyColumnsColumns;
  private static List<TableInfo> connectionPropsColumns;
  private static List<TableInfo> sqlInfoColumns;
  private static List<TableInfo> queryStatsColumns;
  private static List<TableInfo> syncStatusColumns;
  private static List<TableInfo> identityColumns;
  private static List<TableInfo> indexesColumns;
  private static List<TableInfo> optionsColumns;
  private static List<TableInfo> informationColumns;
  /**
   * Extra columns parsed from configuration: each entry maps a name shown in a system table to the
   * attribute read from the listed item. Each list is parsed once by its load* method and stays
   * null until then. Once set, it is never parsed again, so configuration changes after first use
   * do not reach these lists.
   */
  private static List<ExtraColumn> customTableColumns;
  private static List<ExtraColumn> customViewColumns;
  private static List<ExtraColumn> customTables;
  private static List<ExtraColumn> customViews;
  /**
   * Union of the table and view extras used for the sys_tablesviews definition, computed by
   * getAllCustomColumns when that definition is first built.
   */
  private static List<ExtraColumn> customTablesViews;
  
  /**
   * One configured extra column. columnName is the name exposed in the system table;
   * sourceColumnName is the attribute looked up with getAttribute on each listed item. ExtraColumn
   * is a non-static inner class, so creating one needs an enclosing SystemDriver instance.
   */
  private class ExtraColumn {
    public String columnName;
    public String sourceColumnName;
    
    public ExtraColumn(String columnName, String sourceColumnName) {
      this.columnName = columnName;
      this.sourceColumnName = sourceColumnName;
    }
    
    /**
     * Compares only the exposed names, ignoring case, so 'Owner' and 'owner' match even when their
     * source attributes differ. getAllCustomColumns uses this to drop view extras whose name a
     * table extra already has.
     */
    public boolean matchesName(ExtraColumn column) {
      if(JsonUtil.equalsIgnoreCase(columnName, column.columnName)) { return true; }
      return false;
    }
  }
  
  /**
   * Row modes for the private getColumns. Modes of PRIMARY_KEYS_MODE and above read key columns
   * instead of all columns, so the numeric order matters. execute passes the same values as the
   * literals 1 to 4.
   */
  private static final int COLUMNS_MODE = 1;
  private static final int PRIMARY_KEYS_MODE = 2;
  private static final int KEY_COLUMNS_MODE = 3;
  private static final int FOREIGN_KEYS_MODE = 4;
  private static String FOREIGN_KEY_NAME_FORMAT = "FK_{0}_{1}_REF_{2}_{3}";
  
  /**
   * LIKE patterns taken from the WHERE clause by execute and read by the row builders to filter
   * the listed items. Each stays null when the like-style lookup finds no condition for its field.
   * Every execute overwrites them, so a builder must run after execute has set them for the
   * current query.
   */
  private String schemaPattern;
  private String tablePattern;
  private String columnPattern;
  /**
   * Set only for sys_procedures and sys_procedureparameters, from the exact ProcedureName lookup.
   * If it holds wildcards, the procedure builders apply it as a filter.
   */
  private String procedurePattern;
  /**
   * Typed view of the connection, used by every row builder. It is set only when setConnection
   * receives a JsonConnection.
   */
  private JsonConnection connection;
  /**
   * Explicit plan parent. When this is null, getParent falls back to the statement if that
   * statement is a QueryPlan.
   */
  private QueryPlan parent;

  /**
   * The connection is supplied later through setConnection. parseCustomizedColumns also uses this
   * constructor, only to obtain an enclosing instance for ExtraColumn.
   */
  public SystemDriver() {
    super(null);
  }

  /**
   * A source that is not a JsonConnection still reaches the base class, but it leaves the typed
   * field unchanged. getConnection and the row builders then keep whatever was there before, which
   * is null on a new driver.
   */
  @Override
  public void setConnection(MetadataSource conn) {
    if (conn instanceof JsonConnection) {
      this.connection = (JsonConnection) conn;
    }
    super.setConnection(conn);
  }

  /**
   * Returns a Partial evaluation for every query without inspecting the query.
   */
  @Override
  public Evaluation evaluate(RowQuery query) throws Exception {    
    return new Evaluation(EvaluationStatus.Partial);
  }

  /**
   * Returns the typed field rather than the base class's value, so the result is null until a
   * JsonConnection has been set.
   */
  @Override
  public MetadataSource getConnection() {
    return connection;
  }

  /** The plan node above this one: the one set, else the statement the driver works for. */
  @Override
  public QueryPlan getParent() {
    if (parent == null && getStatement() instanceof QueryPlan) {
      return (QueryPlan) getStatement();
    }
    return parent;
  }

  @Override
  public void setParent(QueryPlan parent) {
    this.parent = parent;
  }
  
  /**
   * Maps a system table name, ignoring case, to its column definitions; catalog and schema play no
   * part in the choice. sys_connection_props and sys_connection_properties give the same
   * definition, and any other name raises 'The table [...] does not exist.' Reaching a table
   * getter also loads that table's configured extra columns, which the row builders read later.
   */
  @Override
  public TableInfo[] getColumns(String catalog, String schema, String tableName) throws Exception {
    ContinuationToken table;
    
    if(JsonUtil.equalsIgnoreCase("sys_catalogs", tableName)) {
      table = getSysCatalogsTable();
    } else if(JsonUtil.equalsIgnoreCase("sys_schemas", tableName)) {
      table = getSysSchemasTable();
    } else if(JsonUtil.equalsIgnoreCase("sys_tables", tableName)) {
      table = getSysTablesTable();
    } else if(JsonUtil.equalsIgnoreCase("sys_views", tableName)) {
      table = getSysViewsTable();
    } else if(JsonUtil.equalsIgnoreCase("sys_tablesviews", tableName)) {
      table = getSysTablesViewsTable();
    } else if(JsonUtil.equalsIgnoreCase("sys_tablecolumns", tableName)) {
      table = getTableColumnsTable();
    } else if(JsonUtil.equalsIgnoreCase("sys_viewcolumns", tableName)) {
      table = getViewColumnsTable();
    } else if(JsonUtil.equalsIgnoreCase("sys_procedures", tableName)) {
      table = getProceduresTable();
    } else if(JsonUtil.equalsIgnoreCase("sys_procedureparameters", tableName)) {
      table = getProcedureParametersTable();
    } else if(JsonUtil.equalsIgnoreCase("sys_keycolumns", tableName)) {
      table = getKeyColumnsTable();
    } else if(JsonUtil.equalsIgnoreCase("sys_connection_props", tableName) || JsonUtil.equalsIgnoreCase("sys_connection_properties", tableName)) {
      table = getConnectionPropsTable();
    } else if(JsonUtil.equalsIgnoreCase("sys_sqlinfo", tableName)) {
      table = getSqlInfoTable();
    } else if(JsonUtil.equalsIgnoreCase("sys_querystats", tableName)) {
      table = getQueryStatsTable();
    } else if(JsonUtil.equalsIgnoreCase("sys_syncstatus", tableName)) {
      table = getSyncStatusTable();
    } else if(JsonUtil.equalsIgnoreCase("sys_identity", tableName)) {
      table = getIdentityTable();
    } else if(JsonUtil.equalsIgnoreCase("sys_indexes", tableName)) {
      table = getIndexesTable();
    } else if (JsonUtil.equalsIgnoreCase("sys_options", tableName)) {
      table = getOptionsTable();
    } else if(JsonUtil.equalsIgnoreCase("sys_information", tableName)) {
      table = getSysInformationTable();
    } else {
      throw new JsonException("", ExceptionFactory.format("The table [{0}] does not exist.", new Object[] {
          tableName }));
    }
    
    // Each call returns a new token over a new array holding the cached definitions, so callers
    // never share one array.
    return table.getColumns();
  }

  /**
   * Runs a SELECT on one system table. It registers the table's definitions with the engine and
   * returns an empty schema-only result when pflags ask for it. Otherwise it collects values from
   * the WHERE clause, builds the rows for the named table and wraps them in a MetadataResultSet. A
   * table name that matches no branch gives an empty result here, though getColumns has already
   * rejected unknown names when a table reference was present.
   */
  @Override
  public ResultSetWrapper execute(RowQuery cmd, QueryParams parms, int pflags) throws Exception {    
    // sanity check
    ParsedQuery stmt = cmd.getSqlText();
    // Any statement without a SELECT part is rejected with status 400 before the connection is
    // touched.
    if (stmt.getSelect() == null) {
      throw new DecompressException(
          400, 
          ExceptionFactory.translate("Only SELECT queries can be executed on metadata tables."));
    }

    SelectQuery query = stmt.getSelect();
    TableReference tableRef = query.getTable();
    // Maps each lower-cased table name to a ContinuationToken of its definitions. Both
    // SelectListHelper and MetadataTableSource receive this same map.
    Hashtable tables = new Hashtable();
    
    // Set up the metadata for the core engine
    if(tableRef != null && !JsonUtil.isNullOrEmpty(tableRef.getTable())) {
      // Runs before any row builder because the table getters it reaches also load customTables,
      // customViews and the column extras those builders read.
      TableInfo[] info = getColumns(tableRef.getCatalog(), tableRef.getSchema(), tableRef.getTable());
      if(!JsonUtil.isNullOrEmpty(query.getTableName())) {
        tables.put(query.getTableName().toLowerCase(), new ContinuationToken(info));
      }
      
      // now update select list
      SelectListHelper helper = new SelectListHelper(connection);
      // Resolves the statement's select list against the registered definitions before the table
      // source is built from the same map and attached to the query.
      helper.prepare(stmt, tables);
      
      MetadataTableSource source = new MetadataTableSource(connection, helper, 
          tableRef.getCatalog(), tableRef.getSchema(), tableRef.getTable(), tables);
      source.attach(query);
    }
    
    if (ModeUtil.isSchemaOnly(pflags)) {
      ArrayList tableNames = new ArrayList();
      // For a schema-only request no source is queried; the empty list gives a result set with the
      // query's shape and no rows.
      return new MetadataResultSet(tableNames, query, connection, findServerAncestor());
    }

    // the column values
    List<ConnectionProperties> rows = null;
    // Exact lookup values; null means no filter on that part when the connection is asked for
    // items.
    String catalog = null;
    String schema = null;
    String tableName = null;
    String columnName = null;
    // Stays 0 except for the column tables, which set one of the four mode values before calling
    // getColumns.
    int columnMode = 0;
    boolean getPseudoColumns = false;
    
    // save the parameters
    getPseudoColumns = JsonUtil.toBoolean(getParameterValue(query, "IsPseudoColumn",
        parms), false);
    // IsPseudoColumn defaults to false when the WHERE clause does not give it. The catalog is only
    // read as an exact value. Schema, table and column are first read as like-style conditions
    // (the true argument) into the pattern fields that the row builders read later.
    catalog = getParameterValue(query, "CatalogName", parms);
    schemaPattern = getParameterValue(query, "SchemaName", parms, true);
    tablePattern = getParameterValue(query, "TableName", parms, true);
    columnPattern = getParameterValue(query, "ColumnName", parms, true);
    
    // For each of schema, table and column: with no pattern, the exact WHERE value is used. With a
    // pattern that hasWildcards does not flag, the text it writes into cleanPattern becomes the
    // exact value. With a flagged pattern such as 'Ord%', the exact value is null, so the
    // connection lists everything and the builders filter by the stored pattern.
    StringBuilder cleanPattern = new StringBuilder();
    if(schemaPattern == null) {
      schema = getParameterValue(query, "SchemaName", parms);
    } else {
      schema = JsonUtil.hasWildcards(schemaPattern, cleanPattern) ? null : cleanPattern.toString();
    }
    if(tablePattern == null) {
      tableName = getParameterValue(query, "TableName", parms);
    } else {
      tableName = JsonUtil.hasWildcards(tablePattern, cleanPattern) ? null : cleanPattern.toString();
    }
    if(columnPattern == null) {
      columnName = getParameterValue(query, "ColumnName", parms);
    } else {
      columnName = JsonUtil.hasWildcards(columnPattern, cleanPattern) ? null : cleanPattern.toString();
    }
    
    // only look up rows when there is no filter or its value is not false
    boolean shouldReturnResultSet = true;
    if (query.getWhere() != null) {
      ScalarValue whereClause = query.getWhere().getValue();
      // When this branch is taken no builder runs, rows stays null, and the result set below is
      // built on an empty list.
      if (whereClause == null || whereClause.equals(false)) {
        shouldReturnResultSet = false;
      }
    }
    
    // Dispatches on the table name written in the query, ignoring case. Names with no branch leave
    // rows null.
    if(shouldReturnResultSet) {
      if(JsonUtil.equalsIgnoreCase("sys_catalogs", query.getTableName())) {
        rows = getCatalogRows();
      } else if(JsonUtil.equalsIgnoreCase("sys_schemas", query.getTableName())) {
        rows = getSchemaRows(catalog);
      } else if(JsonUtil.equalsIgnoreCase("sys_tables", query.getTableName())) {
        // sys_tables rows carry the configured table extras; sys_views below uses the view extras
        // instead.
        rows = getTables(catalog, schema, tableName, customTables);
      } else if(JsonUtil.equalsIgnoreCase("sys_views", query.getTableName())) {
        rows = getViews(catalog, schema, tableName, customViews);
      } else if(JsonUtil.equalsIgnoreCase("sys_tablesviews", query.getTableName())) {
        rows = getTablesAndViews(catalog, schema, tableName);
      } else if(JsonUtil.equalsIgnoreCase("sys_tablecolumns", query.getTableName())) {
        // IsKey = true switches sys_tablecolumns to KEY_COLUMNS_MODE (3), which keeps only key
        // columns; otherwise COLUMNS_MODE (1) lists every column.
        if(JsonUtil.toBoolean(getParameterValue(query, "IsKey", parms), false)) {
          columnMode = 3;
        } else {
          columnMode = 1;
        }
        rows = getColumns(catalog, schema, tableName, columnName, columnMode,  
            getPseudoColumns, customTableColumns);
      } else if(JsonUtil.equalsIgnoreCase("sys_viewcolumns", query.getTableName())) {
        // The same IsKey switch for sys_viewcolumns, which carries the view-column extras instead
        // of the table-column extras.
        if(JsonUtil.toBoolean(getParameterValue(query, "IsKey", parms), false)) {
          columnMode = 3;
        } else {
          columnMode = 1;
        }
        rows = getColumns(catalog, schema, tableName, columnName, columnMode,  
            getPseudoColumns, customViewColumns);
      } else if(JsonUtil.equalsIgnoreCase("sys_indexes", query.getTableName())) {
        rows = getIndexRows(catalog, schema, tableName);
      } else if (JsonUtil.equalsIgnoreCase("sys_procedures", query.getTableName())) {
        // The procedure tables re-read catalog and schema as exact values, replacing the values
        // worked out from the patterns above. The schemaPattern set earlier still filters inside
        // the builder.
        catalog = getParameterValue(query, "CatalogName", parms);
        schema = getParameterValue(query, "SchemaName", parms);
        procedurePattern = getParameterValue(query, "ProcedureName", parms);
        // A ProcedureName that hasWildcards flags is passed as null so every procedure is listed
        // and getProcedureRows filters by procedurePattern. Otherwise the cleaned name is passed
        // straight to the connection.
        rows = getProcedureRows(catalog, schema, JsonUtil.hasWildcards(procedurePattern, cleanPattern) ? 
            null : cleanPattern.toString());
      } else if(JsonUtil.equalsIgnoreCase("sys_procedureparameters", query.getTableName())) {
        catalog = getParameterValue(query, "CatalogName", parms);
        schema = getParameterValue(query, "SchemaName", parms);
        procedurePattern = getParameterValue(query, "ProcedureName", parms);
        rows = getProcedureParameterRows(catalog, schema, JsonUtil.hasWildcards(procedurePattern, cleanPattern) ? 
            null : cleanPattern.toString());
      } else if(JsonUtil.equalsIgnoreCase("sys_keycolumns", query.getTableName())) {
        // IsForeignKey = true selects FOREIGN_KEYS_MODE (4), which lists only references.
        // Otherwise PRIMARY_KEYS_MODE (2) lists key columns plus any references.
        if(JsonUtil.toBoolean(getParameterValue(query, "IsForeignKey", parms), false)) {
          columnMode = 4;
        } else {
          columnMode = 2;
        }
        // A null extras list means key-column rows carry no configured extra fields.
        rows = getColumns(catalog, schema, tableName, columnName, columnMode,  
            getPseudoColumns, null);
      } else if(JsonUtil.equalsIgnoreCase("sys_connection_props", query.getTableName()) 
          || JsonUtil.equalsIgnoreCase("sys_connection_properties", query.getTableName())) {
        
        // Starts from the static property list, then fills Value for each listed property that the
        // connection has set.
        PropertyList props = ConnectionProperties2.getConnectionProperties();
        List names = connection.getNames();
        
        for (int i = 0; i < props.size(); i++) {  
          String name = JsonUtil.nullToEmpty(props.get(i).getValue("PropertyName"));
          // Don't list RTK and OAuth client credentials in connection props table
          if(name.equalsIgnoreCase("RTK")) { continue; } 
          if(name.equalsIgnoreCase("OAuthClientId")) { continue; } 
          if(name.equalsIgnoreCase("OAuthClientSecret")) { continue; } 
          // Only names the connection knows get a Value; every other property keeps whatever the
          // list already holds.
          if (NameUtil.containsName(names, name)) {
            props.get(i).setValue("Value", connection.getProperty(name));
          }
        }

        // Second pass: every connection property whose lower-cased name starts with _persist_ is
        // added as an extra row, since such names are not part of the static list.
        for (int i = 0; i < names.size(); i++) {
          // Lower-casing first makes the prefix test and the credential checks below ignore case.
          // The row then shows the lower-cased name, and the value is looked up by that
          // lower-cased name too.
          String name = ((String) names.get(i)).toLowerCase();
          // _persist_ properties are listed as session properties
          if (name.startsWith("_persist_")) {
            
            // Filter out RTK and OAuth client credentials
            if(name.contains("rtk"))  { continue; }  
            if(name.contains("oauthclientid"))  { continue; }
            if(name.contains("oauthclientsecret"))  { continue; }
            
            // The ten values are positional, so the list's column order decides which field each
            // one fills; keep their order when changing this row.
            ArrayList prop = new ArrayList();
            prop.add(name);
            prop.add("This is a session property, used to save information about this connection.");
            prop.add("string");
            prop.add("");
            prop.add("");
            prop.add("Session");
            prop.add("false");
            String v = connection.getProperty(name);
            prop.add(v);
            prop.add("True");
            prop.add(name);
            props.addRow((String[])prop.toArray(new String[prop.size()]), 
                PropertyList.DEFAULT_OPTIONS);
          }
        }
        
        // Sorting after the session rows are added places them within the sorted order rather than
        // leaving them at the end.
        props.sort();
        rows = props.getRows();
      } else if(JsonUtil.equalsIgnoreCase("sys_sqlinfo", query.getTableName())) {
        // sys_sqlinfo and sys_options receive the raw WHERE condition and apply a single
        // comparison themselves.
        rows = getFilteredSqlInfo(query.getWhere(), connection);
      } else if(JsonUtil.equalsIgnoreCase("sys_querystats", query.getTableName())) {
        // Id and ConnectionId are passed as found in the WHERE clause, null when absent.
        String id = getParameterValue(query, "Id", parms);
        String sConnectionId = getParameterValue(query, "ConnectionId", 
            parms);
        rows = getQueryStats(sConnectionId, id);
      } else if (JsonUtil.equalsIgnoreCase("sys_syncstatus", query.getTableName())) {
        // The Query value from the WHERE clause selects which sync entries are loaded.
        String q = getParameterValue(query, "Query", parms);
        rows = getSyncStatus(q);
      } else if(JsonUtil.equalsIgnoreCase("sys_identity", query.getTableName())) {
        rows = getBatchOperations();
      } else if (JsonUtil.equalsIgnoreCase("sys_options", query.getTableName())) {
        rows = getFilteredSettings(query.getWhere());
      } else if(JsonUtil.equalsIgnoreCase("sys_information", query.getTableName())) {
        rows = getServerInfo();
      }
    }
    
    // A null rows value, from an unmatched name or a skipped lookup, becomes an empty list, so the
    // result set is never built on null.
    MetadataResultSet rs = new MetadataResultSet(
        rows == null ? new ArrayList() : rows, 
        query, 
        connection, 
        findServerAncestor());
    // The row count is set to -1 instead of the number of rows in the list.
    rs.setRowCount(-1);

    return rs;
  }
  
  /**
   * Builds one row per catalog name from the connection, with only CatalogName set. Any failure
   * from the connection is rethrown as a JsonException carrying its message, and a null array
   * gives an empty list.
   */
  private List<ConnectionProperties> getCatalogRows() throws JsonException {
    String[] catalogNames = null;
    
    try {
      catalogNames = connection.getCatalogs();
    } catch(Exception ex) {
      throw new JsonException("GetSchemas", 
          JsonUtil.getMessage(ex));
    }
    
    List<ConnectionProperties> rowsData = new ArrayList<ConnectionProperties>();
    
    if(catalogNames != null) {
      for(String catalogName : catalogNames) {
        ConnectionProperties row = RowFactory.newRow();
        row.setValue("CatalogName", catalogName);
        rowsData.add(row);
      }
    }
    
    return rowsData;
  }
  
  /**
   * Lists the schemas for the given catalog, with a null catalog passed through to the connection,
   * as CatalogName and SchemaName rows. Errors are wrapped as in getCatalogRows, and a null array
   * yields no rows.
   */
  private List<ConnectionProperties> getSchemaRows(String catalog) throws JsonException {
    ColumnInfo[] schemaNames = null;
    
    try {
      schemaNames = connection.getSchemas(catalog);
    } catch(Exception ex) {
      throw new JsonException("GetCatalogs", 
          JsonUtil.getMessage(ex));
    }
    
    List<ConnectionProperties> rowsData = new ArrayList<ConnectionProperties>();
    
    if(schemaNames != null) {
      for(ColumnInfo schemaName : schemaNames) {
        ConnectionProperties row = RowFactory.newRow();
        row.setValue("CatalogName", schemaName.getCatalog());
        row.setValue("SchemaName", schemaName.getSchema());
        
        rowsData.add(row);
      }
    }
    
    return rowsData;
  }
  
  /**
   * Asks the connection for tables matching the exact catalog, schema and table values. It then
   * narrows them by schemaPattern and tablePattern when those hold wildcards, because the exact
   * values were null in that case. Each table becomes a row with five standard fields plus one
   * field per configured extra, read from the table's attribute named by sourceColumnName.
   */
  private List<ConnectionProperties> getTables(String catalog, String schema, 
      String table, List<ExtraColumn> criticalCols) 
          throws JsonException {
    // The connection receives null for any part whose pattern had wildcards, so it returns a
    // broader list for the filters below to narrow.
    TableList tables = connection.getTableList(catalog, schema, table);
    
    // filter down to the matching table names
    if(JsonUtil.hasWildcards(schemaPattern, null) && schemaPattern != null) {
      tables.filter(5, schemaPattern, 
          "SchemaName");
    }
    if(JsonUtil.hasWildcards(tablePattern, null) && tablePattern != null) {
      tables.filter(5, tablePattern, 
          "TableName");
    }
    
    List<ConnectionProperties> rowsData = new ArrayList<ConnectionProperties>();
    
    for(int i = 0; i < tables.size(); i++) {
      ConnectionProperties row = RowFactory.newRow(); 
      ProcedureInfo tableInfo = tables.get(i);
      
      row.setValue("CatalogName", tableInfo.getCatalog());
      row.setValue("SchemaName", tableInfo.getSchema());
      row.setValue("TableName", tableInfo.getName());
      row.setValue("TableType", tableInfo.getType());
      row.setValue("Description", tableInfo.getDescription());
      // criticalCols is null when the extras were never loaded, for example when execute ran
      // without a table reference; then no extra fields are set.
      if(criticalCols != null) {
        for(ExtraColumn col : criticalCols) {
          row.setValue(col.columnName, tableInfo.getAttribute(col.sourceColumnName));
        }
      }
      
      rowsData.add(row);
    }
    
    return rowsData;
  }
  
  /**
   * Returns a single row holding a fixed version string, the provider name, the node id from the
   * runtime license, the path of the code source holding this class, and the running Java version.
   */
  private List<ConnectionProperties> getServerInfo() throws JsonException {
    List<ConnectionProperties> rowsData = new ArrayList<ConnectionProperties>();
    ConnectionProperties row = RowFactory.newRow();
    row.setValue("Version", "18.0.6886.0");
    row.setValue("Datasource", ConnectionProperties2.providerName);
    row.setValue("NodeId", RuntimeLicense.LIC_GETNODEID());
    // Location is the path part of the URL of the code source that loaded this class, such as its
    // jar or classes directory.
    row.setValue("Location", getClass().getProtectionDomain().getCodeSource().getLocation().getPath());
    row.setValue("Environment", System.getProperty("java.version"));

    rowsData.add(row);
    return rowsData;
  }

  /*
   * sys_identity lists the results of the last batch operation.
   * 
   * Batch operation can be insert/update/delete/upsert
   */
  private List<ConnectionProperties> getBatchOperations() throws Exception {
    // Returns no rows when the connection holds no last batch. Otherwise each result becomes a row
    // with an id, the batch id and the operation, and failed results also get a Message. Results
    // held in memory are used when present; otherwise the stored LastResultInfo result is read.
    BatchInfo cache = connection.getLastBatch();
    List<ConnectionProperties> idColumns = new ArrayList<ConnectionProperties>();
    if(cache != null) {
      TableReference t = cache.getTable();
      // The key name picks the id value from each result. It is empty when the table has no key
      // column or the lookup failed.
      String pk = getPrimaryKeyColumn(t);
      
      List<ConnectionProperties> results = cache.getResults();
      String batch = cache.getBatchId();
      
      ParsedQuery origStmt = cache.getStatement();
      // Stays UNKNOWN when the statement is missing or is none of the four handled kinds.
      String operation = "UNKNOWN";
      
      if(origStmt != null) {
        if(origStmt.getInsert() != null) {
          operation = "INSERTED";
        } else if(origStmt.getUpdate() != null) {
          operation = "UPDATED";
        } else if(origStmt.getDelete() != null) {
          operation = "DELETED";
        } else if(origStmt.getReplace() != null) {
          operation = "UPSERTED";
        }
      }
      
      // loop through the results and add to rows table
      if(results != null) {
        // In-memory path: one output row per result entry.
        for(ConnectionProperties entry : results) {
          ConnectionProperties row = RowFactory.newRow();
          // without a key column the default 'Id' column is used
          row.setValue("Id", 
              entry.getValue(JsonUtil.isNullOrEmpty(pk) ? 
              "Id" : pk));
          row.setValue("Batch", batch);
          row.setValue("Operation", operation);
          // Success is parsed with false as the default, so a missing flag counts as a failure.
          // For example, ErrorStatusCode 404 with ErrorMessage 'not found' gives '404:not found',
          // and an empty code gives 'FAILED'. An empty message leaves Message unset.
          Boolean status = JsonUtil.toBoolean(entry.getValue("Success"), false);
          if(!status.booleanValue()) {
            String msg = entry.getValue("ErrorMessage");
            String code = entry.getValue("ErrorStatusCode");
            
            if(!JsonUtil.isNullOrEmpty(msg)) {
              row.setValue("Message", 
                  JsonUtil.isNullOrEmpty(code) ? "FAILED" : code + ":" + msg);
            }
          }
          
          idColumns.add(row);
        }
      } else {
        // otherwise read the stored LastResultInfo table
        NameMapper map = connection.getNameMapper();
        
        ResultSetWrapper rs;
        
        try {
          // Any failure to obtain the stored result means there is nothing to report, so the
          // still-empty list is returned.
          rs = map.getResult("LastResultInfo");
        } catch(Exception e) {
          // no last result info is available
          return idColumns;
        }
        
        ContinuationToken lastInfoTable;
        try {
          // If the metadata cannot be read, the result is closed before returning, because the
          // finally block below has not been entered yet.
          lastInfoTable = new ContinuationToken(rs.getMetadata());
        } catch(Exception e) {
          try {
            rs.close();
          } catch(Exception ex) {
          }
          return idColumns;
        }
        
        try {
          // Column positions are looked up once before the loop. id stays -1 when the table has no
          // key, and the rows then carry no Id field.
          int success = lastInfoTable.indexOf("Success", null);
          int statusCode = lastInfoTable.indexOf("ErrorStatusCode", null);
          int message = lastInfoTable.indexOf("ErrorMessage", null);
          int id = JsonUtil.isNullOrEmpty(pk) ? -1 : lastInfoTable.indexOf(pk, null);
          
          while(rs.next()) {
            ConnectionProperties row = RowFactory.newRow();
            if(id > -1) {
              row.setValue("Id", 
                  (String) rs.getValue(id, 12));
            }
            
            row.setValue("Batch", batch);
            row.setValue("Operation", operation);
            
            Boolean status = (Boolean) rs.getValue(success, 16);
            // A null Success value counts as a failure. The finally block
            // still closes the result.
            if(!Boolean.TRUE.equals(status)) {
              String msg = (String) rs.getValue(message, 12);
              String code = (String) rs.getValue(statusCode, 12);
              
              if(!JsonUtil.isNullOrEmpty(msg)) {
                row.setValue("Message", 
                    JsonUtil.isNullOrEmpty(code) ? "FAILED" : code + ":" + msg);
              }
            }
            
            idColumns.add(row);
          }
        } finally {
          try {
            rs.close();
          } catch(Exception ex) {
          }
        }
      }
    }
    
    return idColumns;
  }
  
  /**
   * Checks catalog and schema first, so when multiple catalogs or schemas are configured, a
   * missing value with no connection default fails before the connection is asked. It then lists
   * indexes for the exact names, narrows them by the wildcard patterns and writes one row per
   * entry.
   */
  private List<ConnectionProperties> getIndexRows(String catalog, String schema, 
      String table) throws JsonException {
    // make sure catalog and schema are available
    checkCatalog(catalog);
    checkSchema(schema);

    IndexList idxs = connection.getIndexList(catalog, schema, table);
    
    // filter on schema and table pattern
    if(JsonUtil.hasWildcards(schemaPattern, null) && schemaPattern != null) {
      idxs.filter(5, schemaPattern, 
          "SchemaName");
    }   
    
    if(JsonUtil.hasWildcards(tablePattern, null) && tablePattern != null) {
      idxs.filter(5, tablePattern, 
          "TableName");
    }
    
    List<ConnectionProperties> rowsData = new ArrayList<ConnectionProperties>();
    
    for(int i = 0; i < idxs.size(); i++) {
      ForeignKeyInfo index = idxs.get(i);
      
      ConnectionProperties row = RowFactory.newRow();
      row.setValue("CatalogName", index.getCatalog());
      row.setValue("SchemaName", index.getSchema());
      row.setValue("TableName", index.getTableName());
      row.setValue("IndexName", index.getIndexName());
      row.setValue("ColumnName", index.getColumnName());
      // Flags and numbers are written as their string forms through concatenation, for example
      // 'true' or '3'.
      row.setValue("IsUnique", index.isUnique() + "");
      row.setValue("IsPrimary", index.isPrimary() + "");
      row.setValue("Type", index.getType() + "");
      row.setValue("SortOrder", index.getSortOrder());
      row.setValue("OrdinalPosition", index.getOrdinalPosition() + "");
      
      rowsData.add(row);
    }
    
    return rowsData;
  }
  
  /**
   * Returns the name of the first column flagged as a key in the table's definitions, in their
   * listed order, so a composite key contributes only its first column. A null table, a table with
   * no key, or any exception during the lookup gives an empty string.
   */
  private String getPrimaryKeyColumn(TableReference t) {
    String name = "";
    
    try {
      if(t != null) {
        // The lookup uses the catalog, schema and table recorded with the batch.
        TableInfo[] info = connection.findEntries(t.getCatalog(), t.getSchema(), t.getTable());
        
        for(TableInfo column : info) {
          if(column.isKey()) {
            name = column.getName();
            break;
          }
        }
      }
    } catch (Exception ex) {
    }
    
    return name;
  }

  /**
   * Works like getTables for views and adds IsUpdateable, computed with the type forced to VIEW.
   * The value is therefore 'false' unless the view's own IsUpdateable attribute says otherwise.
   */
  private List<ConnectionProperties> getViews(String catalog, String schema, 
      String table, List<ExtraColumn> criticalCols) throws JsonException {
    TableList views = connection.getViewList(catalog, schema, table);
    
    // filter down to the matching view names
    if(JsonUtil.hasWildcards(schemaPattern, null) && schemaPattern != null) {
      views.filter(5, schemaPattern, 
          "SchemaName");
    }
    if(JsonUtil.hasWildcards(tablePattern, null) && tablePattern != null) {
      views.filter(5, tablePattern, 
          "TableName");
    }
    
    List<ConnectionProperties> rowsData = new ArrayList<ConnectionProperties>();
    
    for(int i = 0; i < views.size(); i++) {
      ConnectionProperties row = RowFactory.newRow();
      ProcedureInfo viewInfo = views.get(i);
      
      row.setValue("CatalogName", viewInfo.getCatalog());
      row.setValue("SchemaName", viewInfo.getSchema());
      row.setValue("TableName", viewInfo.getName());
      row.setValue("TableType", viewInfo.getType());
      row.setValue("Description", viewInfo.getDescription());
      row.setValue("IsUpdateable", 
          isUpdateable(viewInfo, "VIEW"));      
      
      if(criticalCols != null) {
        for(ExtraColumn col : criticalCols) {
          row.setValue(col.columnName, viewInfo.getAttribute(col.sourceColumnName));
        }
      }
      
      rowsData.add(row);
    }
    
    return rowsData;
  }
  
  /**
   * Lists tables and views together, narrows them by the wildcard patterns and, unless the
   * SortTables setting is off, sorts them. Entries equal to one already emitted are skipped. Views
   * get the view extras and everything else gets the table extras; IsUpdateable uses each entry's
   * own type.
   */
  private List<ConnectionProperties> getTablesAndViews(String catalog, String schema, 
      String tables) throws JsonException {
    TableList views = connection.getTablesAndViews(catalog, schema, tables, false);
    
    if(JsonUtil.hasWildcards(schemaPattern, null) && schemaPattern != null) {
      views.filter(5, schemaPattern, 
          "SchemaName");
    }
    if(JsonUtil.hasWildcards(tablePattern, null) && tablePattern != null) {
      views.filter(5, tablePattern, 
          "TableName");
    }
    
    // SortTables defaults to true, so only an explicit false keeps the order the connection
    // returned.
    if(ConfigRegistry.current.getBoolean(
        ConfigKey.SortTables, true)) {
      views.sort();
    }
    
    List<ConnectionProperties> rowsData = new ArrayList<ConnectionProperties>();
    List<ProcedureInfo> tablesAndViews = new ArrayList<ProcedureInfo>();
    
    for(int i = 0; i < views.size(); i++) {
      ConnectionProperties row = RowFactory.newRow();
      ProcedureInfo viewInfo = views.get(i);
      
      // Duplicates are found with List.contains, which uses ProcedureInfo.equals in a linear scan
      // over the entries already emitted.
      if(tablesAndViews.contains(viewInfo)) { continue;}
      
      row.setValue("CatalogName", viewInfo.getCatalog());
      row.setValue("SchemaName", viewInfo.getSchema());
      row.setValue("TableName", viewInfo.getName());
      row.setValue("TableType", viewInfo.getType());
      row.setValue("Description", viewInfo.getDescription());
      // Passing null lets isUpdateable fall back to each entry's own type.
      row.setValue("IsUpdateable", isUpdateable(viewInfo, null));
      
      // The type test ignores case, so both 'view' and 'VIEW' take the view extras.
      if(JsonUtil.equalsIgnoreCase("VIEW", viewInfo.getType())) {
        if(customViews != null) {
          for(ExtraColumn col : customViews) {
            row.setValue(col.columnName, viewInfo.getAttribute(col.sourceColumnName));
          }
        }
      } else {
        if(customTables != null) {
          for(ExtraColumn col : customTables) {
            row.setValue(col.columnName, viewInfo.getAttribute(col.sourceColumnName));
          }
        }
      }
      
      rowsData.add(row);
      tablesAndViews.add(viewInfo);
    }
    
    return rowsData;
  }
  
  /**
   * Builds rows for sys_tablecolumns, sys_viewcolumns and sys_keycolumns. It checks catalog and
   * schema, fetches columns (mode 1) or key columns (modes 2 to 4) for the exact names, and
   * narrows them by the wildcard patterns. Each column must pass the pseudo-column, key-mode and
   * exact-name checks before its row is built. Modes 1 and 3 add that row, while modes 2 and 4 can
   * expand each parsed reference into a foreign-key row.
   */
  private List<ConnectionProperties> getColumns(String catalog, String schema, String table, 
      String columnName, int mode, boolean getPseudoColumns, List<ExtraColumn> criticalCols) 
          throws JsonException {
    checkCatalog(catalog);
    checkSchema(schema);
    
    ContinuationToken columns;
    // Modes 3 and 4 cast the fetched list to KeyList below, so getKeyColumns must return one for
    // them.
    if(mode >= PRIMARY_KEYS_MODE) {
      columns = connection.getKeyColumns(catalog, schema, table);
    } else {
      columns = connection.getColumnList(catalog, schema, table);
    }

    // filter down to the matching column names
    if(JsonUtil.hasWildcards(schemaPattern, null) && schemaPattern != null) {
      columns.filter(5, schemaPattern, 
          "SchemaName");
    }  
    
    if(JsonUtil.hasWildcards(tablePattern, null) && tablePattern != null) {
      columns.filter(5, tablePattern, 
          "TableName");
    }  
    
    if(JsonUtil.hasWildcards(columnPattern, null) && columnPattern != null) {
      columns.filter(5, columnPattern, 
          "ColumnName");
    }
    
    // Names listed for this table in the PseudoColumns connection property. Those pseudo columns
    // appear even in a normal column listing.
    List pseudoColsNames = NameUtil.getPseudoColumns(
        connection.getProperty("PseudoColumns"), table);
    
    List<ConnectionProperties> rowsData = new ArrayList<ConnectionProperties>();
    
    for(int i = 0; i < columns.size(); i++) {
      ConnectionProperties row = RowFactory.newRow();      
      TableInfo col = columns.getColumn(i);      
      
      // The pseudo flag comes from the column's IsPseudoColumn attribute and defaults to false.
      boolean isPseudo = JsonUtil.toBoolean(
          col.getAttribute("IsPseudoColumn"), 
          false);
      // With getPseudoColumns true, only pseudo columns pass. Otherwise pseudo columns are dropped
      // unless the property names them. For example, a pseudo column Filter listed in
      // PseudoColumns for this table is kept in a normal listing, while an unlisted pseudo column
      // is skipped.
      if(getPseudoColumns ? !isPseudo : 
        isPseudo && !NameUtil.containsName(pseudoColsNames, col.getName())) {
        continue;
      }
      
      // if we are only looking for key columns and this is not a key then skip it
      if(mode == KEY_COLUMNS_MODE && !((KeyList)columns).isKey(i)) { continue; }
      
      // if we are only looking for foreign keys and this is not one then skip it
      if(mode == FOREIGN_KEYS_MODE && !((KeyList)columns).isForeignKey(i)) { continue; }
      
      // if we have specified a column name and this is not a match skip it
      if(columnName != null && !JsonUtil.equalsIgnoreCase(columnName, columns.getColumnName(i))) { continue; }
      
      row.setValue("CatalogName", col.getCatalog());
      row.setValue("SchemaName", col.getSchema());
      row.setValue("TableName", col.getTableName());
      row.setValue("ColumnName", col.getName());
      row.setValue("DataType", col.getDataType() + "");
      row.setValue("DataTypeName", col.getDataTypeName());
      
      // A negative length leaves the field unset instead of writing it; scale and precision below
      // follow the same rule.
      if(col.getLength() > -1) { 
        row.setValue("Length", col.getLength() + ""); 
      }
      
      if(col.getScale() > -1) { 
        row.setValue("NumericScale", col.getScale() + ""); 
      }
      
      row.setValue("IsNullable", col.isNullable() + "");
      row.setValue("Description", col.getDescription());
      row.setValue("Ordinal", col.getOrdinal() + "");
      row.setValue("IsAutoIncrement", col.isAutoIncrement() + "");
      row.setValue("IsGeneratedColumn", col.isGenerated() + "");
      row.setValue("IsReadOnly", col.isReadOnly() + "");
      // IsKey here reflects the column's own flag. Mode 3 and the foreign-key rows overwrite it
      // further down.
      row.setValue("IsKey", col.isKey() + "");
      row.setValue("IsPseudoColumn", 
          JsonUtil.toBoolean(col.getAttribute("IsPseudoColumn"), false) ? "true" : "false");
      
      if(col.getPrecision() > -1) { 
        row.setValue("NumericPrecision", col.getPrecision() + ""); 
      }
      
      if(criticalCols != null) {
        for(ExtraColumn colAttrib : criticalCols) {
          row.setValue(colAttrib.columnName, col.getAttribute(colAttrib.sourceColumnName));
        }
      }
      
      row.setValue("IsHidden", col.isHidden() + "");
      
      // Only key columns reach this point in mode 3, so the row is marked as a plain key that is
      // not a foreign key.
      if(mode == KEY_COLUMNS_MODE) {
        row.setValue("IsKey", "true");
        row.setValue("IsForeignKey", "false");
      }
      
      // Modes 2 and 4 only. In mode 2 a key column's own row is added first; then, in either mode,
      // each entry of the column's reference becomes a separate foreign-key row. In mode 4 the
      // plain row is never added.
      if(mode == FOREIGN_KEYS_MODE || mode == PRIMARY_KEYS_MODE) {
        if(mode == PRIMARY_KEYS_MODE && col.isKey()) {
          row.setValue("IsForeignKey", "false");
          rowsData.add(row);
        }
        
        // For every column we want to parse the reference field and create a qualified foreign key
        // for that column
        String ref = col.getReference(); 
        // A column with an empty reference adds no foreign-key rows, so in mode 4 it adds nothing
        // at all.
        if(!JsonUtil.isNullOrEmpty(ref)) {
          Session expr = null;
          
          // The parentheses let a reference with several entries come back as an ExpressionList,
          // which is handled below along with a single expression.
          String fk = "(" + ref + ")";

          try {
            // A parse failure is reported as an invalid reference instead of surfacing the
            // parser's own error.
            expr = NameParser.parse(new NameToken(fk), new SelectQueryWithColumns(null));
          } catch(Exception ex) {
            throw new JsonException("ParseReference", 
                ExceptionFactory.translate("Reference value is invalid."));
          }

          ExpressionList pList = null;          
          // A single expression is wrapped in a one-item list so the loop below handles both
          // shapes the same way.
          if(expr instanceof ExpressionList) {
            pList = (ExpressionList)expr;
          } else {
            Session[] elems = new Session[1];
            elems[0] = expr;
            pList = new ExpressionList(elems);
          }
          
          for(Session e : pList.getItems()) {
            // Each foreign-key row starts as a copy of the column's row, so changes made for one
            // reference leave the base row alone, which mode 2 may already have added.
            ConnectionProperties fkRow = RowFactory.copyOf(row);            
            String primaryKeyName = "";
            String foreignKeyName = "";
            String referencedCatalog = "";
            String referencedSchema = "";
            String referencedTable = "";
            String referencedColumn = "";
            
            // Two shapes are accepted: 'Name = Table.Column', where the left side names the
            // foreign key, or a bare 'Table.Column'. Any other shape leaves every referenced part
            // empty.
            if(e instanceof Comparison) {
              Session l = ((Comparison)e).getLeft();
              if(l instanceof ColumnRef) {
                foreignKeyName = ((ColumnRef)l).getColumnName();
              }
              Session r = ((Comparison)e).getRight();
              if(r instanceof ColumnRef) {
                TableReference ref2 = ((ColumnRef)r).getTable();
                // A referenced column with no table qualifier cannot name its target table, so the
                // whole reference is rejected as invalid.
                if (ref2 == null) {
                  throw new JsonException("ParseReference", 
                      ExceptionFactory.translate("Reference value is invalid."));
                }
                referencedCatalog = ref2.getCatalog();
                referencedSchema = ref2.getSchema();
                referencedTable = ((ColumnRef)r).getTableName();
                referencedColumn = ((ColumnRef)r).getColumnName();
              }
            } else if(e instanceof ColumnRef) {
              TableReference ref3 = ((ColumnRef)e).getTable();
              if (ref3 == null) {
                throw new JsonException("ParseReference", 
                    ExceptionFactory.translate("Reference value is invalid."));
              }
              referencedCatalog = ref3.getCatalog(); 
              referencedSchema = ref3.getSchema();
              referencedTable = ((ColumnRef)e).getTableName();
              referencedColumn = ((ColumnRef)e).getColumnName();
            }
            
            // Without an explicit name, one is built from both ends. With both multi-catalog and
            // multi-schema flags off, column OrderId of table Items referencing Orders.Id gives
            // FK_Items_OrderId_REF_Orders_Id, and the primary key name below becomes PK_Orders_Id.
            if(JsonUtil.isNullOrEmpty(foreignKeyName)) {
              foreignKeyName = buildForeignKeyName(col, referencedCatalog, 
                  referencedSchema, referencedTable, referencedColumn);
            }
            
            // Figure out the primary key this column will reference
            primaryKeyName = buildPrimaryKeyName(referencedCatalog, referencedSchema, 
                referencedTable, referencedColumn);
            
            // Foreign-key rows override the copied flags, setting IsKey to false and IsForeignKey
            // to true.
            fkRow.setValue("IsKey", "false");
            fkRow.setValue("IsForeignKey", "true");
            fkRow.setValue("PrimaryKeyName", primaryKeyName);
            fkRow.setValue("ForeignKeyName", foreignKeyName);
            // When the reference carried no catalog or schema, the connection's getKey and getType
            // values are reported instead.
            fkRow.setValue("ReferencedCatalogName", 
                referencedCatalog != null ? referencedCatalog : connection.getKey());
            fkRow.setValue("ReferencedSchemaName", 
                referencedSchema != null ? referencedSchema : connection.getType());
            fkRow.setValue("ReferencedTableName", referencedTable);
            fkRow.setValue("ReferencedColumnName", referencedColumn);
            
            rowsData.add(fkRow);
          }
        }           
      } else {
         // Modes 1 and 3 add the plain row once for each column that passed the checks.
         rowsData.add(row);        
      }
    }
    
    return rowsData;
  }
  
  /**
   * Lists procedures for the exact names and narrows them by schemaPattern and procedurePattern
   * when those hold wildcards; the column pattern plays no part here. Each procedure gives one row
   * of five fields.
   */
  private List<ConnectionProperties> getProcedureRows(String catalog, String schema, 
      String procedure) throws JsonException {
    ProcedureList procs = connection.getProcedureList(catalog, schema, procedure);
    
    if(JsonUtil.hasWildcards(schemaPattern, null) && schemaPattern != null) {
      procs.filter(5, schemaPattern, 
          "SchemaName");
    }
    if(JsonUtil.hasWildcards(procedurePattern, null) && procedurePattern != null) {
      procs.filter(5, procedurePattern, 
          "ProcedureName");
    }
    
    List<ConnectionProperties> rowsData = new ArrayList<ConnectionProperties>();
    
    for(int i = 0; i < procs.size(); i++) {
      ConnectionProperties row = RowFactory.newRow();
      PrimaryKeyInfo procInfo = procs.get(i);
      
      row.setValue("CatalogName", procInfo.getCatalog());
      row.setValue("SchemaName", procInfo.getSchema());
      row.setValue("ProcedureName", procInfo.getName());
      row.setValue("Description", procInfo.getDescription());
      row.setValue("ProcedureType", procInfo.getType());
      
      rowsData.add(row);
    }
    
    return rowsData;
  }
  
  /**
   * Works like getProcedureRows but yields one row per parameter. It checks catalog and schema
   * first and adds a filter on columnPattern, which execute read from ColumnName. Numeric and flag
   * values are written as strings, including any negative values the connection reports.
   */
  private List<ConnectionProperties> getProcedureParameterRows(String catalog, String schema, 
      String procedure) throws JsonException {
    checkCatalog(catalog);
    checkSchema(schema);
        
    ProcedureColumnList params = connection.getProcedureColumnList(
        catalog, schema, procedure);

    if(JsonUtil.hasWildcards(schemaPattern, null) && schemaPattern != null) {
      params.filter(5, schemaPattern, 
          "SchemaName");
    }

    if(JsonUtil.hasWildcards(procedurePattern, null) && procedurePattern != null) {
      params.filter(5, procedurePattern, 
          "ProcedureName");
    }

    if(JsonUtil.hasWildcards(columnPattern, null) && columnPattern != null) {
      params.filter(5, columnPattern, 
          "ColumnName");
    }

    List<ConnectionProperties> rowsData = new ArrayList<ConnectionProperties>();
    
    for(int i = 0; i < params.size(); i++) {
      ConnectionProperties row = RowFactory.newRow();
      ProcedureParameterMetadata paramInfo = params.get(i);

      row.setValue("CatalogName", paramInfo.getCatalog());
      row.setValue("SchemaName", paramInfo.getSchema());
      row.setValue("ProcedureName", paramInfo.getProcedureName());
      row.setValue("ColumnName", paramInfo.getName());
      row.setValue("Direction", paramInfo.getDirection() + "");
      row.setValue("DataType", paramInfo.getDataType() + "");
      row.setValue("DataTypeName", paramInfo.getDataTypeName());
      row.setValue("NumericPrecision", paramInfo.getPrecision() + "");
      row.setValue("Length", paramInfo.getLength() + "");
      row.setValue("NumbericScale", paramInfo.getScale() + "");
      row.setValue("IsNullable", paramInfo.isNullable() + "");
      row.setValue("IsRequired", paramInfo.isRequired() + "");
      row.setValue("Description", paramInfo.getDescription());
      row.setValue("Ordinal", paramInfo.getOrdinal() + "");

      rowsData.add(row);
    }

    return rowsData;
  }
  
  /**
   * Turns every statistic that QueryStats.find returns for the connection id and id into a row.
   */
  private List<ConnectionProperties> getQueryStats(String connectionId, String id) throws JsonException {
    List<ConnectionProperties> rowsData = new ArrayList<ConnectionProperties>();
    QueryStat[] queryStats = QueryStats.find(connectionId, id);
    
    for(QueryStat queryStat : queryStats) {
      rowsData.add(toQueryStatRow(queryStat));
    }
    
    return rowsData;
  }
  
  /**
   * Opens the sync status store with this connection and its settings, loads the entries for the
   * given query, and copies each one into a row. Times use the pattern 'yyyy-MM-dd'T'HH:mm:ssZ'.
   * Null times, info and status leave their fields unset, while AffectedRows is always written.
   */
  private List<ConnectionProperties> getSyncStatus(String query) throws Exception {
    List<ConnectionProperties> rows = new ArrayList<ConnectionProperties>();
    
    SyncStatus status = SyncStatus.open(connection, 
        connection.getConnectionSettings());
    
    status.loadRows(query);
    
    while(status.moveNext()) {
      ConnectionProperties row = RowFactory.newRow();
      row.setValue("Query", status.getQuery());
      row.setValue("Source", status.getSource());
      row.setValue("Destination", status.getDestination());
      row.setValue("Other", status.getOther());
      
      if(status.getLastModTime() != null) {
        row.setValue("LastModTime", 
            status.getLastModTime().format("yyyy-MM-dd'T'HH:mm:ssZ"));
      }
      
      if(status.getLastRunTime() != null) {
        row.setValue("LastRunTime", 
            status.getLastRunTime().format("yyyy-MM-dd'T'HH:mm:ssZ"));
      }
      
      row.setValue("AffectedRows", 
          status.getAffectedRows() + "");
      
      if(status.getInfo() != null) {
        row.setValue("Info", status.getInfo());
      }
      
      if(status.getStatus() != null) {
        row.setValue("Status", status.getStatus());
      }
      
      rows.add(row);
    }
    
    return rows;
  }
  
  /**
   * StartTime is formatted as 'yyyy-MM-dd HH:mm:ss' with no zone, unlike the sync status times,
   * and a null start time stays null. IsRunning is the literal 'true' or 'false'.
   */
  private static ConnectionProperties toQueryStatRow(QueryStat queryStat) throws JsonException {
    ConnectionProperties row = RowFactory.newRow();
    
    row.setValue("Id", queryStat.id);
    row.setValue("ConnectionId", queryStat.connectionId);
    row.setValue("Sql", queryStat.sql);
    row.setValue("IsRunning", queryStat.running ? "true" : "false");
    row.setValue("StartTime", (queryStat.startTime == null ? null : queryStat.startTime.format(
        "yyyy-MM-dd HH:mm:ss")));
    row.setValue("AffectedRows", queryStat.affectedRows + "");
        
    return row;
  }
  
  /**
   * Builds the one-column definition on first use under the shared lock, then on every call
   * returns a new token over a new array of the cached definitions. The other table getters follow
   * the same lock-and-check pattern.
   */
  private ContinuationToken getSysCatalogsTable () throws JsonException {
    synchronized(lock) {
      if(catalogsColumns == null) {
        catalogsColumns = new ArrayList<TableInfo>();
        
        int ordinal = 0;
        
        catalogsColumns.add(NameUtil.createColumn(
            "Acme", 
            "JSON", 
            "sys_catalogs", 
            "CatalogName", 
            "255",
            ordinal++, 
            "string", 
            false, 
            true, null, "", "", "", false, null, false));
      }
    }
    
    return new ContinuationToken(
        catalogsColumns.toArray(
            new TableInfo[catalogsColumns.size()]));
  }

  /**
   * Two columns, CatalogName and SchemaName, at ordinals 0 and 1.
   */
  private ContinuationToken getSysSchemasTable () throws JsonException {
    synchronized(lock) {
      if(schemasColumns == null) {
        schemasColumns = new ArrayList<TableInfo>();        
        int col = 0;
        
        schemasColumns.add(NameUtil.createColumn(
            "Acme", 
            "JSON", 
            "sys_schemas", 
            "CatalogName", 
            "255",
            col++, 
            "string", 
            false, 
            true, 
            null,
            "", "", "", false, null, false));
        schemasColumns.add(NameUtil.createColumn(
            "Acme", 
            "JSON", 
            "sys_schemas", 
            "SchemaName", 
            "255",
            col++, 
            "string", 
            false, 
            true, 
            null,
            "", "", "", false, null, false));
      }
    }
    
    return new ContinuationToken(
        schemasColumns.toArray(
            new TableInfo[schemasColumns.size()]));
  }
  
  /**
   * Six standard columns at ordinals 0 to 5, then one string column for each name in the union of
   * table and view extras, starting at ordinal 6. Computing the union here also loads customTables
   * and customViews, which getTablesAndViews reads.
   */
  private ContinuationToken getSysTablesViewsTable () throws JsonException {
    synchronized(lock) {
      if(tablesViewsColumns == null) {
        tablesViewsColumns = new ArrayList<TableInfo>();
        
        int ordinal = 0;

        tablesViewsColumns.add(NameUtil.createColumn(
            "Acme", 
            "JSON", 
            "sys_tablesviews", 
            "CatalogName", 
            "255",
            ordinal++, 
            "string", 
            false, 
            true, 
            null,
            "", "", "", false, null, false));
        tablesViewsColumns.add(NameUtil.createColumn(
            "Acme", 
            "JSON", 
            "sys_tablesviews", 
            "SchemaName", 
            "255",
            ordinal++, 
            "string", 
            false, 
            true, 
            null,
            "", "", "", false, null, false));
        tablesViewsColumns.add(NameUtil.createColumn(
            "Acme", 
            "JSON", 
            "sys_tablesviews", 
            "TableName", 
            "512",
            ordinal++, 
            "string", 
            false, 
            true, 
            null,
            "", "", "", false, null, false));
        tablesViewsColumns.add(NameUtil.createColumn(
            "Acme", 
            "JSON", 
            "sys_tablesviews", 
            "TableType", 
            "255",
            ordinal++, 
            "string", 
            false, 
            true, 
            null,
            "", "", "", false, null, false));
        tablesViewsColumns.add(NameUtil.createColumn(
            "Acme", 
            "JSON", 
            "sys_tablesviews", 
            "Description", 
            "512",
            ordinal++, 
            "string", 
            false, 
            true, 
            null,
            "", "", "", false, null, false));
        tablesViewsColumns.add(NameUtil.createColumn(
            "Acme", 
            "JSON", 
            "sys_tablesviews", 
            "IsUpdateable", 
            "3",
            ordinal++, 
            "boolean", 
            false, 
            true, 
            null,
            "", "", "", false, null, false));
        
        // For example, table extras Owner and Region with view extras region and Source give
        // columns Owner, Region and Source, in that order, at ordinals 6, 7 and 8.
        customTablesViews = getAllCustomColumns();
        if(customTablesViews != null) {
          for(ExtraColumn col : customTablesViews) {
            tablesViewsColumns.add(NameUtil.createColumn(
                "Acme", 
                "JSON", 
                "sys_tablesviews", 
                col.columnName, 
                "255",
                ordinal++, 
                "string", 
                false, 
                true, 
                null,
                "", "", "", false, null, false));
          }
        }
      }
    }
    
    return new ContinuationToken(
        tablesViewsColumns.toArray(
            new TableInfo[tablesViewsColumns.size()]));
  }
  
  /**
   * Five standard columns at ordinals 0 to 4, followed by the configured table extras.
   * loadCustomTables must run before the loop because customTables is still null on a first call.
   */
  private ContinuationToken getSysTablesTable () throws JsonException {
    synchronized(lock) {
      if(tablesColumns == null) {
        tablesColumns = new ArrayList<TableInfo>();
        
        int ordinal = 0;

        tablesColumns.add(NameUtil.createColumn(
            "Acme", 
            "JSON", 
            "sys_tables", 
            "CatalogName", 
            "255",
            ordinal++, 
            "string", 
            false, 
            true, 
            null,
            "", "", "", false, null, false));
        tablesColumns.add(NameUtil.createColumn(
            "Acme", 
            "JSON", 
            "sys_tables", 
            "SchemaName", 
            "255",
            ordinal++, 
            "string", 
            false, 
            true, 
            null,
            "", "", "", false, null, false));
        tablesColumns.add(NameUtil.createColumn(
            "Acme", 
            "JSON", 
            "sys_tables", 
            "TableName", 
            "512",
            ordinal++, 
            "string", 
            false, 
            true, 
            null,
            "", "", "", false, null, false));
        tablesColumns.add(NameUtil.createColumn(
            "Acme", 
            "JSON", 
            "sys_tables", 
            "TableType", 
            "255",
            ordinal++, 
            "string", 
            false, 
            true, 
            null,
            "", "", "", false, null, false));
        tablesColumns.add(NameUtil.createColumn(
            "Acme", 
            "JSON", 
            "sys_tables", 
            "Description", 
            "512",
            ordinal++, 
            "string", 
            false, 
            true, 
            "true",
            "", "", "", false, null, false));
        
        // Parsing the extras here is what makes customTables available to getTables and
        // getTablesAndViews later in the same execute.
        loadCustomTables();
        if(customTables != null) {
          for(ExtraColumn col : customTables) {
            tablesColumns.add(NameUtil.createColumn(
                "Acme", 
                "JSON", 
                "sys_tables", 
                col.columnName, 
                "255",
                ordinal++, 
                "string", 
                false, 
                true, 
                null,
                "", "", "", false, null, false));
          }
        }
      }
    }
    
    return new ContinuationToken(
        tablesColumns.toArray(
            new TableInfo[tablesColumns.size()]));
  }
  
  /**
   * Six standard columns including IsUpdateable, then the view extras from ordinal 6.
   * loadCustomViews fills customViews first for the same reason as in getSysTablesTable.
   */
  private ContinuationToken getSysViewsTable () throws JsonException {
    synchronized(lock) {
      if(viewsColumns == null) {
        viewsColumns = new ArrayList<TableInfo>();
        
        int ordinal = 0;

        viewsColumns.add(NameUtil.createColumn(
            "Acme", 
            "JSON", 
            "sys_views", 
            "CatalogName", 
            "255",
            ordinal++, 
            "string", 
            false, 
            true, 
            null,
            "", "", "", false, null, false));
        viewsColumns.add(NameUtil.createColumn(
            "Acme", 
            "JSON", 
            "sys_views", 
            "SchemaName", 
            "255",
            ordinal++, 
            "string", 
            false, 
            true, 
            null,
            "", "", "", false, null, false));
        viewsColumns.add(NameUtil.createColumn(
            "Acme", 
            "JSON", 
            "sys_views", 
            "TableName", 
            "512",
            ordinal++, 
            "string", 
            false, 
            true, 
            null,
            "", "", "", false, null, false));
        viewsColumns.add(NameUtil.createColumn(
            "Acme", 
            "JSON", 
            "sys_views", 
            "TableType", 
            "255",
            ordinal++, 
            "string", 
            false, 
            true, 
            null,
            "", "", "", false, null, false));
        viewsColumns.add(NameUtil.createColumn(
            "Acme", 
            "JSON", 
            "sys_views", 
            "Description", 
            "512",
            ordinal++, 
            "string", 
            false, 
            true, 
            null,
            "", "", "", false, null, false));
        viewsColumns.add(NameUtil.createColumn(
            "Acme", 
            "JSON", 
            "sys_views", 
            "IsUpdateable", 
            "3",
            ordinal++, 
            "boolean", 
            false, 
            true, 
            null,
            "", "", "", false, null, false));
        
        loadCustomViews();
        if(customViews != null) {
          for(ExtraColumn col : customViews) {
            viewsColumns.add(NameUtil.createColumn(
                "Acme", 
                "JSON", 
                "sys_views", 
                col.columnName, 
                "255",
                ordinal++, 
                "string", 
                false, 
                true, 
                null,
                "", "", "", false, null, false));
          }
        }
      }
    }
    
    return new ContinuationToken(
        viewsColumns.toArray(
            new TableInfo[viewsColumns.size()]));
  }
  
  /**
   * Eight string columns, built once; getServerInfo supplies the row values.
   */
  private ContinuationToken getSysInformationTable () throws JsonException {
    synchronized(lock) {
      if(informationColumns == null) {
        informationColumns = new ArrayList<TableInfo>();
        
        int ordinal = 0;

        informationColumns.add(NameUtil.createColumn(
            "Acme", 
            "JSON", 
            "sys_information", 
            "Product", 
            "255",
            ordinal++, 
            "string", 
            false, 
            true, 
            null,
            "", "", "", false, null, false));
        informationColumns.add(NameUtil.createColumn(
            "Acme", 
            "JSON", 
            "sys_information", 
            "Version", 
            "255",
            ordinal++, 
            "string", 
            false, 
            true, 
            null,
            "", "", "", false, null, false));
        informationColumns.add(NameUtil.createColumn(
            "Acme", 
            "JSON", 
            "sys_information", 
            "Datasource", 
            "255",
            ordinal++, 
            "string", 
            false, 
            true, 
            null,
            "", "", "", false, null, false));
        informationColumns.add(NameUtil.createColumn(
            "Acme", 
            "JSON", 
            "sys_information", 
            "NodeId", 
            "512",
            ordinal++, 
            "string", 
            false, 
            true, 
            null,
            "", "", "", false, null, false));
        informationColumns.add(NameUtil.createColumn(
            "Acme", 
            "JSON", 
            "sys_information", 
            "HelpURL", 
            "255",
            ordinal++, 
            "string", 
            false, 
            true, 
            null,
            "", "", "", false, null, false));
        informationColumns.add(NameUtil.createColumn(
            "Acme", 
            "JSON", 
            "sys_information", 
            "License", 
            "512",
            ordinal++, 
            "string", 
            false, 
            true, 
            null,
            "", "", "", false, null, false));
        informationColumns.add(NameUtil.createColumn(
            "Acme", 
            "JSON", 
            "sys_information", 
            "Location", 
            "3",
            ordinal++, 
            "string", 
            false, 
            true, 
            null,
            "", "", "", false, null, false));
        informationColumns.add(NameUtil.createColumn(
            "Acme", 
            "JSON", 
            "sys_information", 
            "Environment", 
            "3",
            ordinal++, 
            "string", 
            false, 
            true, 
            null,
            "", "", "", false, null, false));
        
      }
    }
    
    return new ContinuationToken(
        informationColumns.toArray(
            new TableInfo[informationColumns.size()]));
  }
  
  /**
   * Loads the table-column extras and lays out the shared column set through addColumns, once. The
   * same extras are later read by getColumns when it builds sys_tablecolumns rows.
   */
  private ContinuationToken getTableColumnsTable () throws JsonException {
    synchronized(lock) {
      if(tableColumnsCache == null) {
        tableColumnsCache = new ArrayList<TableInfo>();
        
        loadCustomTableColumns();
        addColumns(tableColumnsCache, 
            "Acme", 
            "JSON", 
            "sys_tablecolumns", 
            customTableColumns);
      }
    }
    
    return new ContinuationToken(
        tableColumnsCache.toArray(
            new TableInfo[tableColumnsCache.size()]));
  }
  
  /**
   * Same as getTableColumnsTable, but with the view-column extras for sys_viewcolumns.
   */
  private ContinuationToken getViewColumnsTable () throws JsonException {
    synchronized(lock) {
      if(viewColumnsCache == null) {
        viewColumnsCache = new ArrayList<TableInfo>();
        
        loadCustomViewColumns();
        addColumns(viewColumnsCache, 
            "Acme", 
            "JSON", 
            "sys_viewcolumns", 
            customViewColumns);
      }
    }
    
    return new ContinuationToken(
        viewColumnsCache.toArray(
            new TableInfo[viewColumnsCache.size()]));
  }
  
  /**
   * Appends the column layout shared by sys_tablecolumns and sys_viewcolumns: 17 standard columns
   * at ordinals 0 to 16, IsPseudoColumn at 17, then each extra from 18 on. For example, two extras
   * take ordinals 18 and 19.
   */
  private static void addColumns(List<TableInfo> cache, String source, String component, 
      String table, List<ExtraColumn> criticalCols) throws JsonException {   
    int ordinal = 0;
    
    cache.add(NameUtil.createColumn(source, component, table, "CatalogName", 
        "255", ordinal++, "string", false, true, null, "", "", "", false, null,
        false));
    cache.add(NameUtil.createColumn(source, component, table, "SchemaName", 
        "255", ordinal++, "string", false, true, null, "", "", "", false, null,
        false));
    cache.add(NameUtil.createColumn(source, component, table, "TableName", 
        "512", ordinal++, "string", false, true, null, "", "", "", false, null,
        false));
    cache.add(NameUtil.createColumn(source, component, table, "ColumnName", 
        "512", ordinal++, "string", false, true, null, "", "", "", false, null,
        false));
    cache.add(NameUtil.createColumn(source, component, table, "DataType", 
        "12", ordinal++, "int", false, true, null, "", "", "",
        false, null, false));
    cache.add(NameUtil.createColumn(source, component, table, "DataTypeName", 
        "32", ordinal++, "string", false, true, null, "", "", "", false, null,
        false));
    cache.add(NameUtil.createColumn(source, component, table, "Length", 
        "12", ordinal++, "int", false, true, null, "", "", "", 
        false, null, false));
    cache.add(NameUtil.createColumn(source, component, table, "NumericScale", 
        "5", ordinal++, "int", false, true, null, "", "", "", false, null, 
        false));
    cache.add(NameUtil.createColumn(source, component, table, "IsNullable", 
        "3", ordinal++, "boolean", false, true, null, "", "", "", false, null, 
        false));
    cache.add(NameUtil.createColumn(source, component, table, "Description", 
        "1024", ordinal++, "string", false, true, null, "", "", "", false,
        null, false));
    cache.add(NameUtil.createColumn(source, component, table, "Ordinal",  
        "12", ordinal++, "int", false, true, null, "", "", "", 
        false, null, false));
    cache.add(NameUtil.createColumn(source, component, table, "IsAutoIncrement", 
        "255", ordinal++, "string", false, true, null, "", "", "", false, null, 
        false));
    cache.add(NameUtil.createColumn(source, component, table, "IsGeneratedColumn", 
        "255", ordinal++, "string", false, true, null, "", "", "", false, null, 
        false));
    cache.add(NameUtil.createColumn(source, component, table, "IsReadOnly", 
        "3", ordinal++, "boolean", false, true, null, "", "", "", false, null, 
        false));
    cache.add(NameUtil.createColumn(source, component, table, "IsKey", 
        "3", ordinal++,  "boolean", false, true, null, "", "", "", false, null, 
        false));    
    cache.add(NameUtil.createColumn(source, component, table, "NumericPrecision", 
        "12", ordinal++, "int", false, true, null, "", "", "", 
        false, null, false));
    cache.add(NameUtil.createColumn(source, component, table, "IsHidden", 
        "3", ordinal++,  "boolean", false, true, null, "", "", "", false, null, 
        false));
    
    // IsPseudoColumn is built through createTaggedColumn, so unlike the plain columns above it
    // carries an IsPseudoColumn tag set to true.
    Hashtable tags = new Hashtable();
    tags.put("IsPseudoColumn", "true");
    cache.add(NameUtil.createTaggedColumn(source, component, table, "IsPseudoColumn", 
        "3", ordinal++,  "boolean", false, true, null, "", "", "", false, 
        null, false, false, null, tags));
    
    // configured extra columns follow the standard ones
    if(criticalCols != null) {
      for(ExtraColumn col : criticalCols) {
        cache.add(NameUtil.createColumn(source, component, table, col.columnName, 
            "255", ordinal++,  "string", false, true, null, "", "", "", false, 
            null, false));
      }
    }
  }
  
  /**
   * Four string columns, Id, Batch, Operation and Message, matching the keys getBatchOperations
   * writes.
   */
  private ContinuationToken getIdentityTable () throws JsonException {
    synchronized(lock) {
      if(identityColumns == null) {
        identityColumns = new ArrayList<TableInfo>();
       
        int ordinal = 0;        
        identityColumns.add(NameUtil.createColumn(
            "Acme", 
            "JSON", 
            "sys_identity", 
            "Id", 
            "255",
            ordinal++, 
            "string", 
            false, 
            true, 
            null,
            "", "", "", false, null, false));
        identityColumns.add(NameUtil.createColumn(
            "Acme", 
            "JSON", 
            "sys_identity", 
            "Batch", 
            "255",
            ordinal++, 
            "string", 
            false, 
            true, 
            null,
            "", "", "", false, null, false));    
        identityColumns.add(NameUtil.createColumn(
            "Acme", 
            "JSON", 
            "sys_identity", 
            "Operation", 
            "255",
            ordinal++, 
            "string", 
            false, 
            true, 
            null,
            "", "", "", false, null, false));
        identityColumns.add(NameUtil.createColumn(
            "Acme", 
            "JSON", 
            "sys_identity", 
            "Message", 
            "255",
            ordinal++, 
            "string", 
            false, 
            true, 
            null,
            "", "", "", false, null, false));
      }
    }
    
    return new ContinuationToken(
        identityColumns.toArray(
            new TableInfo[identityColumns.size()]));
  }
  
  /**
   * Ten columns matching the fields getIndexRows writes. Type and OrdinalPosition are declared as
   * short, while the rows hold their string forms.
   */
  private ContinuationToken getIndexesTable () throws JsonException {
    synchronized(lock) {
      if(indexesColumns == null) {
        indexesColumns = new ArrayList<TableInfo>();
        
        int ordinal = 0;

        indexesColumns.add(NameUtil.createColumn(
            "Acme", 
            "JSON", 
            "sys_indexes", 
            "CatalogName", 
            "255",
            ordinal++, 
            "string", 
            false, 
            true, 
            null,
            "", "", "", false, null, false));
        indexesColumns.add(NameUtil.createColumn(
            "Acme", 
            "JSON", 
            "sys_indexes", 
            "SchemaName", 
            "255",
            ordinal++, 
            "string", 
            false, 
            true, 
            null,
            "", "", "", false, null, false));
        indexesColumns.add(NameUtil.createColumn(
            "Acme", 
            "JSON", 
            "sys_indexes", 
            "TableName", 
            "512",
            ordinal++, 
            "string", 
            false, 
            true, 
            null,
            "", "", "", false, null, false));
        indexesColumns.add(NameUtil.createColumn(
            "Acme", 
            "JSON", 
            "sys_indexes", 
            "IndexName", 
            "255",
            ordinal++, 
            "string", 
            false, 
            true, 
            null,
            "", "", "", false, null, false));
        indexesColumns.add(NameUtil.createColumn(
            "Acme", 
            "JSON", 
            "sys_indexes", 
            "ColumnName", 
            "255",
            ordinal++, 
            "string", 
            false, 
            true, 
            null,
            "", "", "", false, null, false));
        indexesColumns.add(NameUtil.createColumn(
            "Acme", 
            "JSON", 
            "sys_indexes", 
            "IsUnique", 
            "3",
            ordinal++, 
            "boolean", 
            false, 
            true, 
            null,
            "", "", "", false, null, false));
        indexesColumns.add(NameUtil.createColumn(
            "Acme", 
            "JSON", 
            "sys_indexes", 
            "IsPrimary", 
            "3",
            ordinal++, 
            "boolean", 
            false, 
            true, 
            null,
            "", "", "", false, null, false));
        indexesColumns.add(NameUtil.createColumn(
            "Acme", 
            "JSON", 
            "sys_indexes", 
            "Type", 
            "12",
            ordinal++, 
            "short", 
            false, 
            true, 
            null,
            "", "", "", false, null, false));
        indexesColumns.add(NameUtil.createColumn(
            "Acme", 
            "JSON", 
            "sys_indexes", 
            "SortOrder", 
            "255",
            ordinal++, 
            "string", 
            false, 
            true, 
            null,
            "", "", "", false, null, false));
        indexesColumns.add(NameUtil.createColumn(
            "Acme", 
            "JSON", 
            "sys_indexes", 
            "OrdinalPosition", 
            "12",
            ordinal++, 
            "short", 
            false, 
            true, 
            null,
            "", "", "", false, null, false));
      }
    }
    
    return new ContinuationToken(
        indexesColumns.toArray(
            new TableInfo[indexesColumns.size()]));  
  }
  
  /**
   * Five columns matching the fields getProcedureRows writes.
   */
  private ContinuationToken getProceduresTable () throws JsonException {
    synchronized(lock) {
      if(proceduresColumns == null) {
        proceduresColumns = new ArrayList<TableInfo>();
        
        int ordinal = 0;

        proceduresColumns.add(NameUtil.createColumn(
            "Acme", 
            "JSON", 
            "sys_procedures", 
            "CatalogName", 
            "255",
            ordinal++, 
            "string", 
            false, 
            true, 
            null,
            "", "", "", false, null, false));
        proceduresColumns.add(NameUtil.createColumn(
            "Acme", 
            "JSON", 
            "sys_procedures", 
            "SchemaName", 
            "255",
            ordinal++, 
            "string", 
            false, 
            true, 
            null,
            "", "", "", false, null, false));
        proceduresColumns.add(NameUtil.createColumn(
            "Acme", 
            "JSON", 
            "sys_procedures", 
            "ProcedureName", 
            "255",
            ordinal++, 
            "string", 
            false, 
            true, 
            null,
            "", "", "", false, null, false));
        proceduresColumns.add(NameUtil.createColumn(
            "Acme", 
            "JSON", 
            "sys_procedures", 
            "Description", 
            "512",
            ordinal++, 
            "string", 
            false, 
            true, 
            null,
            "", "", "", false, null, false));
        proceduresColumns.add(NameUtil.createColumn(
            "Acme", 
            "JSON", 
            "sys_procedures", 
            "ProcedureType", 
            "512",
            ordinal++, 
            "string", 
            false, 
            true, 
            null,
            "", "", "", false, null, false));
      }
    }
    
    return new ContinuationToken(
        proceduresColumns.toArray(
            new TableInfo[proceduresColumns.size()]));
  }
  
  /**
   * Fourteen columns in the order getProcedureParameterRows writes them.
   */
  private ContinuationToken getProcedureParametersTable () throws JsonException {
    synchronized(lock) {
      if(procedureParametersColumns == null) {
        procedureParametersColumns = new ArrayList<TableInfo>();
        
        int ordinal = 0;

        procedureParametersColumns.add(NameUtil.createColumn(
            "Acme", 
            "JSON", 
            "sys_procedureparameters", 
            "CatalogName", 
            "255",
            ordinal++, 
            "string", 
            false, 
            true, 
            null,
            "", "", "", false, null, false));
        procedureParametersColumns.add(NameUtil.createColumn(
            "Acme", 
            "JSON", 
            "sys_procedureparameters", 
            "SchemaName", 
            "255",
            ordinal++, 
            "string", 
            false, 
            true, 
            null,
            "", "", "", false, null, false));
        procedureParametersColumns.add(NameUtil.createColumn(
            "Acme", 
            "JSON", 
            "sys_procedureparameters", 
            "ProcedureName", 
            "512",
            ordinal++, 
            "string", 
            false, 
            true, 
            null,
            "", "", "", false, null, false));
        procedureParametersColumns.add(NameUtil.createColumn(
            "Acme", 
            "JSON", 
            "sys_procedureparameters", 
            "ColumnName", 
            "512",
            ordinal++, 
            "string", 
            false, 
            true, 
            null,
            "", "", "", false, null, false));
        procedureParametersColumns.add(NameUtil.createColumn(
            "Acme", 
            "JSON", 
            "sys_procedureparameters", 
            "Direction", 
            "12",
            ordinal++, 
            "int", 
            false, 
            true, 
            null,
            "", "", "", false, null, false));
        procedureParametersColumns.add(NameUtil.createColumn(
            "Acme", 
            "JSON", 
            "sys_procedureparameters", 
            "DataType", 
            "12",
            ordinal++, 
            "int", 
            false, 
            true, 
            null,
            "", "", "", false, null, false));
        procedureParametersColumns.add(NameUtil.createColumn(
            "Acme", 
            "JSON", 
            "sys_procedureparameters", 
            "DataTypeName", 
            "32",
            ordinal++, 
            "string", 
            false, 
            true, 
            null,
            "", "", "", false, null, false));
        procedureParametersColumns.add(NameUtil.createColumn(
            "Acme", 
            "JSON", 
            "sys_procedureparameters", 
            "NumericPrecision", 
            "12",
            ordinal++, 
            "int", 
            false, 
            true, 
            null,
            "", "", "", false, null, false));
        procedureParametersColumns.add(NameUtil.createColumn(
            "Acme", 
            "JSON", 
            "sys_procedureparameters", 
            "Length", 
            "12",
            ordinal++, 
            "int", 
            false, 
            true, 
            null,
            "", "", "", false, null, false));
        procedureParametersColumns.add(NameUtil.createColumn(
            "Acme", 
            "JSON", 
            "sys_procedureparameters", 
            "NumbericScale", 
            "5",
            ordinal++, 
            "int", 
            false, 
            true, 
            null,
            "", "", "", false, null, false));
        procedureParametersColumns.add(NameUtil.createColumn(
            "Acme", 
            "JSON", 
            "sys_procedureparameters", 
            "IsNullable", 
            "3",
            ordinal++, 
            "boolean", 
            false, 
            true, 
            null,
            "", "", "", false, null, false));
        procedureParametersColumns.add(NameUtil.createColumn(
            "Acme", 
            "JSON", 
            "sys_procedureparameters", 
            "IsRequired", 
            "3",
            ordinal++, 
            "boolean", 
            false, 
            true, 
            null,
            "", "", "", false, null, false));
        procedureParametersColumns.add(NameUtil.createColumn(
            "Acme", 
            "JSON", 
            "sys_procedureparameters", 
            "Description", 
            "512",
            ordinal++, 
            "string", 
            false, 
            true, 
            null,
            "", "", "", false, null, false));
        procedureParametersColumns.add(NameUtil.createColumn(
            "Acme", 
            "JSON", 
            "sys_procedureparameters", 
            "Ordinal", 
            "12",
            ordinal++, 
            "int", 
            false, 
            true, 
            null,
            "", "", "", false, null, false));
      }
    }
    
    return new ContinuationToken(
        procedureParametersColumns.toArray(
            new TableInfo[procedureParametersColumns.size()]));
  }
  
  /**
   * Twelve columns: the table and column names, the IsKey and IsForeignKey flags, the two key
   * names, and the referenced catalog, schema, table and column that getColumns fills in modes 2
   * and 4.
   */
  private ContinuationToken getKeyColumnsTable () throws JsonException {
    synchronized(lock) {
      if(keyColumnsColumns == null) {
        keyColumnsColumns = new ArrayList<TableInfo>();
        
        int ordinal = 0;

        keyColumnsColumns.add(NameUtil.createColumn(
            "Acme", 
            "JSON", 
            "sys_keycolumns", 
            "CatalogName", 
            "255",
            ordinal++, 
            "string", 
            false, 
            true, 
            null,
            "", "", "", false, null, false));
        keyColumnsColumns.add(NameUtil.createColumn(
            "Acme", 
            "JSON", 
            "sys_keycolumns", 
            "SchemaName", 
            "255",
            ordinal++, 
            "string", 
            false, 
            true, 
            null,
            "", "", "", false, null, false));
        keyColumnsColumns.add(NameUtil.createColumn(
            "Acme", 
            "JSON", 
            "sys_keycolumns", 
            "TableName", 
            "512",
            ordinal++, 
            "string", 
            false, 
            true, 
            null,
            "", "", "", false, null, false));
        keyColumnsColumns.add(NameUtil.createColumn(
            "Acme", 
            "JSON", 
            "sys_keycolumns", 
            "ColumnName", 
            "512",
            ordinal++, 
            "string", 
            false, 
            true, 
            null,
            "", "", "", false, null, false));
        keyColumnsColumns.add(NameUtil.createColumn(
            "Acme", 
            "JSON", 
            "sys_keycolumns", 
            "IsKey", 
            "3",
            ordinal++, 
            "boolean", 
            false, 
            true, 
            null,
            "", "", "", false, null, false));
        keyColumnsColumns.add(NameUtil.createColumn(
            "Acme", 
            "JSON", 
            "sys_keycolumns", 
            "IsForeignKey", 
            "3",
            ordinal++, 
            "boolean", 
            false, 
            true, 
            null,
            "", "", "", false, null, false));
        keyColumnsColumns.add(NameUtil.createColumn(
            "Acme", 
            "JSON", 
            "sys_keycolumns", 
            "PrimaryKeyName", 
            "255",
            ordinal++, 
            "string", 
            false, 
            true, 
            null,
            "", "", "", false, null, false));
        keyColumnsColumns.add(NameUtil.createColumn(
            "Acme", 
            "JSON", 
            "sys_keycolumns", 
            "ForeignKeyName", 
            "255",
            ordinal++, 
            "string", 
            false, 
            true, 
            null,
            "", "", "", false, null, false));
        keyColumnsColumns.add(NameUtil.createColumn(
            "Acme", 
            "JSON", 
            "sys_keycolumns", 
            "ReferencedCatalogName", 
            "512",
            ordinal++, 
            "string", 
            false, 
            true, 
            null,
            "", "", "", false, null, false));
        keyColumnsColumns.add(NameUtil.createColumn(
            "Acme", 
            "JSON", 
            "sys_keycolumns", 
            "ReferencedSchemaName", 
            "512",
            ordinal++, 
            "string", 
            false, 
            true, 
            null,
            "", "", "", false, null, false));
        keyColumnsColumns.add(NameUtil.createColumn(
            "Acme", 
            "JSON", 
            "sys_keycolumns", 
            "ReferencedTableName", 
            "512",
            ordinal++, 
            "string", 
            false, 
            true, 
            null,
            "", "", "", false, null, false));
        keyColumnsColumns.add(NameUtil.createColumn(
            "Acme", 
            "JSON", 
            "sys_keycolumns", 
            "ReferencedColumnName", 
            "512",
            ordinal++, 
            "string", 
            false, 
            true, 
            null,
            "", "", "", false, null, false));
      }
    }
    
    return new ContinuationToken(
        keyColumnsColumns.toArray(
            new TableInfo[keyColumnsColumns.size()]));
  }
  
  /**
   * Nine columns describing connection properties. Both accepted table names share this
   * definition, which is registered under sys_connection_props.
   */
  private ContinuationToken getConnectionPropsTable () throws JsonException {
    synchronized(lock) {
      if(connectionPropsColumns == null) {
        connectionPropsColumns = new ArrayList<TableInfo>();
        
        int ordinal = 0;

        connectionPropsColumns.add(NameUtil.createColumn(
            "Acme", 
            "JSON", 
            "sys_connection_props", 
            "Name", 
            "255",
            ordinal++, 
            "string", 
            false, 
            true, 
            null,
            "", "", "", false, null, false));
        connectionPropsColumns.add(NameUtil.createColumn(
            "Acme", 
            "JSON", 
            "sys_connection_props", 
            "ShortDescription", 
            "2000",
            ordinal++, 
            "string", 
            false, 
            true, 
            null,
            "", "", "", false, null, false));
        connectionPropsColumns.add(NameUtil.createColumn(
            "Acme", 
            "JSON", 
            "sys_connection_props", 
            "Type", 
            "255",
            ordinal++, 
            "string", 
            false, 
            true, 
            null,
            "", "", "", false, null, false));
        connectionPropsColumns.add(NameUtil.createColumn(
            "Acme", 
            "JSON", 
            "sys_connection_props", 
            "Values", 
            "2000",
            ordinal++, 
            "string", 
            false, 
            true, 
            null,
            "", "", "", false, null, false));
        connectionPropsColumns.add(NameUtil.createColumn(
            "Acme", 
            "JSON", 
            "sys_connection_props", 
            "Default", 
            "2000",
            ordinal++, 
            "string", 
            false, 
            true, 
            null,
            "", "", "", false, null, false));
        connectionPropsColumns.add(NameUtil.createColumn(
            "Acme", 
            "JSON", 
            "sys_connection_props", 
            "Category", 
            "255",
            ordinal++, 
            "string", 
            false, 
            true, 
            null,
            "", "", "", false, null, false));
        connectionPropsColumns.add(NameUtil.createColumn(
            "Acme", 
            "JSON", 
            "sys_connection_props", 
            "Required", 
            "3",
            ordinal++, 
            "boolean", 
            false, 
            true, 
            null,
            "", "", "", false, null, false));
        connectionPropsColumns.add(NameUtil.createColumn(
            "Acme", 
            "JSON", 
            "sys_connection_props", 
            "Value", 
            "255",
            ordinal++, 
            "string", 
            false, 
            true, 
            null,
            "", "", "", false, null, false));
        connectionPropsColumns.add(NameUtil.createColumn("Acme", 
            "JSON", 
            "sys_connection_props", 
            "IsSessionProperty", 
            "255", 
            ordinal++, 
            "string",
            false, 
            true,
            null,
            "", "", "", false, null, false));
      }
    }
    
    return new ContinuationToken(
        connectionPropsColumns.toArray(
            new TableInfo[connectionPropsColumns.size()]));
  }
  
  /**
   * Two columns, NAME and VALUE, in the upper case that makeSqlInfoRow uses for its keys.
   */
  private ContinuationToken getSqlInfoTable () throws JsonException {
    synchronized(lock) {
      if(sqlInfoColumns == null) {
        sqlInfoColumns = new ArrayList<TableInfo>();        
        int ordinal = 0; 
        
        sqlInfoColumns.add(NameUtil.createColumn(
            "Acme", 
            "JSON", 
            "sys_sqlinfo", 
            "NAME", 
            "255",
            ordinal++, 
            "string", 
            false, 
            true, 
            null,
            "", "", "", false, null, false));
        sqlInfoColumns.add(NameUtil.createColumn(
            "Acme", 
            "JSON", 
            "sys_sqlinfo", 
            "VALUE", 
            "2000",
            ordinal++, 
            "string", 
            false, 
            true, 
            null,
            "", "", "", false, null, false));
      }
    }
    
    return new ContinuationToken(
        sqlInfoColumns.toArray(
            new TableInfo[sqlInfoColumns.size()]));
  }
  
  /**
   * Five columns: Id, Sql, StartTime, IsRunning and AffectedRows.
   */
  private ContinuationToken getQueryStatsTable () throws JsonException {
    synchronized(lock) {
      if(queryStatsColumns == null) {
        queryStatsColumns = new ArrayList<TableInfo>();        
        int ordinal = 0; 
        
        queryStatsColumns.add(NameUtil.createColumn(
            "Acme", 
            "JSON", 
            "sys_querystats", 
            "Id", 
            "255",
            ordinal++, 
            "string", 
            true, 
            true, 
            null,
            "", "", "", false, null, false));
        queryStatsColumns.add(NameUtil.createColumn(
            "Acme", 
            "JSON", 
            "sys_querystats", 
            "Sql", 
            "255",
            ordinal++, 
            "string", 
            false, 
            true, 
            null,
            "", "", "", false, null, false));
        queryStatsColumns.add(NameUtil.createColumn(
            "Acme", 
            "JSON", 
            "sys_querystats", 
            "StartTime", 
            "255",
            ordinal++, 
            "timestamp", 
            false, 
            true, 
            null,
            "", "", "", false, null, false));
        queryStatsColumns.add(NameUtil.createColumn(
            "Acme", 
            "JSON", 
            "sys_querystats", 
            "IsRunning", 
            "3",
            ordinal++, 
            "boolean", 
            false, 
            false, 
            null,
            "", "", "", false, null, false));
        queryStatsColumns.add(NameUtil.createColumn(
            "Acme", 
            "JSON", 
            "sys_querystats", 
            "AffectedRows", 
            "255",
            ordinal++, 
            "long", 
            false, 
            false, 
            null,
            "", "", "", false, null, false));
      }
    }
    
    return new ContinuationToken(
        queryStatsColumns.toArray(
            new TableInfo[queryStatsColumns.size()]));
  }
  
  /**
   * Nine columns for sync status entries, with 4000-character text columns for the source,
   * destination, query and other data.
   */
  private ContinuationToken getSyncStatusTable () throws JsonException {
    synchronized(lock) {
      if(syncStatusColumns == null) {
        syncStatusColumns = new ArrayList<TableInfo>();        
        int ordinal = 0; 
        
        syncStatusColumns.add(NameUtil.createColumn(
            "Acme", 
            "JSON", 
            "sys_syncstatus", 
            "Source", 
            "4000",
            ordinal++, 
            "string", 
            false, 
            true, 
            null,
            "", "", "", false, null, false));
        syncStatusColumns.add(NameUtil.createColumn(
            "Acme", 
            "JSON", 
            "sys_syncstatus", 
            "Destination", 
            "4000",
            ordinal++, 
            "string", 
            false, 
            true, 
            null,
            "", "", "", false, null, false));
        syncStatusColumns.add(NameUtil.createColumn(
            "Acme", 
            "JSON", 
            "sys_syncstatus", 
            "Query", 
            "4000",
            ordinal++, 
            "string", 
            false, 
            true, 
            null,
            "", "", "", false, null, false));
        syncStatusColumns.add(NameUtil.createColumn(
            "Acme", 
            "JSON", 
            "sys_syncstatus", 
            "LastModTime", 
            "255",
            ordinal++, 
            "timestamp", 
            false, 
            true, 
            null,
            "", "", "", false, null, false));
        syncStatusColumns.add(NameUtil.createColumn(
            "Acme", 
            "JSON", 
            "sys_syncstatus", 
            "LastRunTime", 
            "255",
            ordinal++, 
            "timestamp", 
            false, 
            true, 
            null,
            "", "", "", false, null, false));
        syncStatusColumns.add(NameUtil.createColumn(
            "Acme", 
            "JSON", 
            "sys_syncstatus", 
            "Status", 
            "255",
            ordinal++, 
            "string", 
            false, 
            false, 
            null,
            "", "", "", false, null, false));
        syncStatusColumns.add(NameUtil.createColumn(
            "Acme", 
            "JSON", 
            "sys_syncstatus", 
            "Info", 
            "255",
            ordinal++, 
            "string", 
            false, 
            false, 
            null,
            "", "", "", false, null, false));
        syncStatusColumns.add(NameUtil.createColumn(
            "Acme", 
            "JSON", 
            "sys_syncstatus", 
            "AffectedRows", 
            "255",
            ordinal++, 
            "long", 
            false, 
            false, 
            null,
            "", "", "", false, null, false));
        syncStatusColumns.add(NameUtil.createColumn(
            "Acme", 
            "JSON", 
            "sys_syncstatus", 
            "Other", 
            "4000",
            ordinal++, 
            "string", 
            true, 
            true, 
            null,
            "", "", "", false, null, false));
      }
    }
    
    return new ContinuationToken(
        syncStatusColumns.toArray(
            new TableInfo[syncStatusColumns.size()]));
  }
  
  /**
   * Name and Value pairs for sys_options, filled by getConnectionSettings.
   */
  private ContinuationToken getOptionsTable() throws JsonException {
    synchronized(lock) {
      if(optionsColumns == null) {
        optionsColumns = new ArrayList<TableInfo>();        
        int ordinal = 0;
        
        optionsColumns.add(NameUtil.createColumn(
            "Acme", 
            "JSON", 
            "sys_options", 
            "Name", 
            "255",
            ordinal++, 
            "string", 
            false, 
            true, 
            null,
            "", "", "", false, null, false));
        optionsColumns.add(NameUtil.createColumn(
            "Acme", 
            "JSON", 
            "sys_options", 
            "Value", 
            "2000",
            ordinal++, 
            "string", 
            false, 
            true, 
            null,
            "", "", "", false, null, false));
      }
    }
    
    return new ContinuationToken(
        optionsColumns.toArray(
            new TableInfo[optionsColumns.size()]));
  }
  
  /**
   * Reads a configured list and turns each 'name = attribute' entry into an ExtraColumn, so 'Owner
   * = owner_id' becomes a column Owner read from attribute owner_id. Entries with an empty side
   * are skipped. A missing list gives an empty list, so the load* method stores it and does not
   * parse again.
   */
  private static List<ExtraColumn> parseCustomizedColumns(ConfigKey key) throws JsonException {
    String[] cols = ConfigRegistry.current.getList(key);
    
    if(cols == null) { return new ArrayList<ExtraColumn>(); }
    
    List<ExtraColumn> columns = new ArrayList<ExtraColumn>();
    
    for(String col : cols) {
      NameToken tokenizer = new NameToken(col);
      try {
        String name = tokenizer.next().text;
        tokenizer.expect("=");
        String value = tokenizer.next().text;
        
        if(!tokenizer.isEnd()) {
          // This exception, a missing '=' or any other tokenizer failure is caught by the handler
          // below and rethrown as a new JsonException carrying only the message.
          throw new JsonException("ParseReference", 
              ExceptionFactory.translate("CustomizedSysTableOrViewColumns value is invalid."));
        }
        
        if(JsonUtil.isNullOrEmpty(name) || JsonUtil.isNullOrEmpty(value)) {
          continue;
        }
        
        // ExtraColumn is an inner class, so this static method needs a throwaway SystemDriver as
        // the enclosing instance.
        columns.add(new SystemDriver().new ExtraColumn(name, value));
      } catch (Exception e) {
        throw new JsonException("", JsonUtil.getMessage(e));
      }
    }
    
    return columns;
  }
  
  /**
   * Keeps the rows whose value in column satisfies the operator. LIKE uses JsonUtil.matchesLike
   * with value as the pattern, and '=' compares ignoring case. Any other operator matches nothing
   * and gives an empty list, and rows lacking the column are always dropped. For example, NAME '='
   * 'count' keeps the COUNT row.
   */
  private static List<ConnectionProperties> filterRows(String column, String op, String value, 
      List<ConnectionProperties> rows) throws JsonException {
    List<ConnectionProperties> filteredRows = new ArrayList<ConnectionProperties>();
    
    for(ConnectionProperties row : rows) {
      String cellValue = row.getValue(column);
      
      if(cellValue == null) { continue; }
      
      boolean expressionValue = false;
      if (op.equalsIgnoreCase("LIKE")) {
        expressionValue = JsonUtil.matchesLike(
            value, cellValue);
      } else if (op.equals("=")) {
        expressionValue = cellValue.equalsIgnoreCase(value);
      }
      
      if(expressionValue) {
        filteredRows.add(row);
      }
    }
    
    return filteredRows;
  }
  
  // returns the sqlinfo rows, filtered when the condition compares a column with a value
  private static List<ConnectionProperties> getFilteredSqlInfo(Session where, 
      JsonConnection conn) throws JsonException {
    List<ConnectionProperties> rows = getSqlInfo(conn);
    
    // Only a single comparison with a column on the left is applied. Any other WHERE shape returns
    // every row.
    if(where instanceof Comparison) {
      Comparison expr = (Comparison)where;
      if(expr.getLeft() instanceof ColumnRef && 
          expr.getOperator() != null && 
          expr.getRight() != null) {
        try {
          // The right side's value is formatted with no format string and used as the match value
          // or LIKE pattern.
          return filterRows(((ColumnRef)expr.getLeft()).getColumnName(), expr.getOperator().symbol, 
              expr.getRight().getValue().format((String)null), rows);
        } catch (Exception ex) {
          // Errors from formatting or filtering are rewrapped with the text from
          // ExceptionFormatter.
          throw new JsonException("", ExceptionFormatter.format(ex));
        }
      }
    } 
    
    return rows;
  }
  
  // gets the value of a sqlinfo entry by name
  private static String getOptionValue(JsonConnection conn, String option) throws JsonException {
    List<ConnectionProperties> rows = filterRows("Name", "=", option, 
        getSqlInfo(conn));
    
    // The first matching row wins; the result is null when no row has that name.
    if(rows.size() > 0) {
      return rows.get(0).getValue("Value");
    }
    
    return null;
  }
  
  /**
   * Applies the same single-comparison filter as getFilteredSqlInfo to the configuration settings;
   * any other WHERE shape returns all settings.
   */
  private static List<ConnectionProperties> getFilteredSettings(Session where) throws JsonException {
    List<ConnectionProperties> rows = getConnectionSettings();
    
    if(where instanceof Comparison) {
      Comparison expr = (Comparison)where;
      if(expr.getLeft() instanceof ColumnRef && 
          expr.getOperator() != null && 
          expr.getRight() != null) {
        try {
          return filterRows(((ColumnRef)expr.getLeft()).getColumnName(), expr.getOperator().symbol, 
              expr.getRight().getValue().format((String)null), rows);
        } catch (Exception ex) {
          throw new JsonException("", ExceptionFormatter.format(ex));
        }
      }
    } 
    
    return rows;
  }
  
  // builds the rows of sys_sqlinfo
  private static List<ConnectionProperties> getSqlInfo(JsonConnection conn) throws JsonException {
    List<ConnectionProperties> info = new ArrayList<ConnectionProperties>();
    
    // Stays empty when aggregates are not a feature, so the AGGREGATE_FUNCTIONS row is still
    // present but with an empty value.
    String list = "";
    
    if(hasFeature("aggs")) {
      list = "AVG, COUNT, MAX, MIN, SUM, DISTINCT";
    }
    
    info.add(makeSqlInfoRow("AGGREGATE_FUNCTIONS", list));
    
    info.add(makeSqlInfoRow(
        "COUNT", 
        hasFeature("count") ? "YES" : "NO"));
    // Both quote characters default to square brackets when not configured.
    info.add(makeSqlInfoRow(
        "IDENTIFIER_QUOTE_OPEN_CHAR", 
        ConfigRegistry.current.getString(ConfigKey.IdentifierOpenQuote, "[")));
    info.add(makeSqlInfoRow(
        "IDENTIFIER_QUOTE_CLOSE_CHAR", 
        ConfigRegistry.current.getString(ConfigKey.IdentifierCloseQuote, "]")));
    
    StringBuilder buff = new StringBuilder();
    // Operators are joined with ', '; a null array gives an empty value.
    if (getSupportedOperators() != null) {
      for (String oper : getSupportedOperators()) {
        if (buff.length() > 0) {
          buff.append(", ");
        }
        buff.append(oper);
      }
    }
    info.add(makeSqlInfoRow("SUPPORTED_OPERATORS", buff.toString()));
    
    // For example, with groupby and groupbycollate on and groupbynorelation off, the value is
    // 'EQUALS_SELECT, SQL_GB_COLLATE'. Without groupby it is 'NO'.
    String gbVal = ""; 
    if(hasFeature("groupby")) {
      if(hasFeature("groupbynorelation")) {
        gbVal = "NO_RELATION";
      } else {
        gbVal = "EQUALS_SELECT";
      }
      
      if(hasFeature("groupbycollate")) {
        gbVal += ", SQL_GB_COLLATE";
      }
    } else {
      gbVal = "NO";
    }
    info.add(makeSqlInfoRow("GROUP_BY", gbVal));

    String ojVal = ""; 
    // 'joins' is tested first, so when both join features are on, the shorter list is reported.
    if(hasFeature("joins")) {
      ojVal = "LEFT, RIGHT, FULL, INNER";
    } else if(hasFeature("joinsfull")) {
      ojVal = "NESTED, LEFT, RIGHT, INNER, NOT_ORDERED, ALL_COMPARISON_OPS";
    }
    info.add(makeSqlInfoRow("OJ_CAPABILITIES", 
        (hasFeature("joins") || 
            hasFeature("joinsfull")) ? 
                ojVal : "NO"));
    info.add(makeSqlInfoRow("OUTER_JOINS", 
        (hasFeature("joins") || 
            hasFeature("joinsfull")) ? 
                "YES" : "NO"));
    
    String sqVal = ""; 
    // As with joins, 'subqueries' wins over 'subqueriesfull' when both are on.
    if(hasFeature("subqueries")) {
      sqVal = "COMPARISON, EXISTS, IN";
    } else if(hasFeature("subqueriesfull")) {
      sqVal = "COMPARISON, EXISTS, IN, CORRELATED_SUBQUERIES, QUANTIFIED";
    }
    info.add(makeSqlInfoRow("SUBQUERIES", 
        (hasFeature("subqueries") || 
            hasFeature("subqueriesfull")) ? 
                sqVal : "NO"));
    
    info.add(makeSqlInfoRow("STRING_FUNCTIONS", 
        getStringFunctions()));
    info.add(makeSqlInfoRow("NUMERIC_FUNCTIONS", 
        getNumericFunctions()));
    info.add(makeSqlInfoRow("TIMEDATE_FUNCTIONS", 
        getTimeDateFunctions()));
    
    info.add(makeSqlInfoRow("REPLICATION_SKIP_TABLES", 
        ConfigRegistry.current.getString(ConfigKey.ReplicationSkipTables, (String)null)));
    info.add(makeSqlInfoRow("REPLICATION_TIMECHECK_COLUMNS", 
        ConfigRegistry.current.getString(ConfigKey.ReplicationTimeCheckColumns, (String)null)));
    info.add(makeSqlInfoRow("IDENTIFIER_PATTERN", 
        ConfigRegistry.current.getString(ConfigKey.IdentifierPattern, (String)null)));
    info.add(makeSqlInfoRow("DDL_CAPABILITIES", 
        ConfigRegistry.current.getString(ConfigKey.DDLCapabilities, "")));
    info.add(makeSqlInfoRow("DML_CAPABILITIES", 
        ConfigRegistry.current.getString(ConfigKey.DMLCapabilities, (String)null)));
    
    // This row and the later multi-schema, multi-catalog and batch rows report configuration flags
    // as YES or NO, with NO when the flag is unset.
    info.add(makeSqlInfoRow("SUPPORT_TRANSACTION", 
        ConfigRegistry.current.getBoolean(ConfigKey.SupportTransaction, false) ? "YES" : "NO"));
    
    // DIALECT is listed only for a plain value; a SqlDialect object or no value leaves the row
    // out. Any other value must be a String to pass the cast.
    Object value = ConfigRegistry.current.getValue(ConfigKey.Dialect);
    if(value != null && !(value instanceof SqlDialect)) {
      info.add(makeSqlInfoRow("DIALECT", 
          (String)value));
    }
    
    info.add(makeSqlInfoRow("KEY_PROPERTIES", 
        ConfigRegistry.current.getString(ConfigKey.KeyProperties, (String)null)));

    info.add(makeSqlInfoRow("SUPPORTS_MULTIPLE_SCHEMAS", 
        ConfigRegistry.current.getBoolean(ConfigKey.SupportsMultipleSchemas, false) ? "YES" : "NO"));

    info.add(makeSqlInfoRow("SUPPORTS_MULTIPLE_CATALOGS", 
        ConfigRegistry.current.getBoolean(ConfigKey.SupportsMultipleCatalogs, false) ? "YES" : "NO"));
    
    info.add(makeSqlInfoRow("DATASYNCVERSION", 
        ConnectionProperties2.getDataSyncValue("DataSyncVer")));
    info.add(makeSqlInfoRow("DATASYNCCATEGORY", 
        ConnectionProperties2.getDataSyncValue("DataSyncCat")));
    
    // Reports 'true' when an ExecModel layer sits anywhere in the connection's driver chain.
    info.add(makeSqlInfoRow("SUPPORTSENHANCEDSQL", 
        hasFuLayer(conn) ? "true" : "false"));
    
    info.add(makeSqlInfoRow("SUPPORTS_BATCH_OPERATIONS", 
        ConfigRegistry.current.getBoolean(ConfigKey.IsBulkModeSupport, false) ? "YES" : "NO"));

    return info;
  }
  
  // lists every configuration setting that has a simple value
  private static List<ConnectionProperties> getConnectionSettings() throws JsonException {
    ArrayList<ConnectionProperties> settings = new ArrayList<ConnectionProperties>();
    
    ConfigKey[] keys = ConfigKey.values();
    
    if(keys != null) {
      for(int i = 0; i < keys.length; i++) {
        ConfigKey key = keys[i];
        
        // Only String, Boolean, Integer and String[] values produce rows; every other type is
        // skipped like a null. A String[] is joined with commas and no spaces, so {a, b} becomes
        // 'a,b'.
        Object value = ConfigRegistry.current.getValue(key);
        
        // if the value is null or it is a complex object, we will leave out from the get setting table
        if(value == null) {
          continue;
        } else if(value instanceof String) {
          settings.add(makeSettingRow(key.name(), (String)value));
        } else if(value instanceof Boolean) {
          settings.add(makeSettingRow(key.name(), value.toString()));
        } else if(value instanceof Integer) {
          settings.add(makeSettingRow(key.name(), ((Integer)value).toString()));
        } else if(value instanceof String[]) {
          StringBuffer valueStr = new StringBuffer();
          
          String[] list = (String[])value;
          for(int j = 0; j < list.length; j++) {
            if(j != 0) {
              valueStr.append(",");
            }
            valueStr.append(list[j]);
          }
          
          settings.add(makeSettingRow(key.name(), valueStr.toString()));
        }
      }
    }
    
    return settings;
  }
  
  // checks whether an ExecModel layer is in the driver chain
  private static boolean hasFuLayer(JsonConnection conn) {
    boolean f = false;
    
    ConnectionContext currDriver = conn.getDriver();
    
    // Walks the chain through getInner until it ends or getInner throws, which counts as the end.
    // The walk does not stop at the first match.
    while(currDriver != null) {
      if(currDriver instanceof ExecModel) {
        f = true;
      }
      try {
        currDriver = currDriver.getInner();
      } catch (Exception e) {
        currDriver = null;
      }
    }
    
    return f;
  }
  
  /**
   * A configured comma list is trimmed and upper-cased item by item and rejoined with bare commas,
   * so ' left , concat' becomes 'LEFT,CONCAT'. An empty or missing setting gives the built-in
   * list.
   */
  private static String getStringFunctions() {
    String val = ConfigRegistry.current.getText(ConfigKey.StringFunctions);
    
    if(!JsonUtil.isNullOrEmpty(val)) {
      StringBuilder ret = new StringBuilder();
      
      String[] parts = JsonUtil.split(val, ',');
      for(String part : parts) {
        String i = part.trim();
        if(ret.length() > 0) {
          ret.append(",");
        }
        ret.append(i.toUpperCase());
      }
      
      return ret.toString();
    }
    
    return "ASCII,CHAR,CONCAT,LEFT,LTRIM,REPLACE,RIGHT,RTRIM,SOUNDEX,SPACE,SUBSTRING";
  }
  
  /**
   * Same normalizing as getStringFunctions, applied to the numeric function setting, with its own
   * built-in list.
   */
  private static String getNumericFunctions() {
    String val = ConfigRegistry.current.getText(ConfigKey.NumericFunctions);
    
    if(!JsonUtil.isNullOrEmpty(val)) {
      StringBuilder ret = new StringBuilder();
      
      String[] parts = JsonUtil.split(val, ',');
      for(String part : parts) {
        String i = part.trim();
        if(ret.length() > 0) {
          ret.append(",");
        }
        ret.append(i.toUpperCase());
      }
      
      return ret.toString();
    }
    
    return "ABS,ACOS,ASIN,ATAN,CEILING,COS,COT,DEGREES,EXP,FLOOR,LOG,LOG10,PI,POWER,RADIANS,RAND," +
        "ROUND,SIGN,SIN,SQRT,TAN";
  }
  
  /**
   * Same normalizing again, applied to the date and time function setting.
   */
  private static String getTimeDateFunctions() {
    String val = ConfigRegistry.current.getText(ConfigKey.TimeDateFunctions);
    
    if(!JsonUtil.isNullOrEmpty(val)) {
      StringBuilder ret = new StringBuilder();
      
      String[] parts = JsonUtil.split(val, ',');
      for(String part : parts) {
        String i = part.trim();
        if(ret.length() > 0) {
          ret.append(",");
        }
        ret.append(i.toUpperCase());
      }
      
      return ret.toString();
    }
    
    return "CURRENT_DATE,CURRENT_TIMESTAMP,MONTH,YEAR";
  }
  
  /**
   * Keys are the upper-case NAME and VALUE that the sys_sqlinfo definition declares.
   */
  private static ConnectionProperties makeSqlInfoRow(String name, String value) throws JsonException {
    ConnectionProperties row = RowFactory.newRow();
    row.setValue("NAME", name);
    row.setValue("VALUE", value);
    return row;
  }
  
  /**
   * Keys are Name and Value, matching the sys_options definition, unlike the upper-case sqlinfo
   * keys.
   */
  private static ConnectionProperties makeSettingRow(String name, String value) throws JsonException {
    ConnectionProperties row = RowFactory.newRow();
    row.setValue("Name", name);
    row.setValue("Value", value);
    return row;
  }
  
  /**
   * Feature checks delegate to ConnectionProperties2.isReservedKeyword with the feature name.
   */
  private static boolean hasFeature(String key) {
    return ConnectionProperties2.isReservedKeyword(key);
  }
  
  /**
   * Defaults to 'false' for views and 'true' for anything else, using the item's own type when
   * tableType is empty. An IsUpdateable attribute on the item, parsed by toBoolean, overrides the
   * default. For example, a table without the attribute gives 'true', and a view whose attribute
   * is 'true' also gives 'true'.
   */
  private static String isUpdateable(ProcedureInfo t, String tableType) throws JsonException {
    if(JsonUtil.isNullOrEmpty(tableType)) {
      tableType = t.getType();
    }
    
    boolean isUpdateable = false;
    if(JsonUtil.equalsIgnoreCase("VIEW", tableType)) {
      isUpdateable = false;
    } else {
      isUpdateable = true;
    }
    
    return JsonUtil.toBoolean(
        t.getAttribute("IsUpdateable"), 
        isUpdateable) ? 
            "true" : 
              "false";
  }
  
  /**
   * Operator names listed in the SUPPORTED_OPERATORS row of sys_sqlinfo; the caller handles null.
   */
  private static String[] getSupportedOperators() {
    return ConnectionProperties2.getMessages();
  }
  
  /**
   * Joins FK, the column's table and name, REF, and the referenced table and column with
   * underscores. Catalog and schema parts are inserted only when the configuration checks below
   * pass and the part is non-empty. With the flags off, Items.OrderId referencing Orders.Id gives
   * FK_Items_OrderId_REF_Orders_Id.
   */
  private static String buildForeignKeyName(TableInfo col, String referencedCatalog, 
      String referencedSchema, String referencedTable, String referencedColumn) {
    StringBuilder fkName = new StringBuilder();
    
    fkName.append("FK");
    if(ConfigRegistry.current.getBoolean(ConfigKey.SupportsMultipleCatalogs, false) && 
        !JsonUtil.isNullOrEmpty(col.getCatalog())) {
      fkName.append("_").append(col.getCatalog());
    }
    if(ConfigRegistry.current.getBoolean(ConfigKey.SupportsMultipleSchemas, false) && 
        !JsonUtil.isNullOrEmpty(col.getSchema())) {
      fkName.append("_").append(col.getSchema());
    }
    fkName.append("_").append(col.getTableName());
    fkName.append("_").append(col.getName());
    fkName.append("_REF");
    if(ConfigRegistry.current.getBoolean(ConfigKey.SupportsMultipleCatalogs, false) && 
        !JsonUtil.isNullOrEmpty(referencedCatalog)) {
      fkName.append("_").append(referencedCatalog);
    }
    if(ConfigRegistry.current.getBoolean(ConfigKey.SupportsMultipleCatalogs, false) && 
        !JsonUtil.isNullOrEmpty(referencedSchema)) {
      fkName.append("_").append(referencedSchema);
    }
    fkName.append("_").append(referencedTable);
    fkName.append("_").append(referencedColumn);
    
    return fkName.toString();
  }
  
  /**
   * Builds PK followed by optional catalog and schema parts, then the table and column, all joined
   * by underscores. With the flags off, table Orders and column Id give PK_Orders_Id.
   */
  private static String buildPrimaryKeyName(String catalog, String schema, String table, 
      String column) {
    StringBuilder pkName = new StringBuilder();
    
    pkName.append("PK");
    if(ConfigRegistry.current.getBoolean(ConfigKey.SupportsMultipleCatalogs, false) && 
        !JsonUtil.isNullOrEmpty(catalog)) {
      pkName.append("_").append(catalog);
    }
    if(ConfigRegistry.current.getBoolean(ConfigKey.SupportsMultipleCatalogs, false) && 
        !JsonUtil.isNullOrEmpty(schema)) {
      pkName.append("_").append(schema);
    }
    pkName.append("_").append(table);
    pkName.append("_").append(column);
    
    return pkName.toString();
  }
 
  /**
   * Loads both lists, then returns all table extras followed by each view extra whose name does
   * not already appear, compared ignoring case. It relies on the loaders never leaving the lists
   * null.
   */
  private static List<ExtraColumn> getAllCustomColumns() throws JsonException {
    loadCustomTables();
    loadCustomViews();
    
    List<ExtraColumn> cols = new ArrayList<ExtraColumn>();
    for(ExtraColumn col : customTables) {
      cols.add(col);
    }
    for(ExtraColumn col : customViews) {
      boolean found = false;
      for(ExtraColumn col2 : cols) {
        if(col2.matchesName(col)) {
          found = true;
        }
      }
      
      if(!found) {
        cols.add(col);
      }
    }
    
    return cols;
  }
  
  /**
   * Parses once; later calls keep the first result. Its only callers already hold lock, as do
   * those of the three loaders below.
   */
  private static void loadCustomTables() throws JsonException {
    if(customTables == null) {
      customTables = parseCustomizedColumns(ConfigKey.CustomizedSysTables);
    }
  }
  
  private static void loadCustomViews() throws JsonException {
    if(customViews == null) {
      customViews = parseCustomizedColumns(ConfigKey.CustomizedSysViews);
    }
  }
  
  private static void loadCustomTableColumns() throws JsonException {
    if(customTableColumns == null) {
      customTableColumns = parseCustomizedColumns(ConfigKey.CustomizedSysTableColumns);
    }
  }
  
  private static void loadCustomViewColumns() throws JsonException {
    if(customViewColumns == null) {
      customViewColumns = parseCustomizedColumns(ConfigKey.CustomizedSysViewColumns);
    }
  }
  
  /**
   * Exact-value lookup, the same as the four-argument form with likeField false.
   */
  private String getParameterValue(SelectQuery query, String field, QueryParams params) 
      throws Exception {
    return getParameterValue(query, field, params, false);
  }
  
  /**
   * Finds the first select column whose alias or name equals field, ignoring case. It tries the
   * WHERE condition on that column's name, then on its alias. For SELECT TableName AS T ... WHERE
   * T = 'Orders', no condition is found on TableName, so 'Orders' is read through T. With no
   * matching column, both names stay field.
   */
  private String getParameterValue(SelectQuery query, String field, QueryParams params, 
      boolean likeField) throws Exception {
    String qualifiedName = field;
    String filterName = field;
    for(ColumnRef col : query.getColumns()) {
      if(field.equalsIgnoreCase(col.getAlias()) || field.equalsIgnoreCase(col.getName())) {
        qualifiedName = col.getName();
        filterName = col.getAlias();
        break;
      }
    }
    
    String fieldVal = resolveParameterValue(query, qualifiedName, params, likeField);
    if(fieldVal == null && !qualifiedName.equalsIgnoreCase(filterName)) {
      return resolveParameterValue(query, filterName, params, likeField);
    }
    
    return fieldVal;
  }
  
  /**
   * Looks up the condition on fieldName in the WHERE clause and returns null when there is none. A
   * parameter placeholder is resolved from params and formatted, and a missing parameter raises a
   * 400 error naming it. Otherwise the literal is formatted, and a NULL literal gives null.
   */
  private String resolveParameterValue(SelectQuery query, String fieldName, 
      QueryParams params, boolean likeField) throws Exception {
    Session expr = QueryConditions.findCondition(query.getWhere(), fieldName, likeField);
    if(expr == null) { return null; }
    
    // get the value from a parameter collection
    if(NameParser.isParameter(expr)) {
      // get the actual value from the parameter
      TypedValue2 val = QueryConditions.findParameter(
          params, ((TypedValue) expr).getName());
      
      if(val == null) { 
        throw new DecompressException(
            400, 
            ExceptionFactory.format("Parameter {0} was not found in the parameter collection.", 
                new Object[] {((TypedValue) expr).getName() }));  
      }
      
      return val.formatDefault();
    }
    
    // get the scalar value
    ScalarValue val = expr.getValue();
    if(val.getType() == DataType.NULL) {
      return null;
    }
    
    return val.format((String)null);
  }
  
  /**
   * Fails when SupportsMultipleCatalogs is set in configuration (isSet, whatever its value), no
   * catalog was given, and the connection's getKey value is empty. In every other case a null
   * catalog is passed on to the connection.
   */
  private void checkCatalog(String catalog) throws JsonException {
    if(ConfigRegistry.current.isSet(
        ConfigKey.SupportsMultipleCatalogs) && catalog == null && 
        JsonUtil.isNullOrEmpty(connection.getKey())) {
      throw new JsonException("CoreException", "Unable to get catalog.");
    }
  }
  
  /**
   * Same rule for schemas: it fails when SupportsMultipleSchemas is set, no schema was given, and
   * the connection's getType value is empty.
   */
  private void checkSchema(String schema) throws JsonException {
    if(ConfigRegistry.current.isSet(
        ConfigKey.SupportsMultipleSchemas) && schema == null && 
        JsonUtil.isNullOrEmpty(connection.getType())) {
      throw new JsonException("CoreException", "Unable to get schema.");
    }
  }
  
  /**
   * Starts at this node's parent, not at this node, and climbs until it reaches an
   * AbstractStatement; it returns null when the chain ends first. Because getParent falls back to
   * the statement, a driver with no explicit parent finds its statement when that statement is
   * both a QueryPlan and an AbstractStatement.
   */
  private AbstractStatement findServerAncestor()
  {
    QueryPlan p = this;
    do
    {
      p = p.getParent();
    }
    while ((p != null) && (!(p instanceof AbstractStatement)));
    return (AbstractStatement)p;
  }
}
