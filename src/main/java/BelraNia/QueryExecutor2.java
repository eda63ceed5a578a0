/*
 * Runs the SQL statements carried by one protocol node and turns each into a client result.
 * execute parses the text, then executeStatement handles each statement in order. It logs the SQL,
 * resolves the target database through the analyzer and the server catalog, and checks the user's
 * access. It then dispatches on the parsed tree's type to a query, an update, a procedure call, a
 * metadata listing, a variable read or write, USE, or change-log recording. Session, log, analyzer
 * and okResult come from StatementExecutor, and each statement's time and outcome go to the
 * session statistics when present.
 */
package BelraNia;

import java.util.ArrayList;
import java.util.List;

final class QueryExecutor2 extends StatementExecutor {

    /**
     * Turns a catalog Database entry into an open RemoteDatabase; only findDatabase uses it.
     */
    private final DatabaseOpener databaseResolver;

    public QueryExecutor2(ClientSession context, DatabaseOpener databaseResolver, final ConnectionLog connectionLog) {
        super(context, connectionLog);
        this.databaseResolver = databaseResolver;
    }

    /**
     * Looks the name up in the server catalog and opens it. An unknown name throws JsonException,
     * unlike the check in executeStatement, which answers with an ErrorResult instead.
     */
    private RemoteDatabase findDatabase(String databaseName) throws Exception {
        Database databaseInfo = this.session.getServer().catalog.findDatabase(databaseName);
        if (databaseInfo != null) {
            return this.databaseResolver.open(databaseInfo);
        }
        throw new JsonException("Connection", Messages.format("Unknown database '{0}'.", new Object[]{databaseName}));
    }

    @Override // BelraNia.StatementExecutor
    public ParsedValue execute(XmlNode protocolNode) throws Exception {
        // Statements are parsed with the default dialect and run strictly in order, with one
        // result per statement at the same index.
        ParsedQuery[] statements = ParsedQuery.parseAll(protocolNode.getText(), ParsedQuery.defaultDialect());
        ParsedValue[] results = new ParsedValue[statements.length];
        for (int i = 0; i < statements.length; i++) {
            ParsedQuery statement = statements[i];
            // more is true for all but the last statement, e.g. true, true, false for three
            // statements. This lets each result tell the client whether further results follow.
            boolean more = i + 1 < statements.length;
            results[i] = executeStatement(statement, more);
        }
        // An exception from any statement leaves the loop, so later statements do not run and no
        // composite result is returned.
        return new CompositeResult(results);
    }

    private ParsedValue executeStatement(ParsedQuery statement, boolean more) throws Exception {
        // startTime, failed and databaseName feed the statistics call in finally. databaseName
        // stays empty if the statement fails before the analyzer names a database.
        long startTime = System.currentTimeMillis();
        int failed = 0;
        String databaseName = "";
        try {
            // Logging, analysis, the access check and change-log recording all use info rather
            // than statement, so its SQL is what they see.
            Privilege info = Privilege.create(statement.getSql(), statement.getTree());
            // these statements carry SQL text regenerated from their parsed tree
            if (statement.getTree() instanceof DropStatement || statement.getTree() instanceof CreateStatement || statement.getTree() instanceof TruncateStatement) {
                info = Privilege.create(statement.getTree().toSql(), statement.getTree());
            }
            // Logs on a single line at level 2, because stripNewlines turns each CR, LF or CRLF
            // into one space.
            this.log.write(2, this.session.getConnectionName(), XmlNode.describe(3) + ": " + stripNewlines(info.getSql()));
            // A parse error stored on the statement is only logged at level 0, and execution
            // continues with whatever tree was produced.
            if (statement.getError() != null) {
                this.log.write(0, this.session.getConnectionName(), ExceptionFormatter.format(statement.getError()));
            }
            // The database comes from analysing the statement, not from the session's current
            // database. The name is also kept for the statistics.
            databaseName = this.analyzer.analyze(info).getDatabaseName();
            Database databaseInfo = this.session.getServer().catalog.findDatabase(databaseName);
            // An unknown database is answered with an error result, not an exception. failed is
            // set so the statistics still count the statement as failed.
            if (null == databaseInfo) {
                String message = Messages.format("Unknown database '{0}'.", new Object[]{databaseName});
                this.log.write(0, this.session.getConnectionName(), message);
                failed = 1;
                return new ErrorResult(this.session, ErrorCode.UNKNOWN_DATABASE.withMessage(message));
            }
            // The check gets the catalog, the target database, the statement's privilege and the
            // user name. When access is refused, the nested message names the user, the host and
            // the SQL.
            if (!new AccessCheck(this.session.getServer().catalog, databaseInfo, info, this.session.getState().user.getName()).isAllowed()) {
                String message = Messages.format("Access denied for user '{0}'@'{1}'. {2}",
                        new Object[]{this.session.getState().user.getName(), this.session.getState().user.getHost(),
                        Messages.format("The user {0} does not have the permission for {1}",
                        new Object[]{this.session.getState().user.getName(), info.getSql()})});
                this.log.write(0, this.session.getConnectionName(), message);
                failed = 1;
                return new ErrorResult(this.session, ErrorCode.ACCESS_DENIED.withMessage(message));
            }
            // Queries and updates start from an empty parameter list, which executeQuery may fill
            // with global variable values.
            QueryParams executionParams = new QueryParams();
            FromClause node = info.getTree();
            // SELECT returns rows. INSERT, UPDATE and DELETE all go through executeUpdate and
            // report the affected row count.
            if (node instanceof SelectQuery) {
                ClientResult clientResult = executeQuery(statement, executionParams, databaseName);
                return new QueryResult(this.session, clientResult, more);
            }
            if (node instanceof InsertQuery) {
                int count = executeUpdate(statement, executionParams, databaseName);
                return new UpdateResult(this.session, new UpdateCount(count), more);
            }
            if (node instanceof UpdateQuery) {
                int count = executeUpdate(statement, executionParams, databaseName);
                return new UpdateResult(this.session, new UpdateCount(count), more);
            }
            if (node instanceof DeleteQuery) {
                int count = executeUpdate(statement, executionParams, databaseName);
                return new UpdateResult(this.session, new UpdateCount(count), more);
            }
            // Transaction commands skip every branch below and get the plain okResult.
            if (!(node instanceof TransactionCommand)) {
                if (node instanceof CallStatement) {
                    ClientResult clientResult = executeWithParams(statement, databaseName);
                    return new QueryResult(this.session, clientResult, more);
                }
                // SHOW TABLES uses the node's name as the table-name pattern for the resolved
                // database.
                if (node instanceof ShowTablesStatement) {
                    TableListQuery tableQuery = new TableListQuery();
                    tableQuery.setDatabaseName(databaseName);
                    tableQuery.setPattern(node.getName());
                    tableQuery.setDatabase(findDatabase(databaseName));
                    return new QueryResult(this.session, (ClientResult) tableQuery.build(), more);
                }
                if (node instanceof ShowColumnsStatement) {
                    // SHOW COLUMNS opens both INFORMATION_SCHEMA and the target database, so if
                    // either is missing from the catalog, findDatabase throws.
                    InformationSchemaQuery schemaQuery = new InformationSchemaQuery(this.session.getServer(), findDatabase("INFORMATION_SCHEMA"), this.session.getConnectionNumber());
                    schemaQuery.setDatabaseName(databaseName);
                    schemaQuery.setDatabase(findDatabase(databaseName));
                    schemaQuery.setStatement(statement);
                    return new QueryResult(this.session, (ClientResult) schemaQuery.build(), more);
                }
                // SET changes server variables and then falls through to okResult.
                if (node instanceof SetCommand) {
                    applySetStatement((SetCommand) node);
                } else {
                    if (node instanceof VariableSelect) {
                        VariableSelect variableSelect = (VariableSelect) node;
                        ClientResult clientResult = userVariableResult(variableSelect.getScope(), variableSelect.getName());
                        return new QueryResult(this.session, clientResult, more);
                    }
                    if (node instanceof EmptyResultStatement) {
                        ClientResult clientResult = emptyResult((EmptyResultStatement) node);
                        return new QueryResult(this.session, clientResult, more);
                    }
                    if (node instanceof UseCommand) {
                        String newDatabaseName = ((UseCommand) node).getDatabaseName();
                        Database newDatabase = this.session.getServer().catalog.findDatabase(newDatabaseName);
                        // When the catalog has no entry, USE NULL in any letter case is still
                        // accepted and clears the current database. Any other unknown name returns
                        // error 1049 with SQLSTATE 42000.
                        if (newDatabase == null && !JsonUtil.equalsIgnoreCase(newDatabaseName, "NULL")) {
                            failed = 1;
                            return new ErrorResult(this.session,
                                    new ErrorCode(1049, "42000", Messages.format("Unknown database '{0}'.", new Object[]{newDatabaseName})));
                        }
                        // The current database is replaced only after that check, and success
                        // reports zero affected rows with a message.
                        this.session.getState().currentDatabase = newDatabase;
                        return new UpdateResult(this.session, new UpdateCount(0, 0, 0, Messages.get("Database Changed.")), more);
                    }
                    // DDL and GRANT are not executed here. When the server has a change log, the
                    // statement is recorded with the connection name and the current database name
                    // (null if none). Tables and/or schema are then refreshed: CREATE refreshes
                    // tables, DROP only the schema, and ALTER, RENAME, TRUNCATE and GRANT both.
                    // Without a change log, nothing happens.
                    if (node instanceof CreateStatement) {
                        if (this.session.getServer().changeLog != null) {
                            this.session.getServer().changeLog.record(this.session.getConnectionName(), this.session.getState().currentDatabase != null ? this.session.getState().currentDatabase.getName() : null, info);
                            this.session.getServer().changeLog.refreshTables();
                        }
                    } else if (node instanceof DropStatement) {
                        if (this.session.getServer().changeLog != null) {
                            this.session.getServer().changeLog.record(this.session.getConnectionName(), this.session.getState().currentDatabase != null ? this.session.getState().currentDatabase.getName() : null, info);
                            this.session.getServer().changeLog.refreshSchema();
                        }
                    } else if (node instanceof AlterStatement) {
                        if (this.session.getServer().changeLog != null) {
                            this.session.getServer().changeLog.record(this.session.getConnectionName(), this.session.getState().currentDatabase != null ? this.session.getState().currentDatabase.getName() : null, info);
                            this.session.getServer().changeLog.refreshTables();
                            this.session.getServer().changeLog.refreshSchema();
                        }
                    } else if (node instanceof RenameStatement) {
                        if (this.session.getServer().changeLog != null) {
                            this.session.getServer().changeLog.record(this.session.getConnectionName(), this.session.getState().currentDatabase != null ? this.session.getState().currentDatabase.getName() : null, info);
                            this.session.getServer().changeLog.refreshTables();
                            this.session.getServer().changeLog.refreshSchema();
                        }
                    } else if (node instanceof TruncateStatement) {
                        if (this.session.getServer().changeLog != null) {
                            this.session.getServer().changeLog.record(this.session.getConnectionName(), this.session.getState().currentDatabase != null ? this.session.getState().currentDatabase.getName() : null, info);
                            this.session.getServer().changeLog.refreshTables();
                            this.session.getServer().changeLog.refreshSchema();
                        }
                    } else if (node instanceof GrantStatement && this.session.getServer().changeLog != null) {
                        this.session.getServer().changeLog.record(this.session.getConnectionName(), this.session.getState().currentDatabase != null ? this.session.getState().currentDatabase.getName() : null, info);
                        this.session.getServer().changeLog.refreshTables();
                        this.session.getServer().changeLog.refreshSchema();
                    }
                }
            }
            // Transaction commands, SET, DDL, GRANT and any statement type not matched above all
            // end here with the shared okResult.
            return new UpdateResult(this.session, this.okResult, more);
        } catch (Exception e) {
            // failed is set before rethrowing so the finally block records the statement as
            // unsuccessful.
            failed = 1;
            throw e;
        } finally {
            // finally runs on every path, including the early error-result returns. When the
            // session has statistics, it records elapsed milliseconds and success as failed == 0.
            long elapsed = System.currentTimeMillis() - startTime;
            QueryStatistics statistics = this.session.getStatistics();
            if (statistics != null) {
                statistics.record(databaseName, elapsed, failed == 0);
            }
        }
    }

    /**
     * CRLF is replaced first so it becomes one space rather than two, e.g. "a\r\nb" gives "a b".
     * Lone LF and CR are replaced after that.
     */
    private String stripNewlines(String sql) {
        return JsonUtil.replace(JsonUtil.replace(JsonUtil.replace(sql, "\r\n", " "), "\n", " "), "\r", " ");
    }

    /**
     * Binds a CALL's arguments to the procedure's parameters, runs the procedure, and returns its
     * result set with column definitions for this connection.
     */
    private ClientResult executeWithParams(ParsedQuery tree, String databaseName) throws Exception {
        RemoteDatabase schema = findDatabase(databaseName);
        int connectionID = this.session.getConnectionNumber();
        FromClause statementNode = tree.getTree();
        ProcedureParameterMetadata[] procParams = schema.getProcedureParameters(null, null, statementNode.getName());
        List<ProcedureParameterMetadata> clientParams = new ArrayList<>();
        // Only parameters with direction 1 are supplied by the caller; any others are left out of
        // the binding.
        for (ProcedureParameterMetadata procParam : procParams) {
            if (procParam.getDirection() == 1) {
                clientParams.add(procParam);
            }
        }
        ColumnList2 callParams = statementNode.getParameters();
        // The call must give at least as many arguments as there are such parameters. The error
        // names the first unmatched one, e.g. with three parameters and one argument it names the
        // second.
        if (clientParams.size() > 0 && (callParams == null || callParams.size() < clientParams.size())) {
            String procParamName = clientParams.get(callParams == null ? 0 : callParams.size()).getName();
            throw new JsonException("Connection", Messages.format("The parameter '{0}' could not be found.", new Object[]{procParamName}));
        }
        QueryParams executionParams = new QueryParams();
        // Arguments bind by position, each taking the parameter's name and declared type with the
        // argument's value. Surplus arguments are ignored.
        for (int i = 0; i < clientParams.size(); i++) {
            TypedValue val = (TypedValue) callParams.get(i);
            ProcedureParameterMetadata procParam2 = clientParams.get(i);
            executionParams.add(new TypedValue2(procParam2.getName(), procParam2.getDataType(), val.getValue()));
        }
        // The procedure runs from a query parsed from its name alone, and the arguments are passed
        // separately.
        ParsedQuery queryTree = ParsedQuery.parse(statementNode.getName());
        ResultSetWrapper reader = schema.executeProcedure(queryTree, executionParams);
        ColumnDefinition[] columnDefs = ColumnDefinitions.fromReader(reader, connectionID);
        ClientResult clientResult = new ClientResult(databaseName, columnDefs, reader);
        return clientResult;
    }

    /**
     * Answers a SELECT, trying special cases in a fixed order before running it on the remote
     * database.
     */
    private ClientResult executeQuery(ParsedQuery tree, QueryParams executionParams, String databaseName) throws Exception {
        String func = BuiltinFunctions.getFunctionName(tree.getTree());
        // A statement naming a built-in function is answered locally by builtinFunctionResult. The
        // exception is a lone LAST_INSERT_ID or IDENTITY call, which goes on to the database.
        if (func != null && !isLastInsertIdCall(tree.getTree().getColumns())) {
            return builtinFunctionResult(func);
        }
        // A single bare variable column is answered from the GLOBAL scope without touching a
        // database.
        boolean userDefined = isUserDefinedFunction(tree.getTree().getColumns());
        if (userDefined) {
            return userVariableResult("GLOBAL", ((TypedValue) ((ColumnRef) tree.getTree().getColumns().get(0)).getExpression()).getName());
        }
        // Without a table, each parameter is bound to the GLOBAL variable of the same name.
        // executionParams is the caller's list, so the bindings land there.
        if (tree.getTree().getTable() == null && tree.getTree().getParameters().size() > 0) {
            ColumnList2 paramList = tree.getTree().getParameters();
            SessionVariables globals = this.session.getServer().getVariables("GLOBAL");
            for (TypedValue param : (ColumnList2<TypedValue>) paramList) {
                String paramName = param.getName();
                executionParams.add(new TypedValue2(paramName, globals.get(paramName)));
            }
        }
        // Table-less SELECTs run against INFORMATION_SCHEMA. Only this method's copy of
        // databaseName changes, so the statistics keep the analysed name.
        if (tree.getTree().getTable() == null) {
            databaseName = "INFORMATION_SCHEMA";
        }
        // A lone IDENTITY call is replaced by SELECT SCOPE_IDENTITY() before execution, while
        // LAST_INSERT_ID runs as written.
        if (isLastInsertIdCall(tree.getTree().getColumns()) && ((ColumnRef) tree.getTree().getColumns().get(0)).getFunctionName().equalsIgnoreCase(BuiltinFunctions.IDENTITY)) {
            tree = ParsedQuery.parse("SELECT SCOPE_IDENTITY()");
        }
        RemoteDatabase schema = findDatabase(databaseName);
        // The validator sees the possibly rewritten tree and the resolved database before the
        // statement is prepared and run with the bound parameters.
        new QueryValidator(this.session.getConnectionName(), schema).validate(tree);
        int connectionID = this.session.getConnectionNumber();
        ResultSetWrapper reader = schema.executeQuery(schema.prepare(tree, executionParams), executionParams, 0);
        ColumnDefinition[] columnDefs = ColumnDefinitions.fromReader(reader, connectionID);
        ClientResult clientResult = new ClientResult(databaseName, columnDefs, reader);
        return clientResult;
    }

    /**
     * Builds a one-row result that holds the function's value under the function name. If the name
     * matches none of the handled functions, the result has columns but no row.
     */
    private ClientResult builtinFunctionResult(String func) throws JsonException {
        if (func == null) {
            throw new JsonException("Connection", Messages.get("The function name cannot be null."));
        }
        ColumnDefinition[] columnDefs = null;
        // CONNECTION_ID is matched as a LIKE pattern to choose the column definitions, while
        // choosing the value below uses case-insensitive equality.
        if (JsonUtil.matchesLike(BuiltinFunctions.CONNECTION_ID, func)) {
            columnDefs = ColumnDefinitions.CONNECTION_ID_COLUMNS;
        } else {
            columnDefs = ColumnDefinitions.forFunction(func);
        }
        String val2 = null;
        if (func.equalsIgnoreCase(BuiltinFunctions.CONNECTION_ID)) {
            val2 = this.session.getConnectionName();
        } else if (func.equalsIgnoreCase(BuiltinFunctions.USER)) {
            // USER gives an empty string when no user is set, and DATABASE gives the text NULL
            // when there is no current database.
            val2 = this.session.getState().user == null ? "" : this.session.getState().user.getName();
        } else if (func.equalsIgnoreCase(BuiltinFunctions.DATABASE)) {
            val2 = this.session.getState().currentDatabase == null ? "NULL" : this.session.getState().currentDatabase.getName();
        } else if (func.equalsIgnoreCase(BuiltinFunctions.TIME_OFFSET)) {
            val2 = "00:00:00";
        } else if (func.equalsIgnoreCase(BuiltinFunctions.VERSION)) {
            val2 = this.session.getServer().variables.get(SessionVariables.VERSION);
        } else if (func.equalsIgnoreCase(BuiltinFunctions.LAST_INSERT_ID) || func.equalsIgnoreCase(BuiltinFunctions.IDENTITY)) {
            // LAST_INSERT_ID and IDENTITY both read the last_insert_id entry from the server's
            // status values.
            val2 = this.session.getServer().status.get("last_insert_id");
        } else if (func.equalsIgnoreCase(BuiltinFunctions.CURRENT_USER)) {
            val2 = this.session.getState().user.getName() + "@" + this.session.getState().user.getHost();
        }
        if (val2 != null) {
            ConnectionProperties bag = RowFactory.newRow();
            try {
                bag.setValue(func, val2);
            } catch (JsonException ex) {
                throw new JsonException("Connection", ExceptionFormatter.format(ex));
            }
            ClientResult clientResult = new ClientResult("", columnDefs, bag);
            return clientResult;
        }
        ClientResult clientResult2 = new ClientResult("", columnDefs);
        return clientResult2;
    }

    /**
     * Looks the name up in the given scope's server variables; an unset variable yields its column
     * definitions with no row.
     */
    private ClientResult userVariableResult(String scope, String name) throws JsonException {
        ColumnDefinition[] columnDefs = ColumnDefinitions.forVariable(name);
        String val = this.session.getServer().getVariables(scope).get(name);
        if (val != null) {
            ConnectionProperties bag = RowFactory.newRow();
            bag.setValue(name, val);
            ClientResult clientResult = new ClientResult("", columnDefs, bag);
            return clientResult;
        }
        ClientResult clientResult2 = new ClientResult("", columnDefs);
        return clientResult2;
    }

    /**
     * The tree is not consulted: every such statement gets the same fixed empty column set and no
     * rows.
     */
    private ClientResult emptyResult(EmptyResultStatement tree) throws JsonException {
        ColumnDefinition[] columnDefs = ColumnDefinitions.EMPTY_COLUMNS;
        ClientResult clientResult = new ClientResult("", columnDefs);
        return clientResult;
    }

    /**
     * Rejects a statement without a tree, then runs it on the named database and returns the count
     * it reports.
     */
    private int executeUpdate(ParsedQuery tree, QueryParams executionParams, String databaseName) throws Exception {
        if (tree.getTree() == null) {
            throw new JsonException("Connection", Messages.get("The SQL text cannot be null."));
        }
        RemoteDatabase schema = findDatabase(databaseName);
        int resultCount = schema.executeUpdate(tree, executionParams);
        return resultCount;
    }

    /**
     * Applies each assignment of a SET in order against its scope's variables, so a failing
     * assignment leaves the earlier ones already applied.
     */
    private void applySetStatement(SetCommand tree) throws JsonException {
        for (int i = 0; i < tree.getCount(); i++) {
            String scope = tree.getScope(i);
            String varName = tree.getName(i);
            String value = tree.getValue(i);
            SessionVariables sysVars = this.session.getServer().getVariables(scope);
            // The "@" branch stores the name and value as given, without the isSettable check.
            if (scope == "@") {
                sysVars.set(varName, value);
            } else if (varName.equalsIgnoreCase("NAMES")) {
                String clientCharset = "";
                String dbCharset = "";
                String dbCollation = "";
                // NAMES takes "charset" or "charset.collation", and the charset goes to client,
                // results and connection. E.g. "utf8.utf8_bin" sets all three to utf8, while three
                // or more parts leave all three empty.
                String[] charsetValues = JsonUtil.split(value, '.');
                if (charsetValues.length == 1) {
                    clientCharset = charsetValues[0];
                } else if (charsetValues.length == 2) {
                    clientCharset = charsetValues[0];
                    dbCollation = charsetValues[1];
                }
                sysVars.set(SessionVariables.CHARACTER_SET_CLIENT, clientCharset);
                sysVars.set(SessionVariables.CHARACTER_SET_RESULTS, clientCharset);
                sysVars.set(SessionVariables.CHARACTER_SET_CONNECTION, clientCharset);
            } else if (varName.equalsIgnoreCase("CHARACTER SET")) {
                // CHARACTER SET sets client and results to the value but always sets the
                // connection charset to utf8.
                sysVars.set(SessionVariables.CHARACTER_SET_CLIENT, value);
                sysVars.set(SessionVariables.CHARACTER_SET_RESULTS, value);
                sysVars.set(SessionVariables.CHARACTER_SET_CONNECTION, "utf8");
            } else if (!varName.equalsIgnoreCase("TRANSACTION")) {
                // Any other variable must be settable in its scope, or the whole SET fails with an
                // error.
                if (!sysVars.isSettable(varName)) {
                    throw new JsonException("Connection", Messages.format("The variable '{0}' cannot be set.", new Object[]{varName}));
                }
                // Setting the results charset variable to NULL is skipped and leaves its current
                // value in place.
                if (!varName.equalsIgnoreCase(SessionVariables.CHARACTER_SET_RESULTS) || !value.equalsIgnoreCase("NULL")) {
                    sysVars.set(varName, value);
                }
            }
        }
    }

    /**
     * True only for exactly one column whose function is LAST_INSERT_ID or IDENTITY, compared
     * case-insensitively; a column without a function never matches.
     */
    private static boolean isLastInsertIdCall(ColumnList2<ColumnRef> columnList) {
        if (columnList.size() == 1) {
            String funcName = columnList.get(0).getFunctionName();
            if (funcName != null && (funcName.equalsIgnoreCase(BuiltinFunctions.LAST_INSERT_ID) || funcName.equalsIgnoreCase(BuiltinFunctions.IDENTITY))) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only for exactly one column that calls no function and whose expression NameParser
     * treats as a variable.
     */
    private static boolean isUserDefinedFunction(ColumnList2<ColumnRef> columnList) {
        if (columnList.size() == 1) {
            return (columnList.get(0).getFunctionName() == null) && NameParser.isVariable(columnList.get(0).getExpression());
        }
        return false;
    }
}
