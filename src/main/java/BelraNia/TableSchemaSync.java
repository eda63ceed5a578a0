/*
 * Makes a cache table's schema match the columns of an incoming result set, then writes the rows
 * through one of several action classes. update is the entry point. When operation 1 is requested
 * it calls prepareSchema, which drops or backs up, creates, or alters the table and stores the
 * resulting columns in the shared CacheState. When stage exceeds 1 it calls executeCached, which
 * may truncate the table and then picks and runs a CacheAction. The state and any backup it holds
 * survive between calls only while keepState is set. Schema statements are built as command
 * objects, rendered to SQL and run on the connection, and any result set is closed at once.
 */
package BelraNia;

import java.util.ArrayList;
import java.util.List;

class TableSchemaSync implements CacheUpdater {
    /**
     * The action codes are compared as the literals 1 to 4 in executeCached, prepareSchema and
     * optimizeAction, not through these constants.
     */
    public static final int ACTION_MERGE = 1;
    public static final int ACTION_UPSERT = 2;
    public static final int ACTION_INSERT_ONLY = 3;
    public static final int ACTION_DIRECT = 4;
    protected CacheDatabase connection;
    protected ConnectionLog logger;
    /**
     * Holds the state of one run and is shared by update, prepareSchema, truncateTable and
     * executeCached. It is null between calls unless keepState preserved it.
     */
    protected CacheState state;
    /**
     * This action is used when syncOptions.actionOverride is 0. The two-argument constructor sets
     * it to 1.
     */
    private int defaultAction;

    /**
     * Records what the current run has done to the table: the backup taken before a drop or
     * truncate, the column list to write with, and whether the table was created or truncated.
     * optimizeAction reads both flags.
     */
    class CacheState {
        public TableBackup backup;
        public TableInfo[] columns;
        public boolean tableCreated;
        public boolean truncated;

        public CacheState() {
            this.backup = null;
            this.columns = null;
            this.tableCreated = false;
            this.truncated = false;
        }
    }

    /**
     * Holds the result of diffColumns: source columns with no cached match, cached columns left
     * unmatched, and matched pairs whose flags are nonzero.
     */
    class SchemaDiff {
        public TableInfo[] added;
        public TableInfo[] dropped;
        public ColumnDiff[] modified;

        SchemaDiff() {
        }
    }

    public TableSchemaSync(CacheDatabase con, ConnectionLog logger) {
        this(con, logger, 1);
    }

    public TableSchemaSync(CacheDatabase con, ConnectionLog logger, int mode) {
        this.connection = con;
        this.logger = logger;
        this.defaultAction = mode;
        this.state = null;
    }

    @Override
    public SyncResult update(ResultSetWrapper rs, TableName table, CacheOptions syncOptions) throws Exception {
        // The state is created lazily, so a state kept by an earlier call with keepState is reused
        // along with its backup and flags.
        if (this.state == null) {
            this.state = new CacheState();
        }
        SyncResult execResult = new SyncResult();
        // Without this operation, state.columns keeps the value from a kept state, or stays null
        // when the state is fresh.
        if (syncOptions.hasOperation(1)) {
            this.state.columns = prepareSchema(this.state, table, rs.getColumns(), syncOptions);
        }
        // At stage 1 or below no data is written, and an empty SyncResult is returned.
        if (syncOptions.stage > 1) {
            execResult = executeCached(rs, table, syncOptions);
        }
        // This cleanup runs only when executeCached returns normally. If it throws, update exits
        // here and the state stays in place.
        if (!syncOptions.keepState) {
            if (this.state.backup != null) {
                this.state.backup.discard(table);
                this.state.backup = null;
            }
            this.state = null;
        }
        return execResult;
    }

    protected SyncResult executeCached(ResultSetWrapper rs, TableName table, CacheOptions syncOptions) throws Exception {
        CacheAction action;
        int actionType = this.defaultAction;
        // Truncation happens only when the effective action is not 4 and cleanup option 1 is set.
        // It is skipped for a table created in this run, because a new table has no rows to
        // remove.
        if ((syncOptions.actionOverride == 0 ? actionType : syncOptions.actionOverride) != 4 && syncOptions.hasCleanupOption(1)) {
            if (!this.state.tableCreated) {
                truncateTable(this.state, table, syncOptions);
            }
        }
        try {
            // optimizeAction may replace the default action only when no override is given. A
            // nonzero actionOverride is always the code that reaches the switch.
            if (syncOptions.hasOperation(2) && syncOptions.actionOverride == 0) {
                actionType = optimizeAction(this.logger, table, this.state, actionType);
            }
            if (syncOptions.hasOperation(2)) {
                // Example: defaultAction 1 and override 0 on an existing keyless table gives 3, so
                // InsertOnlyAction runs, while override 2 always gives UpsertAction. Codes outside
                // 1 to 4 fall back to TempTableMerger.
                switch (syncOptions.actionOverride == 0 ? actionType : syncOptions.actionOverride) {
                    case 1:
                        action = new TempTableMerger(this.connection, this.logger);
                        break;
                    case 2:
                        action = new UpsertAction(this.connection, this.logger);
                        break;
                    case 3:
                        action = new InsertOnlyAction(this.connection, this.logger);
                        break;
                    case 4:
                        action = new DirectAction(this.connection, this.logger);
                        break;
                    default:
                        action = new TempTableMerger(this.connection, this.logger);
                        break;
                }
            } else if (syncOptions.hasOperation(4)) {
                action = new BulkAction(this.connection, this.logger);
            } else {
                action = new TempTableMerger(this.connection, this.logger);
            }
            action.setUpdater(this);
            return action.execute(rs, table, this.state.columns, syncOptions);
        } catch (Exception e) {
            // Any failure during action selection or execution first restores the backup taken in
            // this run, then rethrows the exception unchanged.
            if (this.state.backup != null) {
                this.state.backup.restore(table);
            }
            throw e;
        }
    }

    /**
     * Returns the columns the write should use. These are the table's columns as read after any
     * change, or the source columns when the table's columns cannot be read or come back empty.
     */
    protected TableInfo[] prepareSchema(CacheState state, TableName table, TableInfo[] scolumns, CacheOptions syncOptions) throws Exception {
        int mode = syncOptions.actionOverride == 0 ? this.defaultAction : syncOptions.actionOverride;
        // Action 4 forbids creating, dropping and altering the table, so in that mode the existing
        // columns are only read.
        boolean disableCreateTable = mode == 4;
        boolean disableDropTable = mode == 4;
        boolean disableChangeCol = mode == 4;
        TableInfo[] mcolumns;
        try {
            mcolumns = this.connection.getColumns(table.getCatalog(), table.getSchema(), table.getName());
        } catch (Exception er) {
            // A failure to read the columns is treated as a missing table, not as an error.
            mcolumns = null;
        }
        boolean existTable = (mcolumns == null || mcolumns.length <= 0) ? false : true;
        // Schema option 1 replaces an existing table. With backupMode 0 the table is dropped
        // outright, otherwise a DropTableBackup takes it so a later failure can restore it. Either
        // way the code then proceeds as though the table does not exist.
        if (!disableDropTable && existTable && syncOptions.hasSchemaOption(1)) {
            if (syncOptions.backupMode == 0) {
                CacheSchemaUtil.dropTable(this.connection, table);
                existTable = false;
            } else {
                if (this.state.backup == null) {
                    state.backup = new DropTableBackup(this.connection, this.logger);
                }
                log(4, "", "Backup the table '{0}'", new String[]{table.getDisplayName()});
                state.backup.backup(table);
                existTable = false;
            }
        }
        boolean recreated = false;
        // An existing table counts as changed only if applySchemaChanges reports a change. A
        // missing table is created from the source columns and marked as created, so truncation is
        // skipped and optimizeAction switches to insert-only.
        if (existTable) {
            if (!disableChangeCol && applySchemaChanges(table, scolumns, mcolumns, syncOptions)) {
                recreated = true;
            }
        } else if (!disableCreateTable) {
            table = createTable(table, scolumns);
            recreated = true;
            state.tableCreated = true;
        }
        if (recreated) {
            // The columns are reread after a change, so the returned list shows the table as it
            // now stands, including added or renamed columns.
            mcolumns = this.connection.getColumns(table.getCatalog(), table.getSchema(), table.getName());
        }
        return (mcolumns == null || mcolumns.length == 0) ? scolumns : mcolumns;
    }

    /**
     * With a nonzero backupMode the table is backed up first, reusing a backup already held in
     * state. truncated is set only after the truncate succeeds, and a truncated table makes
     * optimizeAction turn actions 1 and 2 into 3.
     */
    protected void truncateTable(CacheState state, TableName table, CacheOptions syncOptions) throws Exception {
        if (syncOptions.backupMode != 0) {
            if (state.backup == null) {
                state.backup = new TruncateTableBackup(this.connection, this.logger);
            }
            log(4, "", "Backup the table '{0}'", new String[]{table.getDisplayName()});
            state.backup.backup(table);
            log(4, "", "Truncate the table '{0}'.", new String[]{table.getDisplayName()});
        }
        try {
            CacheSchemaUtil.truncateTable(this.connection, table);
            state.truncated = true;
        } catch (Exception ex) {
            log(4, "", "Unable to truncate the table '{0}'.", new String[]{table.getDisplayName()});
            throw ex;
        }
    }

    /**
     * Builds a SQLite-dialect CREATE TABLE from the columns. Each column's name falls back to
     * getName when getColumnName is null, key columns become non-null primary-key columns, and
     * auto-increment columns get the AutoIncrement extra. The given table name is returned
     * unchanged.
     */
    protected TableName createTable(TableName table, TableInfo[] columns) throws Exception {
        if (table != null && columns != null && columns.length >= 1) {
            ColumnList2<ColumnDefinition> columnList = new ColumnList2<ColumnDefinition>();
            for (int index = 0; index < columns.length; index++) {
                TableInfo column = columns[index];
                ColumnDefinition csColumn = new ColumnDefinition();
                csColumn.name = column.getColumnName() == null ? column.getName() : column.getColumnName();
                csColumn.dataType = SqlTypes.getTypeName(column.getType());
                csColumn.size = column.getSize() + "";
                csColumn.scale = column.getScale() + "";
                if (column.isKey()) {
                    csColumn.nullable = false;
                } else {
                    csColumn.nullable = true;
                }
                csColumn.primaryKey = column.isKey();
                csColumn.unique = false;
                csColumn.extra = column.isAutoIncrement() ? "AutoIncrement" : "";
                columnList.add(csColumn);
            }
            CreateTableCommand cmd = new CreateTableCommand(null);
            cmd.setTable(table);
            cmd.setColumns(columnList);
            SqlGenerator cgen = SqlGenerator.forDialect("Sqlite");
            RowQuery query = new RowQuery(ParsedQuery.parse(cgen.generate(cmd)), 1);
            logQuery(this.logger, 4, query.getSqlText(), null);
            ResultSetWrapper rs = null;
            // The statement's result set, if any, is closed straight away, and close failures are
            // swallowed so they cannot replace the outcome of the statement.
            try {
                rs = this.connection.executeQuery(query, new QueryParams(), 0);
            } finally {
                if (rs != null) {
                    try {
                        rs.close();
                    } catch (Exception e) {
                    }
                }
            }
            return table;
        }
        // Reached when the table is null, or when the column array is null or empty.
        throw new Exception("Lack of table name or the column information for creating table.");
    }

    /**
     * Applies the diff in three passes, for added, modified and dropped columns. Returns true when
     * any statement ran, which tells prepareSchema to reread the columns. A null source or cached
     * array means no change.
     */
    protected boolean applySchemaChanges(TableName table, TableInfo[] scolumns, TableInfo[] mcolumns, CacheOptions prop) throws Exception {
        if (scolumns != null && mcolumns != null) {
            boolean result = false;
            SchemaDiff diff = diffColumns(scolumns, mcolumns, prop.ignoreCase);
            for (TableInfo added : diff.added) {
                // A new source column is added only under schema option 2. Without that option,
                // any added column aborts caching with an error.
                if (prop.hasSchemaOption(2)) {
                    try {
                        addColumn(table, added);
                        log(5, "", "The column [{0}] has been added to the schema.", new String[]{added.getColumnName()});
                        result = true;
                    } catch (Exception e) {
                        log(1, "", "Unable to add the column [{0}] to the schema. {1}", new String[]{added.getColumnName(), JsonUtil.getMessage(e)});
                        throw e;
                    }
                } else {
                    throw ExceptionFactory.create("", "Unable to cache data. The table schema has been modified.", new Object[0]);
                }
            }
            for (ColumnDiff diffInfo : diff.modified) {
                // Flag 4 marks a renamed column. Under option 8 the column is renamed; otherwise
                // the type and size checks for that column are skipped.
                if (diffInfo.hasFlag(4)) {
                    if (prop.hasSchemaOption(8)) {
                        log(2, "", "Column name '{0}' does not match the name '{1}' found in the cache.", new String[]{diffInfo.source.getColumnName(), diffInfo.cached.getName()});
                        try {
                            renameColumn(table, diffInfo.cached, diffInfo.source);
                            log(5, "", "The column [{0}] has been modify from the schema.", new String[]{diffInfo.source.getColumnName()});
                            result = true;
                        } catch (Exception e2) {
                            log(1, "", "Unable to modify the column [{0}] from the schema. {1}", new String[]{diffInfo.source.getColumnName(), JsonUtil.getMessage(e2)});
                            throw e2;
                        }
                    } else {
                        continue;
                    }
                }
                // A type change (flag 2) is only logged, under option 32, and is never applied. A
                // size change (flag 1) is applied under option 16 only when the type did not also
                // change.
                if (diffInfo.hasFlag(2)) {
                    if (prop.hasSchemaOption(32)) {
                        log(2, "", "Column {0} datatype '{1}' does not match the datatype found in the cache ({2}).", new String[]{diffInfo.source.getColumnName(), diffInfo.source.getTypeName(), diffInfo.cached.getTypeName()});
                    }
                } else if (diffInfo.hasFlag(1) && prop.hasSchemaOption(16)) {
                    log(2, "", "Column {0} size ({1}) does not match the column size found in the cache ({2}).", new String[]{diffInfo.source.getColumnName(), diffInfo.source.getSize() + "", diffInfo.cached.getSize() + ""});
                    try {
                        changeColumnType(table, diffInfo.cached, diffInfo.source);
                        log(5, "", "The column [{0}] has been modify from the schema.", new String[]{diffInfo.source.getColumnName()});
                        result = true;
                    } catch (Exception e3) {
                        log(1, "", "Unable to modify the column [{0}] from the schema. {1}", new String[]{diffInfo.source.getColumnName(), JsonUtil.getMessage(e3)});
                        throw e3;
                    }
                }
            }
            for (TableInfo dropped : diff.dropped) {
                // Cached columns with no source match are dropped only under option 4; otherwise
                // they stay in the table.
                if (prop.hasSchemaOption(4)) {
                    try {
                        dropColumn(table, dropped);
                        log(5, "", "The column [{0}] has been drop from the schema.", new String[]{dropped.getColumnName()});
                        result = true;
                    } catch (Exception e4) {
                        log(1, "", "Unable to drop the column [{0}] from the schema. {1}", new String[]{dropped.getColumnName(), JsonUtil.getMessage(e4)});
                        throw e4;
                    }
                }
            }
            return result;
        } else {
            return false;
        }
    }

    /**
     * Emits a SQLite-dialect ALTER TABLE ADD using the same column mapping as createTable. A null
     * table or a null column throws.
     */
    protected void addColumn(TableName table, TableInfo column) throws Exception {
        if (table != null) {
            if (column != null) {
                ColumnDefinition colInfo = new ColumnDefinition();
                colInfo.name = column.getColumnName() == null ? column.getName() : column.getColumnName();
                colInfo.dataType = SqlTypes.getTypeName(column.getType());
                colInfo.size = column.getSize() + "";
                colInfo.scale = column.getScale() + "";
                if (column.isKey()) {
                    colInfo.nullable = false;
                } else {
                    colInfo.nullable = true;
                }
                colInfo.primaryKey = column.isKey();
                colInfo.unique = false;
                colInfo.extra = column.isAutoIncrement() ? "AutoIncrement" : "";
                ColumnList2<ColumnDefinition> columnList = new ColumnList2<ColumnDefinition>();
                columnList.add(colInfo);
                AddColumnClause acmd = new AddColumnClause(columnList, false, false);
                AlterTableCommand cmd = new AlterTableCommand(null); cmd.addClause(acmd);
                cmd.setTable(table);
                SqlGenerator cgen = SqlGenerator.forDialect("Sqlite");
                RowQuery query = new RowQuery(ParsedQuery.parse(cgen.generate(cmd)), 1);
                logQuery(this.logger, 4, query.getSqlText(), null);
                ResultSetWrapper rs = null;
                try {
                    rs = this.connection.executeQuery(query, new QueryParams(), 0);
                } finally {
                    if (rs != null) {
                        try {
                            rs.close();
                        } catch (Exception e) {
                        }
                    }
                }
            } else {
                throw new Exception("Lack of table name or the column information for adding column.");
            }
        } else {
            throw new Exception("Lack of table name or the column information for adding column.");
        }
    }

    /**
     * Identifies the column by its cached getName and takes the new type name, size and scale from
     * the source column. This statement uses SqlGenerator.create with append and build rather than
     * the SQLite dialect generator.
     */
    protected void changeColumnType(TableName table, TableInfo mcolumn, TableInfo scolumn) throws Exception {
        if (table != null) {
            if (mcolumn != null) {
                if (scolumn != null) {
                    ColumnList2<ColumnDefinition> columnList = new ColumnList2<ColumnDefinition>();
                    ColumnDefinition colInfo = new ColumnDefinition();
                    String id = mcolumn.getName();
                    colInfo.name = id;
                    colInfo.dataType = scolumn.getTypeName();
                    colInfo.size = scolumn.getSize() + "";
                    colInfo.scale = scolumn.getScale() + "";
                    columnList.add(colInfo);
                    ModifyColumnClause ac = new ModifyColumnClause(columnList);
                    AlterTableCommand cmd = new AlterTableCommand(null);
                    cmd.setTable(table);
                    cmd.addClause(ac);
                    SqlGenerator cgen = SqlGenerator.create();
                    cgen.append(cmd);
                    RowQuery query = new RowQuery(ParsedQuery.parse(cgen.build()), 1);
                    logQuery(this.logger, 4, query.getSqlText(), null);
                    ResultSetWrapper rs = null;
                    try {
                        rs = this.connection.executeQuery(query, new QueryParams(), 0);
                    } finally {
                        if (rs != null) {
                            try {
                                rs.close();
                            } catch (Exception e) {
                            }
                        }
                    }
                } else {
                    throw new Exception("Lack of the table name or the column information for changing column data type or column size or scale.");
                }
            } else {
                throw new Exception("Lack of the table name or the column information for changing column data type or column size or scale.");
            }
        } else {
            throw new Exception("Lack of the table name or the column information for changing column data type or column size or scale.");
        }
    }

    /**
     * Renames the column from the cached getName to the source getColumnName. The statement is
     * built the same way as in changeColumnType.
     */
    protected void renameColumn(TableName table, TableInfo mcolumn, TableInfo scolumn) throws Exception {
        if (table != null && mcolumn != null && scolumn != null) {
            ColumnRef src = new ColumnRef(mcolumn.getName());
            ColumnRef dst = new ColumnRef(scolumn.getColumnName());
            RenameColumnAction rr = new RenameColumnAction(src, dst);
            AlterTableCommand cmd = new AlterTableCommand(null);
            cmd.setTable(table);
            cmd.addClause(rr);
            SqlGenerator cgen = SqlGenerator.create();
            cgen.append(cmd);
            RowQuery query = new RowQuery(ParsedQuery.parse(cgen.build()), 1);
            ResultSetWrapper rs = null;
            try {
                rs = this.connection.executeQuery(query, new QueryParams(), 0);
            } finally {
                if (rs != null) {
                    try {
                        rs.close();
                    } catch (Exception e) {
                    }
                }
            }
        } else {
            throw new Exception("Lack of the table name or the column information for changing column name.");
        }
    }

    protected void dropColumn(TableName table, TableInfo scolumn) throws Exception {
        // getName is called before the null check, so scolumn itself must not be null.
        String id = scolumn.getName();
        if (table == null || JsonUtil.isNullOrEmpty(id)) {
            throw new Exception("Lack of the table name or the column name for dropping column.");
        }
        ColumnDefinition colInfo = new ColumnDefinition();
        ColumnList2<ColumnDefinition> columnList = new ColumnList2<ColumnDefinition>();
        // The definition is added to the list before its name is set. The list holds the same
        // object, so the name still reaches the clause.
        columnList.add(colInfo);
        colInfo.name = id;
        DropColumnClause fmt = new DropColumnClause(columnList, false);
        AlterTableCommand cmd = new AlterTableCommand(null); cmd.addClause(fmt);
        cmd.setTable(table);
        SqlGenerator cgen = SqlGenerator.forDialect("Sqlite");
        RowQuery query = new RowQuery(ParsedQuery.parse(cgen.generate(cmd)), 1);
        logQuery(this.logger, 4, query.getSqlText(), null);
        ResultSetWrapper rs = null;
        try {
            rs = this.connection.executeQuery(query, new QueryParams(), 0);
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Returns flag 2 whenever the two type codes differ, and 0 otherwise.
     */
    protected int columnTypeChangeFlag(TableInfo scolumn, TableInfo ccolumn2) {
        if (scolumn.getType() != ccolumn2.getType()) {
            return 2;
        }
        return 0;
    }

    // only a VARCHAR (12) column growing beyond the cached size counts
    protected int columnSizeChangeFlag(TableInfo scolumn, TableInfo ccolumn2) {
        // Example: a source size of 100 against a cached 50 gives 1, while 50 against 100, or
        // equal sizes, give 0, so a shrinking column never triggers a change.
        if (scolumn.getType() != 12 || scolumn.getSize() <= ccolumn2.getSize()) {
            return 0;
        }
        return 1;
    }

    /**
     * Sets flag 4 when the source's column name differs from the cached name but its getName
     * equals it. For example, name "a" with column name "b" against cached "a" gives 4, plus 2 if
     * the types differ. The type and size flags are then ORed in.
     */
    protected ColumnDiff compareColumn(TableInfo scolumn, TableInfo ccolumn, boolean ignoreCase) {
        int flag = 0;
        String id = scolumn.getName();
        String alias = scolumn.getColumnName();
        String nid = ccolumn.getName();
        if (!CacheSchemaUtil.namesEqual(alias, nid, ignoreCase) && CacheSchemaUtil.namesEqual(id, nid, ignoreCase)) {
            flag = 0 | 4;
        }
        return new ColumnDiff(scolumn, ccolumn, flag | columnTypeChangeFlag(scolumn, ccolumn) | columnSizeChangeFlag(scolumn, ccolumn));
    }

    protected void log(int level, String id, String fmt, String[] params) {
        if (this.logger != null) {
            this.logger.log(level, id, fmt, params);
        }
    }

    /**
     * Renders the parameters as name='value' pairs joined by commas, and a null formatted value
     * prints as NULL. Unnamed parameters are numbered by position, because pid advances for every
     * parameter. So a named first parameter followed by an unnamed one gives "x='1',p2='2'".
     */
    protected static String formatArgs(QueryParams pmap) {
        StringBuffer args = new StringBuffer();
        if (pmap != null) {
            int pid = 1;
            for (TypedValue2 p : pmap) {
                if (args.length() > 0) {
                    args.append(",");
                }
                String pname = p.getName() == null ? "p" + pid : p.getName();
                String pvalue = p.formatDefault();
                if (pvalue == null) {
                    pvalue = "NULL";
                }
                args.append(pname).append("=").append("'").append(pvalue).append("'");
                pid++;
            }
        }
        return args.toString();
    }

    /**
     * Nothing is logged without both a logger and SQL. The Args part is appended only when
     * formatArgs returns text, so a null parameter map logs just the query.
     */
    protected static void logQuery(ConnectionLog logger, int level, ParsedQuery sql, QueryParams pmap) {
        if (logger != null && sql != null) {
            StringBuffer text = new StringBuffer();
            text.append(ExceptionFactory.format("Executing cache query: [{0}]", new Object[]{sql.getSql()}));
            String args = formatArgs(pmap);
            if (!JsonUtil.isNullOrEmpty(args)) {
                text.append(" ").append(ExceptionFactory.format("Args: [{0}].", new Object[]{args}));
            }
            logger.log(level, "", text.toString());
        }
    }

    /**
     * Actions 1 and 2 become 3 when the table was created or truncated in this run. They also
     * become 3 when none of the state's columns is a key. Every other action code is returned
     * unchanged.
     */
    private static int optimizeAction(ConnectionLog logger, TableName table, CacheState state, int action) {
        if ((action == 1 || action == 2) && !state.tableCreated && !state.truncated) {
            boolean hasPrimaryKey = false;
            for (TableInfo column : state.columns) {
                if (column.isKey()) {
                    hasPrimaryKey = true;
                    break;
                }
            }
            if (!hasPrimaryKey) {
                if (logger != null) {
                    logger.log(5, "Info", "Optimize the action to Insert Only since there's no primary key found in the table '" + table.toQuotedString('[', ']') + "'");
                }
                return 3;
            }
        } else if (action == 1 || action == 2) {
            return 3;
        }
        return action;
    }

    /**
     * Matches each source column to a cached one by getColumnName first, then by getName. Each
     * matched cached column is removed from remaining, so whatever is left becomes the dropped
     * list. Matches with zero flags are left out of modified.
     */
    private SchemaDiff diffColumns(TableInfo[] scolumns, TableInfo[] ccolumns, boolean ignoreCase) throws Exception {
        List<TableInfo> addedList = new ArrayList<>();
        List<ColumnDiff> modifiedList = new ArrayList<>();
        ColumnList2<TableInfo> remaining = new ColumnList2<TableInfo>(java.util.Arrays.asList(ccolumns));
        for (TableInfo scolumn : scolumns) {
            int n = CacheSchemaUtil.indexOfColumn(ccolumns, scolumn.getColumnName(), ignoreCase);
            if (n == -1) {
                n = CacheSchemaUtil.indexOfColumn(ccolumns, scolumn.getName(), ignoreCase);
            }
            if (n > -1) {
                TableInfo ccolumn = ccolumns[n];
                ColumnDiff colDiffs = compareColumn(scolumn, ccolumn, ignoreCase);
                remaining.remove(ccolumn);
                if (colDiffs.flags > 0) {
                    modifiedList.add(colDiffs);
                }
            } else {
                addedList.add(scolumn);
            }
        }
        SchemaDiff diff = new SchemaDiff();
        diff.added = (TableInfo[]) addedList.toArray(new TableInfo[addedList.size()]);
        diff.modified = (ColumnDiff[]) modifiedList.toArray(new ColumnDiff[modifiedList.size()]);
        diff.dropped = remaining.toArray(new TableInfo[0]);
        return diff;
    }
}
