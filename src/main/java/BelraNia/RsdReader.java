package BelraNia;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class RsdReader extends BaseConnector
{
    private static final int FLAG_RSD_TABLE     = 1;
    private static final int FLAG_RSD_VIEW      = 2;
    private static final int FLAG_RSB           = 4;

    //--------------------------------------------------------------------------
    // BEGIN PUBLIC METHODS

    /**
     * Creates a new RsdReader instance for the given data context.
     *
     * @param context The data context that defines the connection settings.
     */
    public RsdReader(
        ConnectionContext context)
    {
        super(context);
    }

    /**
     * Gets whether the data source is currently available for connection.
     * 
     * @return <p>
     *     Returns <b>true</b> if the data source is available or there is no
     *     delegated reader; otherwise, returns <b>false</b>.
     *     </p>
     */
    @Override
    public boolean isAutoCommit() throws Exception
    {
        if (delegate != null)
        {
            return delegate.isAutoCommit();
        }
        return true;
    }

    /**
     * Defines a method to set the auto-commit mode for the connection.
     *
     * @param autoCommit Specifies the auto-commit mode for the connection.
     */
    @Override
    public void setAutoCommit(boolean autoCommit) throws Exception
    {
        if (delegate != null)
        {
            delegate.setAutoCommit(autoCommit);
        }
    }

    /**
     * Defines a method to start a transaction with the data source.
     */
    @Override
    public void beginTransaction() throws Exception
    {
        if (delegate != null)
        {
            delegate.beginTransaction();
        }
    }

    /**
     * Defines a method to commit changes to the data source.
     */
    @Override
    public void commitTransaction() throws Exception
    {
        if (delegate != null)
        {
            delegate.commitTransaction();
        }
    }

    /**
     * Defines a method to roll back changes in the data source.
     */
    @Override
    public void rollbackTransaction() throws Exception
    {
        if (delegate != null)
        {
            delegate.rollbackTransaction();
        }
    }

    /**
     * Defines a method to get the number of rows that were affected by the
     * previous command.
     *
     * @return The number of rows reported by the delegated reader, or -1 if
     * there is none.
     */
    @Override
    public int getIsolationLevel() throws Exception
    {
        // Defer request to the delegated low-level reader.
        if (delegate != null)
        {
            return delegate.getIsolationLevel();
        }

        return -1;
    }

    /**
     * Defines a method to set the preferred maximum fetch size of a result set
     * for fetching rows from a data source.
     *
     * @param fetchSize The suggested number of rows to be fetched if there are
     * multiple fetches from the data source.
     */
    @Override
    public void setIsolationLevel(int fetchSize) throws Exception
    {
        // Defer request to the delegated low-level reader.
        if (delegate != null)
        {
            delegate.setIsolationLevel(fetchSize);
        }
    }

    /**
     * Defines a method to clear the warnings list in the data source connection.
     * This implementation does nothing.
     */
    public void clearWarnings() throws Exception
    {
    }

    /**
     * Defines a method to get all catalog names in the current data source.
     *
     * @return String array that contains all catalog names.
     *
     * @throws java.lang.Exception Thrown if there is no delegated reader.
     */
    @Override
    public String[] getCatalogs() throws Exception
    {
        // Defer request to the delegated low-level reader.
        if (delegate != null)
        {
            return delegate.getCatalogs();
        }

        // Throw a not support exception
        throw ExceptionFactory.create(
            "ConnectionException", "Invalid object name '{0}'.", new Object[] {
            "Catalog" });
    }

    /**
     * Defines a method to get the names of all schemas in the specified catalog.
     *
     * @param catalog The name of the catalog whose schema names are to be
     * returned.
     *
     * @return An array of schemas.
     *
     * @throws java.lang.Exception Thrown if there is no delegated reader.
     */
    @Override
    public ColumnInfo[] getSchemas(
        String catalog) throws Exception
    {
        // Defer request to the delegated low-level reader.
        if (delegate != null)
        {
            return delegate.getSchemas(catalog);
        }

        // Throw a not support exception
        throw ExceptionFactory.create(
            "ConnectionException", "Invalid object name '{0}'.", new Object[] {
            "Schema" });
    }

    /**
     * Defines a method to get all the table schemas specified by the table
     * catalog, table schema, and table name parameters.
     *
     * @param tableCatalog The name of the catalog to search.
     * @param tableSchema The name of the schema to search.
     * @param tableName The table name passed to the delegated reader.
     *
     * @return All the table schemas that match the criteria specified by the
     * search parameters.
     */
    @Override
    public ProcedureInfo[] getTables(
        String tableCatalog,
        String tableSchema,
        String tableName) throws Exception
    {
        return getTablesOfType(tableCatalog, tableSchema, tableName, SchemaType.ST_TABLE);
    }

    /**
     * Defines a method to get all the view schemas specified by the view catalog,
     * view schema, and view name parameters.
     *
     * @param viewCatalog The name of the catalog to search.
     * @param viewSchema The name of the schema to search.
     * @param viewName The view name passed to the delegated reader.
     *
     * @return All the view schemas that match the criteria specified by the
     * search parameters.
     */
    @Override
    public ProcedureInfo[] getViews(
        String viewCatalog,
        String viewSchema,
        String viewName) throws Exception
    {
        return getTablesOfType(viewCatalog, viewSchema, viewName, SchemaType.ST_VIEW);
    }

    /**
     * Defines a method to get all the column metadata specified by the
     * catalog, schema, and table name parameters.
     *
     * @param columnCatalog The catalog passed to the delegated reader.
     * @param columnSchema The schema passed to the delegated reader.
     * @param columnName The name of the table whose columns are returned, or
     * <b>null</b> for all tables.
     *
     * @return All the column metadata that match the criteria specified by the
     * search parameters.
     */
    @Override
    public TableInfo[] getColumns(
        String columnCatalog,
        String columnSchema,
        String columnName) throws Exception
    {
        List<TableInfo> columns = null;
        List<List<ConfigEntry>> info = null;

        // GenerateSchemaFiles decides whether column loading runs under loadGuard; an empty value
        // or the _ignore_generateschemafiles flag forces "Never", which skips the guard.
        String sGenerateSchemas =
            handler.getString("GenerateSchemaFiles");
        boolean bEnable =
            handler.getBoolean("_ignore_generateschemafiles", false);

        if (JsonUtil.isNullOrEmpty(sGenerateSchemas) || bEnable)
        {
            sGenerateSchemas = "Never";
        }

        boolean bGuard =
            !JsonUtil.equalsIgnoreCase("Never", sGenerateSchemas);
        // enter and exit are paired through the finally block, so the guard is released even when
        // reading script info throws or the early return is taken.
        if (bGuard)
        {
            loadGuard.enter();
        }
        try
        {
            if (columnName == null)
            {
                // Get the columns of all schema files.
                if (ConfigRegistry.current.getStringArray(
                    ConfigKey.QueryFullMetadata, (String[])null) != null)
                {
                    columns = new ArrayList<TableInfo>();
                    info = (List<List<ConfigEntry>>)getSchemaInfos(FLAG_RSD_TABLE | FLAG_RSD_VIEW);
                    for (int i = 0; i < info.size(); i++)
                    {
                        List<ConfigEntry> entry = info.get(i);
                        // An empty info list is skipped; the table name is taken from the first
                        // entry, which is expected to be the summary.
                        if (entry != null && entry.size() > 0)
                        {
                            addColumns(entry.get(0).get(
                                "info:name"), entry, columns);
                        }
                    }
                }
            }
            else
            {
                List<ConfigEntry> entry;
                // Select information for a table in this script.
                if (ScriptSupport.resolveMode(
                    handler.getScriptLocation(), jsonScripts(), columnName) ==
                    ResolveMode.FROM_SCRIPTINFO)
                {
                    entry = (List<ConfigEntry>)getScriptInfo(columnName, true);
                    List<TableInfo> listColumns = new ArrayList<TableInfo>();
                    addColumns(columnName, entry, listColumns);

                    TableInfo[] arrayColumns = new TableInfo[listColumns.size()];
                    listColumns.toArray(arrayColumns);
                    // Returning inside the try still runs the finally, so the guard exit happens
                    // before the method leaves.
                    return arrayColumns;
                }
            }
        }
        finally
        {
            if (bGuard)
            {
                loadGuard.exit();
            }
        }

        // Get all the columns from delegate reader if there are any.
        TableInfo[] colDelCols = null;
        if (delegate != null)
        {
            colDelCols = delegate.getColumns(
                columnCatalog, columnSchema, columnName);
        }

        // Check if any columns have been found
        if (columns == null || columns.size() <= 0)
        {
            // When the scripts gave no columns, the delegate result is returned as is; if there is
            // no delegate, an empty array is returned, never null.
            return colDelCols == null ? new TableInfo[0] : colDelCols;
        }

        // Append the delegated columns to the columns found in the schema files.
        if (colDelCols != null && colDelCols.length > 0)
        {
            // Delegate columns follow script columns, so script columns come first in the ordinal
            // order.
            for (TableInfo colMeta : colDelCols)
            {
                columns.add(colMeta);
            }
        }

        TableInfo[] colInfos = new TableInfo[columns.size()];
        columns.toArray(colInfos);
        return colInfos;
    }

    /**
     * Defines a method to get information about a table index and unique keys.
     *
     * @param tableCatalog The name of the catalog.
     * @param tableSchema The name of the schema.
     * @param tableName The name of the table.
     *
     * @return All the table indices and unique keys from the delegated reader,
     * or an empty array if there is none.
     */
    @Override
    public ForeignKeyInfo[] getIndexes(
        String tableCatalog,
        String tableSchema,
        String tableName) throws Exception
    {
        // Defer request to the delegated low-level reader.
        if (delegate != null)
        {
            return delegate.getIndexes(
                tableCatalog, tableSchema, tableName);
        }

        // Return an empty set of index information.
        return new ForeignKeyInfo[0];
    }

    /**
     * Defines a method to get information about the stored procedures available
     * in this data source.
     *
     * @param procedureCatalog The name of the catalog to search.
     * @param procedureSchema The name of the schema to search.
     * @param procedureName The procedure name passed to the delegated reader.
     *
     * @return All the stored procedure information for procedures identified by
     * the search parameters.
     */
    @Override
    public PrimaryKeyInfo[] getProcedures(
        String procedureCatalog,
        String procedureSchema,
        String procedureName) throws Exception
    {
        List<PrimaryKeyInfo> procedures = new ArrayList<PrimaryKeyInfo>();

        // Get all procedure script entries.
        List<ConfigEntry> entries = listTableInfo(SchemaType.ST_STORED_PROCEDURE, null);
        ColumnInfo[] schemas = getCatalogSchemas(procedureCatalog, procedureSchema);
        for (ColumnInfo schema : schemas)
        {
            String catalog = schema.getCatalog();
            String schemaName = schema.getSchema();

            for (int i = 0; i < entries.size(); i++)
            {
                ConfigEntry entry = entries.get(i);
                String baseCatalog = entry.get("BaseCatalogName");
                // Empty base names inherit the current catalog and schema, so one script procedure
                // is repeated for each listed pair.
                if (JsonUtil.isNullOrEmpty(baseCatalog)) baseCatalog = catalog;
                String baseSchema = entry.get("BaseSchemaName");
                if (JsonUtil.isNullOrEmpty(baseSchema)) baseSchema = schemaName;
                String tableName = entry.get("TableName");
                String description = entry.get("Description");
                // IsHidden is read first, then other:IsHidden; missing or unparseable values count
                // as not hidden.
                String isHidden = JsonUtil.valueOrDefault(entry.get("IsHidden"), entry.get("other:IsHidden"));
                boolean isHiddenValue = JsonUtil.toBoolean(isHidden, false);

                Hashtable other = new Hashtable();
                String properties = entry.get("Properties");
                other.put("Properties", properties);

                // The procedure name is not used to filter script procedures; it is passed only to
                // the delegate.
                boolean bCatalogMatch =
                    procedureCatalog == null ||
                        baseCatalog == null ||
                        procedureCatalog.equalsIgnoreCase(baseCatalog);

                boolean bSchemaMatch =
                    procedureSchema == null ||
                        baseSchema == null ||
                        procedureSchema.equalsIgnoreCase(baseSchema);

                if (bCatalogMatch && bSchemaMatch)
                {
                    String procType = "PROCEDURE";
                    
                    PrimaryKeyInfo metadata = new PrimaryKeyInfo(
                        baseCatalog, baseSchema, tableName, procType,
                        isHiddenValue, description, other);
                    procedures.add(metadata);
                }
            }
        }

        // Append the procedures found by the delegated low-level reader.
        if (delegate != null)
        {
            PrimaryKeyInfo[] procInfos = delegate.getProcedures(
                procedureCatalog, procedureSchema, procedureName);
            if (procInfos != null)
            {
                for (PrimaryKeyInfo procInfo : procInfos)
                {
                    procedures.add(procInfo);
                }
            }
        }

        PrimaryKeyInfo[] arrayProcedures =
            new PrimaryKeyInfo[procedures.size()];
        procedures.toArray(arrayProcedures);

        return arrayProcedures;
    }

    /**
     * Defines a method to get the parameters of the specified stored
     * procedure.
     *
     * @param procedureCatalog The name of the catalog.
     * @param procedureSchema The name of the schema.
     * @param procedureName The name of the stored procedure whose parameters
     * are to be returned.
     *
     * @return The parameters of the stored procedure.
     */
    @Override
    public ProcedureParameterMetadata[] getProcedureParameters(
        String procedureCatalog,
        String procedureSchema,
        String procedureName) throws Exception
    {
        List<ConfigEntry> procs =
            listTableInfo(SchemaType.ST_STORED_PROCEDURE, null);
        List<String> procNames = new ArrayList<String>();
        for (ConfigEntry proc : procs)
        {
            String tableName = proc.get("TableName");
            if (!JsonUtil.isNullOrEmpty(tableName))
            {
                procNames.add(tableName.toUpperCase());
            }
        }

        List<ConfigEntry> entries = null;
        try
        {
            // Procedure names are compared in upper case, so the lookup ignores case. A null
            // procedureName throws here, before the try block.
            if (procNames.contains(procedureName.toUpperCase()))
            {
                entries = (List<ConfigEntry>)getScriptInfo(procedureName, false);
            }
            else
            {
                entries =
                    (List<ConfigEntry>)getServiceInfo(procedureName);
            }
        }
        catch (Exception e)
        {
            entries = new ArrayList<ConfigEntry>();
        }

        List<ProcedureParameterMetadata> procedures =
            new ArrayList<ProcedureParameterMetadata>();

        int ordinal = 0;
        String summary = procedureName;
        for (ConfigEntry entry : entries)
        {
            // The summary entry carries the procedure title.
            String infoType = entry.get("info:type");
            // The summary entry only supplies the title used as the procedure name; it is not a
            // parameter.
            if (infoType != null && infoType.equalsIgnoreCase("summary"))
            {
                summary = entry.get("info:title");
                continue;
            }

            // Get the column name. Remove any trailing # if it exists.
            String name = entry.get("info:name");
            String datatype = entry.get("info:datatype");
            String description = entry.get("info:description");
            String key = entry.get("info:required");
            boolean required = JsonUtil.toBoolean(key, false);
            // Every non-summary entry needs an info:name, since it is read without a null check. A
            // "*" name is a wildcard and is skipped.
            if (name.equals("*"))
            {
                continue;
            }
            else if (name.endsWith("#"))
            {
                name = name.substring(0, name.length() - 1);
            }

            // Get the column size of the parameter. If no size is defined then
            // use a default width.
            String columnsize = entry.get("info:columnsize");
            if (columnsize == null || columnsize.length() <= 0)
            {
                // A parameter with no size gets a default width of 2000.
                columnsize = "2000";
            }

            // Get the type. If the type is 'INPUT' then it is an input
            // parameter, otherwise, it is an output.
            String type = infoType == null ? null : infoType.toUpperCase();
            // The type is taken from info:type, so only entries typed "input" become IN; every
            // other type, null included, becomes OUT.
            type = "input".equalsIgnoreCase(type) ? "IN" : "OUT";

            // Get the remaining properties of the parameter.
            Hashtable others = new Hashtable();
            String[] keys = entry.getKeys("other:*");
            for (int i = 0; i < keys.length; i++)
            {
                others.put(keys[i], entry.get(keys[i]));
            }

            // Fall back to the handler's catalog and schema.
            if (JsonUtil.isNullOrEmpty(procedureCatalog) || !ConfigRegistry.current.getBoolean(
                ConfigKey.SupportsMultipleCatalogs, false))
            {
                procedureCatalog = handler.getCatalog();
            }
            if (JsonUtil.isNullOrEmpty(procedureSchema) || !ConfigRegistry.current.getBoolean(
                ConfigKey.SupportsMultipleSchemas, false))
            {
                procedureSchema = handler.getSchema();
            }

            ProcedureParameterMetadata procMeta = ScriptSupport.createParameter(
                procedureCatalog, procedureSchema, summary, name, type, required,
                datatype, columnsize, null, description, ordinal++, others);
            procedures.add(procMeta);
        }

        ProcedureParameterMetadata[] procInputFields = null;
        // Script parameters take precedence; the delegate is asked only when the script gave none.
        if (procedures.size() > 0)
        {
            procInputFields = new ProcedureParameterMetadata[procedures.size()];
            procedures.toArray(procInputFields);
            return procInputFields;
        }

        if (delegate != null)
        {
            procInputFields = delegate.getProcedureParameters(
                procedureCatalog, procedureSchema, procedureName);
            return procInputFields;
        }

        return new ProcedureParameterMetadata[0];
    }

    /**
     * Defines a method that opens a row set for the given query, either by
     * running the matching script or by deferring to the delegated reader.
     *
     * @param dynamicQuery The query to run. May not be <b>null</b>.
     * @param stmtParamList A parameter list that provides external
     * parameter values. May not be <b>null</b>.
     * @param resultMode The operation mode for this method call.
     *
     * @return A reference to a ResultSetWrapper instance, or <b>null</b> if no
     * script matches and there is no delegated reader.
     *
     * @throws java.lang.Exception
     */
    @Override
    public ResultSetWrapper execute(RowQuery dynamicQuery,
       QueryParams stmtParamList, int resultMode) throws Exception
    {
        // Get the table details
        QueryTarget target = new QueryTarget(dynamicQuery);

        // Check to make sure the view is not readonly and throw exception if true
        checkNotReadOnlyView(target);

        // Convert the date-time parameters
        if (!ScriptSupport.isRawMode(resultMode))
        {
            String formatString = ConfigRegistry.current.getString(
                ConfigKey.SourceDatetimeStringFormat,
                "yyyy-MM-dd'T'HH:mm:ss.fffzzz");
            ScriptSupport.convertDateTimes(target, stmtParamList, formatString);
        }

        // Check the type of the query.
        int queryType = target.getQueryType();

        // Figure out the script to use
        String script = getScriptName(target, queryType);
        if (ScriptSupport.needsNormalizing(script))
        {
            script = ScriptSupport.normalizeScriptName(script);
        }

        // Figure out if we should be calling the schema file or RSB script.
        boolean rsdScript =
            (queryType == 1 && !target.isProcedureCall().booleanValue());
        String rsbFile =
            script + "." + (rsdScript ? "rsd" : "rsb");
        String filePath = JsonUtil.combinePath(handler.getScriptLocation(), rsbFile);
        boolean exists = JsonUtil.pathExists(filePath);

        // Check to see if the file exists in the script folder or among the
        // embedded scripts.
        boolean directExists = (exists || jsonScripts().hasScript(rsbFile));
        if (directExists)
        {
            boolean callMethod = true;

            // Check here to see if the methods are declared in the RSD file
            if (rsdScript && exists)
            {
                try
                {
                    ConfigEntry methods = readScriptInfo(filePath);
                    if (methods != null)
                    {
                        // A schema file with no methods declared is not run; instead its set:
                        // values are applied to the query.
                        callMethod = !JsonUtil.isNullOrEmpty(methods.get("rsb:methods"));
                    }

                    if (!callMethod)
                    {
                        // Pass the settings of the RSD file to the query
                        Hashtable settings = new Hashtable();
                        for (String key : methods.getKeys("set:*"))
                        {
                            String name = key;
                            int index = key.indexOf(":");
                            // The prefix up to the first colon is removed, so "set:limit" is
                            // stored as "limit".
                            if (index != -1)
                            {
                                name = key.substring(index + 1);
                            }
                            String[] vals = null;
                            int iCount = methods.count(key);
                            Object value;
                            // A key with several values is passed as a String array; a single
                            // value is passed as a string.
                            if (iCount > 1)
                            {
                                vals = new String[iCount];
                                for (int i = 0; i < iCount; i++)
                                {
                                    vals[i] = methods.getAt(key, i);
                                }
                                value = vals;
                            }
                            else
                            {
                                value = methods.get(key);
                            }
                            settings.put(name, value);
                        }
                        target.applySettings(settings);
                    }
                }
                catch (Exception error)
                {
                }
            }

            // Run the script
            if (callMethod)
            {
                Hashtable settings;
                // A preview that is not at design time runs the script with empty settings rather
                // than ones built from the query.
                if (handler.isPreview() && !ScriptSupport.isDesignTime(
                    dynamicQuery, handler))
                {
                    settings = new Hashtable();
                }
                else
                {
                    HashtableBuilder builder = new HashtableBuilder(handler);
                    settings = builder.build(
                        target, queryType, stmtParamList);
                }
                return super.openScriptRowSet(
                    dynamicQuery, stmtParamList,
                    resultMode, filePath, settings);
            }
        }

        // Find the appropriate data reader
        if (delegate != null)
        {
            return delegate.execute(
                dynamicQuery, stmtParamList, resultMode);
        }

        // Null is returned when no script matches and there is no delegate.
        return null;
    }

    /**
     * Defines a method that flushes uncommitted buffered data to the data
     * source.
     */
    @Override
    public void flush() throws Exception
    {
        // Defer request to the delegated low-level reader.
        if (delegate != null)
        {
            delegate.flush();
        }
    }

    /**
     * Reset this connection to its initial state.
     */
    @Override
    public void reset() throws Exception
    {
        // Reset this connection to its initial state
        // via the delegated low-level reader.
        if (delegate != null)
        {
            delegate.reset();
        }
    }

    /**
     * Defines a method to cancel the active connection.
     */
    @Override
    public void cancel() throws Exception
    {
        // Defer request to the delegated low-level reader.
        if (delegate != null)
        {
            delegate.cancel();
        }
    }

    // END PUBLIC METHODS
    //--------------------------------------------------------------------------

    //--------------------------------------------------------------------------
    // BEGIN PRIVATE METHODS

    // Check if the view is readonly and throws an exception if it is
    private void checkNotReadOnlyView(QueryTarget target) throws Exception
    {
        // The read-only check runs only for updates, inserts, deletes or upserts; plain reads are
        // never blocked.
        if (target.getUpdateValues() != null || target.getInsertValues() != null || target.getDeleteCriteria() != null || target.getUpsertValues() != null)
        {
            String methods = "";
            try
            {

                // Parse the script name
                String fileName = target.getTable().getName();
                String schemaFile = fileName + "." + "rsd";
                String filePath = JsonUtil.combinePath(handler.getScriptLocation(), schemaFile);
                if (JsonUtil.pathExists(filePath) || jsonScripts().hasScript(schemaFile))
                {
                    ConfigEntry info = (ConfigEntry)getScriptInfo(schemaFile, true).get(0);
                    methods = info.get("info:methods");
                }
            }
            catch (Exception e)
            {

            }

            // Writes are refused only when the methods are exactly "get", ignoring case; any list
            // with more methods allows them.
            if (methods != null && methods.length() > 0 && "get".equals(methods.toLowerCase()))
            {
                throw ExceptionFactory.create("ExecutionException", "Views cannot be updated.", new Object[] {});
            }
        }
    }

    // Adds columns to the columns list
    private void addColumns(String procedureName, List<ConfigEntry> entries, List<TableInfo> columns)
            throws ConnectionException
    {
        // Get all the columns based on the calls to info.
        int ordinal = 0;
        boolean onlyNormalized = handler.getBoolean("Normalizeschema", false);
        for (int i = 0; i < entries.size(); i++)
        {
            String islist = "false";

            ConfigEntry entry = entries.get(i);
            boolean isPseudoValue = false;

            // The info:type value is upper-cased without a null check, so every entry here must
            // carry a type. Only OUTPUT, DATA and INPUT entries become columns.
            String infoType = entry.get("info:type").toUpperCase();
            if (infoType.equals("SUMMARY"))
            {
                continue;
            }
            if (infoType.equals("OUTPUT"))
            {
                // Allowed case
            }
            else if (infoType.equals("DATA"))
            {
                // Allowed case
            }
            else if (infoType.equals("INPUT"))
            {
                // INPUT entries are still listed as columns but are marked IsPseudoColumn.
                isPseudoValue = true;
            }
            else
            {
                continue;
            }

            // Get the column name. Remove any trailing # if it exists.
            String name = entry.get("info:name");
            // The rows@next entry is a paging marker and never becomes a column.
            if (name.equalsIgnoreCase("rows@next"))
            {
                continue;
            }
            else if (name.endsWith("#"))
            {
                name = name.substring(0, name.length() - 1);
                islist = "true";
            }

            String datatype = entry.get("info:datatype");
            if (datatype == null || datatype.equals(""))
            {
                datatype = "string";
            }
            String ntype = toNativeType(datatype);
            boolean isKey = JsonUtil.toBoolean(entry.get(
                "info:iskey"), false);
            boolean isReadonly = JsonUtil.toBoolean(entry.get(
                "info:isreadonly"), false);
            // Nullability defaults to the opposite of iskey, so key columns are not nullable
            // unless the script says otherwise.
            boolean isNullable = JsonUtil.toBoolean(entry.get(
                "info:isnullable"), !isKey);

            String description = entry.get("info:description");
            if (description == null || description.length() <= 0)
            {
                description = name;
            }

            int type = NameUtil.getSqlType(ntype);

            // Get the column size, scale and radix.
            int[] dims = handler.getColumnDimensions(
                type, entry.get("info:columnsize"), entry.get(
                "info:scale"), isKey);
            int fieldLength = dims[0];
            int fieldScale = dims[1];
            int radix = dims[2];

            if (onlyNormalized)
            {
                // Only return the column if it is normalized
                String normalize = entry.get("info:normalized");
                // With Normalizeschema on, a column is dropped only when info:normalized is
                // present and parses as false; a missing or unparseable value keeps it.
                if (JsonUtil.isNullOrEmpty(normalize) || JsonUtil.toBoolean(normalize, true))
                {
                    // Nothing to do here
                }
                else
                {
                    continue;
                }
            }

            if (handler.isUpperCaseNames())
            {
                name = name.toUpperCase();
            }

            // Collect the column properties
            String entryName = name;
            Hashtable others = new Hashtable();
            others.put("islist", islist);
            others.put("info:type", infoType);
            if (isPseudoValue)
            {
                others.put("IsPseudoColumn", "true");
            }

            String other = entry.get("info:other");
            if (other != null)
            {
                others.put("other", other);
            }

            String alias = entry.get("info:alias");
            if (alias != null)
            {
                others.put("alias", alias);
            }

            String required = entry.get("info:required");
            if (required != null)
            {
                others.put("required", required);
            }

            String[] keys = entry.getKeys("info:*");
            for (int k = 0; k < keys.length; k++)
            {
                String sValue;
                int count = entry.count(keys[k]);
                // A key with several values is joined with commas, for example values "a" and "b"
                // become "a,b"; a single value is stored unchanged.
                if (count > 1)
                {
                    // For multiple elements, set each element in a comma
                    // separate string.
                    StringBuilder sbValue = new StringBuilder();
                    for (int j = 0; j < count; j++)
                    {
                        if (sbValue.length() > 0)
                        {
                            sbValue.append(",");
                        }
                        sbValue.append(entry.getAt(keys[k], j));
                    }
                    sValue = sbValue.toString();
                }
                else
                {
                    sValue = entry.get(keys[k]);
                }
                others.put(keys[k], sValue);
            }

            keys = entry.getKeys("other:*");
            for (int k = 0; k < keys.length; k++)
            {
                others.put(keys[k], entry.get(keys[k]));
            }

            String references = entry.get("info:references");

            String catalog = handler.getCatalog();
            String _schema = handler.getSchema();

            int typeSize = ScriptSupport.getTypeSize(ntype);

            // A column counts as auto-increment only when it is both a key and read-only.
            boolean isAutoIncrement = (isKey && isReadonly);
            TableInfo columnInfo = new TableInfo(
                ordinal++, type,
                catalog, _schema, procedureName, procedureName,
                entryName, name, ntype, typeSize, fieldLength, fieldLength, fieldScale,
                null, isAutoIncrement, isReadonly, false,
                isNullable, false, isKey, false, description, references,
                others);
            columns.add(columnInfo);
        }
    }

    //
    // Finds the source, or call the System Schema file
    //
    private String resolveSource(String script, boolean rsd,
        Boolean[] methodNotFound) throws Exception
    {
        String schemaFile = script + "." + "rsd";
        String filePath = JsonUtil.combinePath(handler.getScriptLocation(), schemaFile);
        boolean rsdExists = (JsonUtil.pathExists(filePath) || jsonScripts().hasScript(schemaFile));
        // With no schema file for a read and with system data present, sys_data.rsd is used, and
        // the caller is told through methodNotFound[0].
        if (!rsdExists && rsd && ScriptSupport.hasSystemData(handler.getScriptLocation(), jsonScripts()))
        {
            methodNotFound[0] = true;
            filePath = JsonUtil.combinePath(handler.getScriptLocation(), "sys_data.rsd");
        }
        else
        {
            methodNotFound[0] = false;
            filePath = getScriptPath(script, rsd);
        }

        return filePath;
    }

    //
    // Opens a script file and returns the new ScriptLoader instance
    //
    private ScriptLoader openScript(String filePath)
        throws ConnectionException
    {
        ScriptLoader loader;
        if (ScriptLoader.isJarPath(filePath))
        {
            // Load the script content from the embedded resource
            String tableName = ScriptLoader.getJarEntryName(filePath);
            // Embedded scripts are loaded from resource content, with fromFile set to false,
            // instead of from a path.
            loader = new ScriptLoader(null);
            loader.fromFile = false;
            loader.loadContent(
                null, tableName, ScriptLoader.readResource(tableName),
                null, null);
        }
        else
        {
            loader = new ScriptLoader(filePath);
            loader.load();
        }

        return loader;
    }

    // Parses the script information and returns the file metadata
    private ConfigEntry readScriptInfo(String filePath)
        throws ConnectionException
    {
        ConfigEntry fileInfo = new ConfigEntry();

        // Open the script reader and load up the structures
        ScriptLoader loader = openScript(filePath);

        // Get the set of methods that this script defines
        String properties;
        ScriptInfo scriptInfo = loader.parser.getInfo();
        if (scriptInfo != null)
        {
            fileInfo.setValue("rsb:methods", scriptInfo.methods);
            properties = scriptInfo.properties;
            fileInfo.setValue("rsb:properties", properties);
            fileInfo.setValue("rsb:description", scriptInfo.description);
            if (scriptInfo.others != null && scriptInfo.others.size() > 0)
            {
                Enumeration enumKey = scriptInfo.others.keys();
                while (enumKey.hasMoreElements())
                {
                    String key = (String)enumKey.nextElement();
                    fileInfo.setValue("other:" + key, (String)scriptInfo.others.get(key));
                }
            }
        }

        // Check if the script has any nodes
        if (loader.root != null)
        {
            // Find all the settings defined in the containers of this script
            for (int i = 0; i < loader.root.getChildren().size(); i++)
            {
                ScriptElement scriptNode = (ScriptElement)loader.root.getChildren().elementAt(i);
                if (scriptNode != null && scriptNode.keyword instanceof RsdContainer)
                {
                    // Look for set elements within the children of this container
                    for (int j = 0; j < scriptNode.getChildren().size(); j++)
                    {
                        ScriptElement attribute = (ScriptElement)scriptNode.getChildren().elementAt(j);
                        if (attribute != null && attribute.keyword instanceof RsdSetElement)
                        {
                            // Extract the attr and value attributes of this item
                            String attr = null;
                            String value = null;
                            for (Object attribContainer : attribute.attributes)
                            {
                                if (attribContainer instanceof Attribute)
                                {
                                    Attribute attrib =
                                        (Attribute)attribContainer;
                                    if (JsonUtil.equalsIgnoreCase("attr", attrib.getName()))
                                    {
                                        attr = attrib.getValue();
                                    }
                                    else if (JsonUtil.equalsIgnoreCase("value", attrib.getValue() == null ? attrib.getName() : attrib.getName()))
                                    {
                                        value = attrib.getValue();
                                    }
                                }
                            }

                            // Record the setting under a set: key.
                            if (!JsonUtil.isNullOrEmpty(attr) && value != null)
                            {
                                fileInfo.setValue(
                                    "set:" + attr, value);
                            }
                        }
                    }
                }
            }
        }
        return fileInfo;
    }

    // Lists the script files
    private List<ConfigEntry> listScriptFiles()
        throws Exception
    {
        // Get the script folder
        String scriptFolder;
        String scriptFolderInternal;
        String rsbFolder = handler.getScriptFolder();
        scriptFolderInternal = "";
        // A configured script folder selects the script location; otherwise the plain location is
        // listed.
        if (!JsonUtil.isNullOrEmpty(rsbFolder))
        {
            scriptFolder = handler.resolvePath(handler.getScriptLocation());
        }
        else
        {
            scriptFolder = handler.resolvePath(handler.getLocation());
        }

        // List the script files
        List<ConfigEntry> scriptFiles = new ArrayList<ConfigEntry>();
        if (scriptFolder != null && !scriptFolder.equals(""))
        {
            List<String> scripts;
            boolean isJar = ScriptLoader.isJarPath(scriptFolder);
            if (isJar)
            {
                // List the files in the JAR.
                scripts = ScriptLoader.listJarEntries(scriptFolder);

                // Extract the list of files along with the metadata of the file.
                for (String filePath : scripts)
                {
                    String fileLower = filePath.toLowerCase();
                    // Only .rsb and .rsd files are listed; names that start with "sys_" are left
                    // out, in any case.
                    if ((fileLower.endsWith(".rsb") || fileLower.endsWith(".rsd")) && (!fileLower.startsWith("sys_")))
                    {
                        ConfigEntry fileInfo = new ConfigEntry();
                        fileInfo.setValue("rsb:fullpath", "jar://" + filePath);
                        fileInfo.setValue("rsb:filename", new File(filePath).getName());
                        scriptFiles.add(fileInfo);
                    }
                }
            }
            else
            {
                // List the script files
                File fileFolder = new File(scriptFolder);
                File[] files = fileFolder.listFiles();

                // Extract the list of files along with the metadata of the file.
                for (int idx = 0; files != null && idx < files.length; idx++)
                {
                    String fileLower = files[idx].getName().toLowerCase();
                    if ((fileLower.endsWith(".rsb") || fileLower.endsWith(".rsd")) && (!fileLower.startsWith("sys_")))
                    {
                        ConfigEntry fileInfo = new ConfigEntry();
                        fileInfo.setValue("rsb:fullpath", files[idx].getAbsolutePath());
                        fileInfo.setValue("rsb:filename", files[idx].getName());
                        scriptFiles.add(fileInfo);
                    }
                }
            }
           
            // Process each of the files and get the metadata from the script
            // headers.
            for (ConfigEntry fileInfo : scriptFiles)
            {
                // Each listed file is opened and parsed to read its header, so listing costs one
                // parse per script.
                ScriptInfo scriptInfo = openScript(
                    fileInfo.get("rsb:fullpath")).parser.getInfo();
                if (scriptInfo != null)
                {
                    fileInfo.setValue("rsb:methods", scriptInfo.methods);
                    String properties = scriptInfo.properties;
                    fileInfo.setValue("rsb:properties", properties);
                    fileInfo.setValue("rsb:description", scriptInfo.description);
                    if (scriptInfo.others != null &&
                        scriptInfo.others.size() > 0)
                    {
                        Enumeration enumKey = scriptInfo.others.keys();
                        while (enumKey.hasMoreElements())
                        {
                            String key = (String)enumKey.nextElement();
                            fileInfo.setValue("other:" + key, (String)scriptInfo.others.get(key));
                        }
                    }
                }
            }
        }

        return scriptFiles;
    }

    // Removes the extension from a filename
    private String stripExtension(
        String filename)
    {
        int idx = filename.lastIndexOf('.');
        // The test idx > 0 leaves names that start with a dot, such as ".rsd", unchanged.
        if (idx > 0)
        {
            return filename.substring(0, idx);
        }

        return filename;
    }

    // Get all the table schemas specified by the table catalog, table schema,
    // and table name parameters.
    private ProcedureInfo[] getTablesOfType(
        String tableCatalog,
        String tableSchema,
        String tableName,
        SchemaType schemaFilter) throws Exception
    {
        List<ProcedureInfo> tables = new ArrayList<ProcedureInfo>();

        // Get the catalogs and schemas to list the tables under
        ColumnInfo[] schemas = getCatalogSchemas(tableCatalog, tableSchema);
        Hashtable tableLookup = new Hashtable();

        // Get all table schema names.
        List<ConfigEntry> entries;
        // For tables, views are entered into the lookup first, so a delegate table that shares a
        // key with a script view is not listed as a table.
        if (schemaFilter == SchemaType.ST_TABLE)
        {
            // Fill tableLookup with View Information 
            entries = listTableInfo(SchemaType.ST_VIEW, null);
            for (ColumnInfo schema : schemas)
            {
                String catalog = schema.getCatalog();
                String schemaName = schema.getSchema();

                for (int i = 0; i < entries.size(); i++)
                {
                    ConfigEntry entry = entries.get(i);
                    String baseCatalog = entry.get("BaseCatalogName");
                    // Entries without a base catalog or schema inherit the one being iterated, so
                    // a single script entry appears once per catalog and schema pair.
                    if (JsonUtil.isNullOrEmpty(baseCatalog)) baseCatalog = catalog;
                    String baseSchema = entry.get("BaseSchemaName");
                    if (JsonUtil.isNullOrEmpty(baseSchema)) baseSchema = schemaName;
                    String tableNm = entry.get("TableName");
                    ProcedureInfo metadata = new ProcedureInfo(
                        baseCatalog, baseSchema, tableNm, null, null,
                        null, false, null);
                    tableLookup.put(tableKey(metadata), metadata);
                }
            }
        }

        // Fill tables with table or View Information 
        entries = listTableInfo(schemaFilter, null);
        for (ColumnInfo schema : schemas)
        {
            String catalog = schema.getCatalog();
            String schemaName = schema.getSchema();

            for (int i = 0; i < entries.size(); i++)
            {
                ConfigEntry entry = entries.get(i);
                String baseCatalog = entry.get("BaseCatalogName");
                if (JsonUtil.isNullOrEmpty(baseCatalog)) baseCatalog = catalog;
                String baseSchema = entry.get("BaseSchemaName");
                if (JsonUtil.isNullOrEmpty(baseSchema)) baseSchema = schemaName;
                String tableNm = entry.get("TableName");
                String properties = entry.get("Properties");
                String description = entry.get("Description");
                String[] keys = entry.getKeys("other:*");
                Hashtable others = new Hashtable();
                for (String strKey : keys)
                {
                    others.put(strKey, entry.get(strKey));
                }

                boolean isHidden = JsonUtil.toBoolean(entry.get("IsHidden"), false);

                // A null filter or a null base value matches anything; the filter is compared
                // without regard to case.
                boolean bCatalogMatch =
                    tableCatalog == null ||
                        baseCatalog == null ||
                        tableCatalog.equalsIgnoreCase(
                            baseCatalog);

                boolean bSchemaMatch =
                    tableSchema == null ||
                        baseSchema == null ||
                        tableSchema.equalsIgnoreCase(
                            baseSchema);

                if (bCatalogMatch && bSchemaMatch)
                {
                    String tableType = null;
                    if (schemaFilter == SchemaType.ST_TABLE)
                    {
                        tableType = "TABLE";
                    }
                    else
                    {
                        tableType = "VIEW";
                    }
                    ProcedureInfo metadata = new ProcedureInfo(
                        baseCatalog, baseSchema, tableNm, tableType,
                        properties, description, isHidden, others);
                    tables.add(metadata);
                    // Script tables are always added to the result even when their key repeats;
                    // the lookup only filters delegate entries.
                    tableLookup.put(tableKey(metadata), metadata);
                }
            }
        }

        // Add the tables of the delegated low-level reader not found yet.
        if (delegate != null)
        {
            ProcedureInfo[] schemaTables = null;
            if (schemaFilter == SchemaType.ST_VIEW)
            {
                schemaTables = delegate.getViews(
                    tableCatalog, tableSchema, tableName);
            }
            else
            {
                schemaTables = delegate.getTables(
                    tableCatalog, tableSchema, tableName);
            }

            if (schemaTables != null)
            {
                for (ProcedureInfo tableInfo : schemaTables)
                {
                    // Delegate tables are added only when no script table or view already holds
                    // their key, so script definitions take precedence over the delegate.
                    if (!tableLookup.containsKey(
                        tableKey(tableInfo)))
                    {
                        tables.add(tableInfo);
                        tableLookup.put(
                            tableKey(tableInfo), tableInfo);
                    }
                }
            }
        }

        // Copy to an array and return the list of tables to the caller.
        ProcedureInfo[] arrayTables = new ProcedureInfo[tables.size()];
        tables.toArray(arrayTables);

        return arrayTables;
    }

    // Gets the common table metadata key.
    private static String tableKey(ProcedureInfo info)
    {
        // Keys are built as catalog.schema.name in lower case, skipping empty parts, so matching
        // against delegate tables is case-insensitive. For example catalog "Db", schema "Main" and
        // name "Users" give "db.main.users".
        StringBuilder metaKey = new StringBuilder();
        if (!JsonUtil.isNullOrEmpty(info.getCatalog()))
        {
            metaKey.append(info.getCatalog() + ".");
        }
        if (!JsonUtil.isNullOrEmpty(info.getSchema()))
        {
            metaKey.append(info.getSchema() + ".");
        }
        // InternalTableName wins over the display name, so two entries with the same internal name
        // collide even if their shown names differ.
        String internalName = info.getAttribute("InternalTableName");
        if (internalName == null)
        {
            internalName = info.getName();
        }
        metaKey.append(internalName);

        return metaKey.toString().toLowerCase();
    }

    // Returns the file extension
    private static String getExtension(
        String file)
    {
        // Return null if the filepath is not defined
        if (file == null)
        {
            return null;
        }

        // Find the last instance of '.' in the path, and return if it was not
        // found.
        int idx = file.lastIndexOf('.');
        // A name with no dot gives an empty extension rather than null; only a null name gives
        // null.
        if (idx == -1)
        {
            return "";
        }

        // Got the index of the period, return everything from the period on.
        return file.substring(idx, file.length());
    }

    // Returns the file extension in lower case
    private static String getLowerExtension(
        String file)
    {
        Object ext = null;

        ext = getExtension((String)file);
        if (ext != null)
        {
            ext = ((String)ext).toLowerCase();
        }
        else
        {
            ext = (String)ext;
        }

        return (String)ext;
    }

    // Returns true if this is an RSD file.
    private static Boolean isRsdFile(
        String filePath)
    {
        // A null path throws here, because the null extension is then compared.
        return getLowerExtension((String)filePath).equals(
            ".rsd");
    }

    // Convert method string to the SchemaType
    private static SchemaType methodsToType(String methods)
        throws JsonException
    {
        // A null or empty method list maps to a view here.
        if (methods == null || methods.length() == 0)
        {
            return SchemaType.ST_VIEW;
        }

        if (!methods.contains(","))
        {
            if (methods.equalsIgnoreCase("GET"))
            {
                return SchemaType.ST_VIEW;
            }
            else
            {
                throw ExceptionFactory.create("ConnectionException",
                    "Invalid method {0} found in the script.", new Object[] {
                        methods });
            }
        }
        else
        {
            boolean bGet = false;
            boolean bGetDeleted = false;
            boolean bPost = false;
            boolean bMerge = false;
            boolean bDelete = false;
            // Splitting on both comma and space means "GET, POST" and "GET,POST" yield the same
            // methods; unknown tokens are ignored rather than rejected.
            String[] method = JsonUtil.split(
                methods.replace(" ", ","), true, ",");
            for (String curr : method)
            {
                if (curr.equalsIgnoreCase("GET"))
                {
                    bGet = true;
                }
                else if (curr.equalsIgnoreCase("GETDELETED"))
                {
                    bGetDeleted = true;
                }
                else if (curr.equalsIgnoreCase("POST"))
                {
                    bPost = true;
                }
                else if (curr.equalsIgnoreCase("MERGE"))
                {
                    bMerge = true;
                }
                else if (curr.equalsIgnoreCase("DELETE"))
                {
                    bDelete = true;
                }
            }

            // Any method list without GET is rejected, even if it names write methods, so every
            // table or view must be readable.
            if (!bGet)
            {
                throw ExceptionFactory.create("ConnectionException",
                    "Invalid method {0} found in the script.", new Object[] {
                        methods });
            }
            else
            {
                // A script with GET plus any of POST, MERGE or DELETE is a table; GET alone or
                // with GETDELETED is a view. For example "GET,POST" gives a table and
                // "GET,GETDELETED" gives a view.
                return (bPost || bMerge || bDelete) ? SchemaType.ST_TABLE
                    : SchemaType.ST_VIEW;
            }
        }
    }
    
    // Gets the list of catalogs and schemas to list the scripts under
    private ColumnInfo[] getCatalogSchemas(
        String tableCatalog, String tableSchema)
        throws Exception
    {
        // Establish a list to read the catalog and schemas into
        List<ColumnInfo> schemaList = new ArrayList<ColumnInfo>();
        String providerCatalog = handler.getCatalog();
        String providerSchema = handler.getSchema();

        if (ConfigRegistry.current.isEnabled(
            ConfigKey.SupportsMultipleCatalogs) &&
            ConfigRegistry.current.isEnabled(
            ConfigKey.SupportsMultipleSchemas))
        {
            // Collect the schemas of each matching catalog.
            String[] catalogs = handler.getCatalogs();
            // With no catalog list, one pass runs with a null catalog, so the handler is asked for
            // schemas with null.
            int catalogCount = (catalogs == null ? 1 : catalogs.length);
            for (int idx = 0; idx < catalogCount; idx++)
            {
                String catalog = null;
                if (catalogs != null)
                {
                    catalog = catalogs[idx];
                    if (tableCatalog != null)
                    {
                        if (!JsonUtil.equalsIgnoreCase(tableCatalog, catalog))
                        {
                            continue;
                        }
                    }
                }

                // Get all the schemas for this catalog.
                ColumnInfo[] arrayCatalogs =
                    handler.getSchemas(catalog);
                for (int j = 0; (arrayCatalogs != null) &&
                    (j < arrayCatalogs.length); j++)
                {
                    ColumnInfo currCatalogSchema = arrayCatalogs[j];
                    // Schemas returned without a catalog are given the one that was asked for.
                    if (currCatalogSchema.getCatalog() == null)
                    {
                        currCatalogSchema = ColumnInfo.withCatalog(
                            currCatalogSchema, catalog, currCatalogSchema.getSchema());
                    }

                    schemaList.add(currCatalogSchema);
                }
            }
        }
        else if (ConfigRegistry.current.isEnabled(
            ConfigKey.SupportsMultipleCatalogs))
        {
            // Pair each matching catalog with the provider schema.
            String[] catalogs = handler.getCatalogs();
            if (catalogs != null && catalogs.length > 0)
            {
                for (String cat : catalogs)
                {
                    if (tableCatalog == null || JsonUtil.equalsIgnoreCase(tableCatalog, cat))
                    {
                        schemaList.add(new ColumnInfo(cat, providerSchema, null));
                    }
                }
            }
        }
        else if (ConfigRegistry.current.isEnabled(ConfigKey.SupportsMultipleSchemas))
        {
            // Get all the schemas for the provider catalog.
            String catalog = providerCatalog;
            ColumnInfo[] arrayCatalogs =
                handler.getSchemas(providerCatalog);
            for (int j = 0; (arrayCatalogs != null) &&
                (j < arrayCatalogs.length); j++)
            {
                ColumnInfo currCatalogSchema = arrayCatalogs[j];
                if (currCatalogSchema.getCatalog() == null)
                {
                    currCatalogSchema = ColumnInfo.withCatalog(
                        currCatalogSchema, catalog, currCatalogSchema.getSchema());
                }

                // Only add the schema if it matches.
                boolean shouldAdd = (tableSchema == null ||
                    JsonUtil.equalsIgnoreCase(tableSchema, currCatalogSchema.getSchema()));
                if (shouldAdd)
                {
                    schemaList.add(currCatalogSchema);
                }
            }
        }
        else
        {
            schemaList.add(
                new ColumnInfo(providerCatalog, providerSchema, null));
        }

        // Copy the elements in the list to an array of CatalogSchemas and return
        ColumnInfo[] schemas = new ColumnInfo[schemaList.size()];
        schemaList.toArray(schemas);

        return schemas;
    }
    
    // Gets the info items of the embedded scripts.
    private List<ConfigEntry> getEmbeddedInfo(String schemaName)
        throws Exception
    {
        Hashtable others = new Hashtable();
        JsonScriptTable jsonScripts = jsonScripts();

        // Query each embedded script to get the values from the info call.
        String[] selectedFiles;
        List<ConfigEntry> infos = new ArrayList<ConfigEntry>();
        selectedFiles = jsonScripts.getScriptNames();

        others.put("@info", "1");
        boolean find = !JsonUtil.isNullOrEmpty(schemaName);
        for (String selectedFile : selectedFiles)
        {
            String file = stripExtension(selectedFile);
            // Names are compared without their extension and ignoring case, against the requested
            // schema name.
            if (!find || file.toLowerCase().equals(schemaName.toLowerCase()))
            {
                List<ConfigEntry> chunkInfo = (List<ConfigEntry>)callScript(
                    null, null, 0, selectedFile,
                    others, 1,
                    CallType.CALL_INFO);
                // An embedded script whose info call returns nothing is an error, not a skip.
                if (chunkInfo.size() > 0)
                {
                    // Extract the summary information and add it to the list of
                    // information returned.
                    ConfigEntry entry = (ConfigEntry)chunkInfo.get(0);
                    String defaultName = entry.get(
                        "info:name").replace(" ", "");
                    // The extension test ignores case: a name ending in ".rsd" in any case counts
                    // as a schema file, and anything else is tagged ".RSB".
                    if (selectedFile.toUpperCase().endsWith(".RSD"))
                    {
                        defaultName += ".RSD";
                    }
                    else
                    {
                        defaultName += ".RSB";
                    }
                    entry.setValue("embeddedname", defaultName);
                    infos.add(entry);
                }
                else
                {
                    throw ExceptionFactory.create("ConnectionException",
                        "Unable to get the info item.", new Object[] { });
                }

                // Break when we find the only file being requested.
                if (find)
                {
                    break;
                }
            }
        }

        return infos;
    }

    // Lists all the table's information that have a matching schemas or list
    // all the information depending on the find name parameter.
    private List<ConfigEntry> listTableInfo(
        SchemaType schemaType, String findName)
        throws Exception
    {
        boolean isTable = schemaType != SchemaType.ST_STORED_PROCEDURE;

        // Define a list to fill with all the information.
        List<String> names = new ArrayList<String>();
        List<ConfigEntry> entries = new ArrayList<ConfigEntry>();

        // List script files from the local folders
        List<ConfigEntry> scriptFiles = new ArrayList<ConfigEntry>();
        if (!JsonUtil.isNullOrEmpty(handler.getLocation()))
        {
            scriptFiles = listScriptFiles();
        }

        // Fill out the table information
        boolean found = false;
        boolean bFind = !JsonUtil.isNullOrEmpty(findName);
        for (int i = 0; i < scriptFiles.size(); i++)
        {
            boolean isRsd;
            ConfigEntry fileInfo = (ConfigEntry)scriptFiles.get(i);

            String tableName = stripExtension(fileInfo.get("rsb:filename"));
            if (bFind)
            {
                // When a name is given, files that do not match are skipped. The first match ends
                // the loop even if it yields no entry for this type.
                if (!tableName.toLowerCase().equals(findName.toLowerCase()))
                {
                    continue;
                }
            }
            if (tableName != null && handler.isUpperCaseNames())
            {
                tableName = tableName.toUpperCase();
            }

            isRsd = isRsdFile(fileInfo.get("rsb:filename"));
            if (isTable && isRsd)
            {
                SchemaType tmpType =
                    methodsToType(fileInfo.get("rsb:methods"));
                ConfigEntry entry = new ConfigEntry();

                // Schema files are listed only when their methods map to the requested table or
                // view type. methodsToType throws on an invalid method list, which aborts the
                // whole listing.
                if ((schemaType == tmpType))
                {
                    names.add(tableName.toUpperCase());
                    entry.setValue("TableName", tableName);
                    entry.setValue("Properties", fileInfo.get("rsb:properties"));
                    entry.setValue("Description", fileInfo.get("rsb:description"));
                    String[] keys = fileInfo.getKeys("other:*");
                    for (String strKey : keys)
                    {
                        entry.setValue(strKey, fileInfo.get(strKey));
                    }
                    entries.add(entry);
                }
            }
            else if (!isTable && !isRsd)
            {
                ConfigEntry entry = new ConfigEntry();
                names.add(tableName.toUpperCase());
                entry.setValue("TableName", tableName);
                entry.setValue("Properties", fileInfo.get("rsb:properties"));
                entry.setValue("Description", fileInfo.get("rsb:description"));
                String[] keys = fileInfo.getKeys("other:*");
                for (String strKey : keys)
                {
                    entry.setValue(strKey, fileInfo.get(strKey));
                }
                entries.add(entry);
            }

            // If a find value has been specified, only return a single record.
            if (bFind)
            {
                found = true;
                break; // found so break from loop
            }
        }

        // Exit if the requested file was found or embedded schemas are excluded.
        if (found || handler.getBoolean("ExcludeEmbeddedSchemas", false))
        {
            return entries;
        }

        // Add any embedded schemas.
        List<ConfigEntry> embeddedInfos = getEmbeddedInfo(findName);
        for (int j = 0; j < embeddedInfos.size(); j++)
        {
            ConfigEntry fileInfo = (ConfigEntry)embeddedInfos.get(j);

            String embeddedName = fileInfo.get("embeddedname");
            String tableName = stripExtension(embeddedName);
            if (tableName != null && handler.isUpperCaseNames())
            {
                tableName = tableName.toUpperCase();
            }
            // Embedded scripts are skipped when a local file has already given the same name,
            // compared in upper case, or when the name is a system name.
            if (!names.contains(stripExtension(embeddedName
                .toUpperCase()))
                && !ScriptSupport.isSystemName(tableName))
            {
                if (isTable && embeddedName.endsWith(".RSD"))
                {
                    ConfigEntry entry = new ConfigEntry();
                    SchemaType tmpType = methodsToType(embeddedInfos.get(j)
                        .get("info:methods"));
                    if (schemaType == tmpType)
                    {
                        names
                            .add(stripExtension(embeddedName).toUpperCase());
                        entry.setValue("TableName", tableName);
                        entry.setValue("Properties", fileInfo.get("info:properties"));
                        String[] keys = fileInfo.getKeys("other:*");
                        for (String strKey : keys)
                        {
                            entry.setValue(strKey, fileInfo.get(strKey));
                        }
                        entries.add(entry);
                    }
                }
                else if (!isTable && !embeddedName.endsWith(".RSD"))
                {
                    ConfigEntry entry = new ConfigEntry();
                    names.add(stripExtension(embeddedName).toUpperCase());
                    entry.setValue("TableName", tableName);
                    entry.setValue("Properties", fileInfo.get("info:properties"));
                    String[] keys = fileInfo.getKeys("other:*");
                    for (String strKey : keys)
                    {
                        entry.setValue(strKey, fileInfo.get(strKey));
                    }
                    entries.add(entry);
                }
            }
        }

        return entries;
    }

    // Returns the info results for all the scripts in the project.
    private List<List<ConfigEntry>> getSchemaInfos(
        int fileType)
        throws Exception
    {
        List<List<ConfigEntry>> infos = new ArrayList<List<ConfigEntry>>();

        // Scan all script files in the local folders
        if (!JsonUtil.isNullOrEmpty(handler.getLocation()))
        {
            List<ConfigEntry> scriptFiles = listScriptFiles();
            for (int i = 0; i < scriptFiles.size(); i++)
            {
                ConfigEntry fileInfo = (ConfigEntry)scriptFiles.get(i);

                String schemaName = fileInfo.get("rsb:filename");
                String extension = getLowerExtension(schemaName);
                // getLowerExtension returns an empty string when there is no dot, so files without
                // an extension fall through both branches.
                if (extension.equals(".rsb"))
                {
                    // Look for RSBs if specified and add the info from the RSB
                    // to a list of information.
                    if ((fileType & FLAG_RSB) != 0)
                    {
                        List<ConfigEntry> entry = (List<ConfigEntry>)getScriptInfo(schemaName, false);
                        infos.add(entry);
                    }
                }
                else if (extension.equals(".rsd"))
                {
                    // Look for schema files if specified and add the
                    // information about it to a list of information items.
                    if (((fileType & FLAG_RSD_TABLE) != 0 || (fileType
                        & FLAG_RSD_VIEW) != 0))
                    {
                        List<ConfigEntry> entry = (List<ConfigEntry>)getScriptInfo(schemaName, true);
                        infos.add(entry);
                    }
                }
            }
        }

        // Exit now if embedded schemas are excluded.
        if (handler.getBoolean("ExcludeEmbeddedSchemas", false))
        {
            return infos;
        }

        // Add any embedded schemas.
        JsonScriptTable jsonScripts = jsonScripts();
        String[] scriptFiles = jsonScripts.getScriptNames();
        for (String scriptFile : scriptFiles)
        {
            String extension = getLowerExtension(scriptFile);
            String schemaName = stripExtension(scriptFile);
            // RSBs need the RSB flag, RSDs one of the RSD flags; other files
            // are always queried.
            if (!ScriptSupport.isSystemName(schemaName)
                && (extension.equals(".rsb") ? (fileType & FLAG_RSB) != 0
                    : !extension.equals(".rsd") || (fileType & FLAG_RSD_TABLE) != 0
                        || (fileType & FLAG_RSD_VIEW) != 0))
            {
                List<ConfigEntry> serviceInfos =
                    (List<ConfigEntry>)callScript(null, null,
                        0, scriptFile, infoParameters(),
                        1, CallType.CALL_INFO);
                // Every matching embedded script adds one info list, even an empty one.
                infos.add(serviceInfos);
            }
        }

        return infos;
    }

    // END PRIVATE METHODS
    //--------------------------------------------------------------------------
}
