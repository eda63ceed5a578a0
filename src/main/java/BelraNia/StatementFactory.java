/*
 * Turns SQL text into a statement object. The three-argument createStatement escapes the text if
 * asked and parses it according to the command type. It builds one statement per parsed query,
 * wrapping several in a BatchStatement, then fills in the connection, query and command type. The
 * two-argument overload picks a concrete statement class from the first query part that matches,
 * in a fixed priority order. The static helpers classify sys_ tables, SCOPE_IDENTITY selects and
 * procedure or function call targets.
 */
package BelraNia;

public class StatementFactory implements Command {
	

/**
* Creates the statement for the given SQL text and command type.
* @param conn the connection
* @param index the command type
* @param sql the SQL text
* @return the created statement
* @throws Exception if the SQL text does not form a valid statement
*/
@Override
public AbstractStatement createStatement(JsonConnection conn, int index, String sql) throws Exception 
{
	AbstractStatement tempRes = null;
	// readOnly later decides whether a parse failure is thrown.
	boolean readOnly = conn.isForceReadOnly();
	
	// When EscapedSQL is false, each backslash is doubled before parsing, so a\b becomes a\\b. The
	// default, true, leaves the text unchanged.
	if(!conn.getBooleanProperty("EscapedSQL",true)&&sql!=null) {
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < sql.length(); i++) {
			char c = sql.charAt(i);
			if(c=='\\') sb.append('\\');
			sb.append(c);
		}
		sql=sb.toString();
	}
		ParsedQuery query = null;
		Object dialect = ConfigRegistry.current.getValue(ConfigKey.Dialect);
		// A configured value that is not a SqlDialect, including null, falls back to the default
		// dialect.
		SqlDialect dialectValue = dialect instanceof SqlDialect ? (SqlDialect)dialect : ParsedQuery.defaultDialect();
		if (index == 1) {
			// One statement or a batch of several
			ParsedQuery[] all = null;
			// Parsing is skipped only for passthrough connections with ParseSql false. Those get
			// one UNPARSED query holding the raw text.
			if (
					!conn.isQueryPassthrough() ||
					ConfigRegistry.current.getBoolean(ConfigKey.ParseSql, true)
			   ) 
			{
				all = ParsedQuery.parseAll(sql, dialectValue);
			} 
			else 
			{
				all = new ParsedQuery[]
				{
					new ParsedQuery(sql, null, ParseMode.UNPARSED) 
			    };
			}
			// One query gives a statement directly, and several give a batch whose query field is
			// the first. Zero queries leave tempRes null, which throws below.
			if(all.length == 1) 
			{
				query = all[0];
				tempRes = createStatement(conn, all[0]);
			} 
			else if(all.length > 1) 
			{
				query = all[0];
				AbstractStatement[] rst = new AbstractStatement[all.length];
				for(int i=0;i<rst.length;i++) 
				{
					rst[i] = createStatement(conn, all[i]);
				}
				tempRes = new BatchStatement(conn, rst);
		}
	}
		else if (index == 4) 
		{
			tempRes = new RawStatement();
			// "{CALL p(1)}" is stripped to "CALL p(1)" and parsed normally. The length check
			// rejects "{}", and any other text is wrapped in SP mode.
			if (sql != null && sql.trim().length() > 2 && sql.trim().startsWith("{") && sql.trim().endsWith("}")) 
			{
				// Strip the enclosing braces of the {CALL ...} form and
				// parse the inner text directly.
				String text = sql.trim().substring(1, sql.trim().length() - 1).trim();
				query = ParsedQuery.parse(text, dialectValue);
			}
			else 
			{
				query = new ParsedQuery(sql, null, ParseMode.SP);
			}
		}
		// Reached with null for any command type other than 1 or 4, or when parsing gave no
		// queries.
		if(tempRes == null)
		{
			throw ExceptionFactory.create("CDataStatement", "Invalid statement for the command type specified. " + sql);
		}
		// A parse failure is thrown only for writable, non-passthrough connections whose query is
		// not in SP mode. Otherwise it stays on the query.
		if (!readOnly && !conn.isQueryPassthrough() && query != null && query.getFailure() != null && query.getKind() != ParseMode.SP) 
		    {
			throw query
					.getFailure();
		}
		// Assigned after construction. For a batch, these are the connection and first query, not
		// those of each inner statement.
		tempRes.connection = conn;
		tempRes.query = query;
		tempRes.index = index;
		return tempRes;
}

/**
 * Order decides the class. Updategram, DML and DDL parts are checked before the sys_ and read-only
 * tests, so those statements get the same classes even in read-only mode.
 */
public AbstractStatement createStatement(JsonConnection conn, ParsedQuery query) throws Exception {
		boolean readOnly = conn.isForceReadOnly();
		boolean enableUpdategrams = conn.getBooleanProperty("allowupdategrams", false);
		CacheManager cache = conn.getMetadataCache();

		AbstractStatement temp = null;
		if (enableUpdategrams && query.getCommand("UPDATEGRAM") != null) 
	{
			temp = new RawStatement();
	}
		else if(query.getDelete() != null) 
		{
			temp = new RawStatement();
		}
		else if(query.getInsert() != null) 
		{
			temp = new InsertStatement();
		}
		else if(query.getUpdate() != null) 
    	{
			temp = new UpdateStatement();
		}
		else if(query.getExec() != null) 
		{
			temp = new RawStatement();
		}
		else if(query.getReplace() != null) 
		{
			temp = new InsertStatement();
		}
		else if(query.getTruncate() != null) 
    	{
			temp = new RawStatement();
	}
		else if(query.getAlter() != null) 
    	{
			temp = new RawStatement();
	}
		else if(query.getCreate() != null) 
	{
			temp = new RawStatement();
	}

		else if(isSysStatement(conn, query)) 
    	{
			temp = new SysStatement();
	}
		else if (readOnly) 
		{
			// A read-only select that is not a sys_ query runs locally on a newly created driver.
			temp = new LocalQuery(); // Offline: the tables are read from the cache database
			((LocalQuery) temp).setDriver(conn.createDriver(false));
	} 
		else 
		{
			boolean fallback = false;
			if (!fallback && isProcedureCall(query)) 
			{
				temp = new MetaStatement();
	} 
			else if (!fallback && isFunctionCall(query)) 
			{
				temp = new FunctionStatement();
		} 
			else if (!fallback && query.getReplicate() != null) 
			{
				temp = new ReplicateStatement();
			}
			else if (!fallback &&query.getCache() != null) 
	{
				temp = new CacheStatement();
		}
			else if (!fallback &&query.getCommand("TASK") != null) 
	{
				temp = new RawStatement();
	} 
			else if (!fallback &&query.getShow() != null) 
			{
				temp = new ShowStatement();
} 
			else if (!fallback &&query.getSelect() != null) 
			{
				// A from-less select that is not SCOPE_IDENTITY is a plain select, and a
				// SCOPE_IDENTITY one gets IdentityStatement. A table named dual in any case gets
				// DualStatement, but only when IncludeDualTable is on.
				if (query.getSelect().isFromless() && !isScopeIdentityQuery(query, query.getSelect().getTableName())) 
	{
					temp = new SelectStatement();
	} 
				else if (isScopeIdentityQuery(query, query.getSelect().getTableName())) 
	{
					temp = new IdentityStatement();
				} 
				else if (conn.getBooleanProperty("IncludeDualTable", false) && query.getSelect().getTableName().toLowerCase().equals("dual")) 
	{
					temp = new DualStatement();
				} 
				else 
	{
					temp = new SelectStatement();
				}
			} 
			else if (!fallback &&query.getSet() != null) 
	{
				temp = new SetStatement();
			} 
			else if (!fallback &&query.getDrop() != null) 
	{
				temp = new RawStatement();
			} 
			else if (!fallback &&query.getExplain() != null) 
	{
				temp = new ExplainStatement();
			} 
			else if (!fallback &&query.getUse() != null) 
	{
				temp = new UseStatement();
		}
			else if (!fallback &&query.getTransaction() != null) 
		{
				temp = new TransactionStatement();
			}
			else if (!fallback &&query.getCommit() != null) 
			{
				temp = new TransactionStatement();
			}
			else if (!fallback &&query.getRollback() != null) 
			{
				temp = new TransactionStatement();
			}
			else if (!fallback &&query.getCommand("GRANT") != null) 
			{
				temp = new RawStatement();
			}
			else if (!fallback &&query.getCommand("CURSOR") != null) 
			{
				temp = new RawStatement();
			}
			else if (!fallback && query.getCommit() != null) 
			{
				temp = new TransactionStatement();
			}
			else if (!fallback && conn.getBooleanProperty("autocache", false)) 
			{
				temp = new CacheStatement();
			} 
			else if (query.isCall()) 
			{
				temp = new RawStatement();
			}
			else if (conn.isQueryPassthrough()) 
			{
				temp = new RawStatement();
	}
		}
		// With no match, the query's own parse error takes precedence over the generic message.
		if (temp == null) {
			if (query.error != null) {
				throw query.error;
			}
			throw ExceptionFactory.create("CDataStatement", "Invalid statement for the command type specified. " + query.toSql());
		}
		// Each statement is initialized with command type 1 here, whichever overload called.
		temp.init(conn, query, 1);
		return temp;
}	

/**
 * Only a SELECT whose table name starts with sys_ in any case qualifies. NameUtil then decides
 * using the lower-cased name.
 */
private static boolean isSysStatement(JsonConnection conn, ParsedQuery query) 
{

	if(query.getSelect() != null) {
		String tableName = query.getSelect().getTableName();
		if(!JsonUtil.isNullOrEmpty(tableName)) {
			
			String lower = tableName.toLowerCase();
			
			if(lower.startsWith("sys_")) {
				return NameUtil.isSysProcedure(lower);
			}
		}
	}
	return false;
}

private static boolean isScopeIdentityQuery(ParsedQuery query, String tableName) 
{
	// True only for an empty table name with exactly one selected column that is a FunctionRef
	// named SCOPE_IDENTITY, in any case.
	return tableName != null && tableName.equals("") && query.getSelect() != null && query.getSelect().getColumns().size() == 1 && 
query.getSelect().getColumns().get(0) instanceof FunctionRef && ((ColumnRef)query.getSelect().getColumns().get(0)).getName().toUpperCase().equals("SCOPE_IDENTITY");
}

private static boolean isProcedureCall(ParsedQuery query) 
{
	// A missing target or target name is not a procedure call.
	if (query.getTarget() == null)
		return false;
	String name = query.getTarget().getName();
	if(name == null) return false;
		return CallNames.isProcedureName(name);
	}

private static boolean isFunctionCall(ParsedQuery query) 
{
	// A missing target or target name is not a function call.
	if (query.getTarget() == null)
		return false;
		String name = query.getTarget().getName();
	if(name == null) return false;
		return CallNames.isFunctionName(name);
}
}
