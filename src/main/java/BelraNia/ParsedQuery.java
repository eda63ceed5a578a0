package BelraNia;

import java.util.ArrayList;
import java.util.List;

/**
 * One statement of a SQL text: the text, how it was taken, the parsed statement, or the error
 * that stopped the parse.
 */
public class ParsedQuery implements Cloneable {
    private static final SqlDialect DEFAULT_DIALECT = new SqlDialect() {
    };

    private String sql;
    private ParseMode kind;
    private FromClause statement;
    public JsonException error;

    /**
     * PARSED parses the text as one statement; SP takes it as a procedure name; UNPARSED keeps the
     * text only. A parse error is kept, not thrown.
     */
    public ParsedQuery(String sql, SqlDialect dialect, ParseMode mode) {
        this.sql = sql;
        this.kind = mode;
        if (mode == ParseMode.UNPARSED) {
            return;
        }
        SqlDialect d = dialect == null ? DEFAULT_DIALECT : dialect;
        NameToken t = new NameToken(sql, d);
        try {
            if (mode == ParseMode.SP) {
                String[] parts = NameParser.parseQualifiedName(t, d);
                if (parts[2] == null) {
                    throw t.error(Messages.get("Expected stored procedure name but statement ended prematurely."));
                }
                statement = new ExecQuery(d, new TableReference(parts[0], parts[1], parts[2], parts[2]));
            } else {
                statement = NameParser.parseStatement(t, d);
            }
            while (t.peek().equals(";")) {
                t.next();
            }
            if (!t.isEnd()) {
                throw t.error(Messages.format("Syntax error near [{0}]", new Object[] { t.peek().text }), t.peek());
            }
        } catch (JsonException e) {
            statement = null;
            error = e;
        } catch (Exception e) {
            statement = null;
            error = new JsonException("SqlParser", e.getMessage(), e);
        }
    }

    private ParsedQuery(String sql, FromClause statement, JsonException error) {
        this.sql = sql;
        this.kind = ParseMode.PARSED;
        this.statement = statement;
        this.error = error;
    }

    public static SqlDialect defaultDialect() {
        return DEFAULT_DIALECT;
    }

    public static ParsedQuery parse(String sql) {
        return new ParsedQuery(sql, DEFAULT_DIALECT, ParseMode.PARSED);
    }

    public static ParsedQuery parse(String sql, SqlDialect dialect) {
        return new ParsedQuery(sql, dialect, ParseMode.PARSED);
    }

    /**
     * The statements of a text separated by semicolons. A statement that does not parse ends the
     * list: it holds the error and the rest of the text.
     */
    public static ParsedQuery[] parseAll(String sql, SqlDialect dialect) {
        SqlDialect d = dialect == null ? DEFAULT_DIALECT : dialect;
        String text = sql == null ? "" : sql;
        NameToken t = new NameToken(text, d);
        List<ParsedQuery> list = new ArrayList<ParsedQuery>();
        int start = 0;
        try {
            while (true) {
                while (t.peek().equals(";")) {
                    t.next();
                }
                if (t.isEnd()) {
                    break;
                }
                start = t.peek().position;
                FromClause stmt = NameParser.parseStatement(t, d);
                Token last = t.current();
                if (!t.isEnd() && !t.peek().equals(";")) {
                    throw t.error(Messages.format("Syntax error near [{0}]", new Object[] { t.peek().text }), t.peek());
                }
                list.add(new ParsedQuery(text.substring(start, last.position + last.text.length()), stmt, null));
            }
        } catch (JsonException e) {
            list.add(new ParsedQuery(text.substring(start).trim(), null, e));
        } catch (Exception e) {
            list.add(new ParsedQuery(text.substring(start).trim(), null, new JsonException("SqlParser", e.getMessage(), e)));
        }
        return list.toArray(new ParsedQuery[0]);
    }

    public String getSql() {
        return sql;
    }

    public ParseMode getKind() {
        return kind;
    }

    public JsonException getFailure() {
        return error;
    }

    /** The parsed statement; null when the text was not parsed or did not parse. */
    public FromClause getStatement() {
        return statement;
    }

    /** The table, or procedure, the statement works on. */
    public TableReference getTarget() {
        return statement == null ? null : statement.getTable();
    }

    public SelectQuery getSelect() {
        return statement instanceof SelectQuery ? (SelectQuery) statement : null;
    }

    public InsertQuery getInsert() {
        return statement instanceof InsertQuery && !((InsertQuery) statement).isReplace() ? (InsertQuery) statement : null;
    }

    public InsertQuery getReplace() {
        return statement instanceof InsertQuery && ((InsertQuery) statement).isReplace() ? (InsertQuery) statement : null;
    }

    public UpdateQuery getUpdate() {
        return statement instanceof UpdateQuery ? (UpdateQuery) statement : null;
    }

    public DeleteQuery getDelete() {
        return statement instanceof DeleteQuery ? (DeleteQuery) statement : null;
    }

    public ExecQuery getExec() {
        return statement instanceof ExecQuery ? (ExecQuery) statement : null;
    }

    public CreateTableCommand getCreate() {
        return statement instanceof CreateTableCommand ? (CreateTableCommand) statement : null;
    }

    public AlterTableCommand getAlter() {
        return statement instanceof AlterTableCommand ? (AlterTableCommand) statement : null;
    }

    public KeywordCommand getDrop() {
        return command("DROP");
    }

    public KeywordCommand getTruncate() {
        return command("TRUNCATE");
    }

    public boolean isCall() {
        return statement instanceof CallStatement;
    }

    public KeywordCommand getCache() {
        return command("CACHE");
    }

    public KeywordCommand getReplicate() {
        return command("REPLICATE");
    }

    public KeywordCommand getSet() {
        return command("SET");
    }

    public KeywordCommand getShow() {
        return command("SHOW");
    }

    public KeywordCommand getUse() {
        return command("USE");
    }

    public KeywordCommand getExplain() {
        return command("EXPLAIN");
    }

    public KeywordCommand getTransaction() {
        return command("BEGIN");
    }

    public KeywordCommand getCommit() {
        return command("COMMIT");
    }

    public KeywordCommand getRollback() {
        return command("ROLLBACK");
    }

    private KeywordCommand command(String keyword) {
        return statement instanceof KeywordCommand && ((KeywordCommand) statement).getKeyword().equals(keyword) ? (KeywordCommand) statement : null;
    }

    /** The statement as SQL text; the text as given when it was not parsed. */
    public String toSql() {
        return statement == null ? sql : statement.toSql();
    }

    @Override
    public Object clone() {
        ParsedQuery copy = new ParsedQuery(sql, statement == null ? null : (FromClause) statement.clone(), error);
        copy.kind = kind;
        return copy;
    }

    @Override
    public String toString() {
        return sql;
    }

    /** The statement told by its leading keyword (GRANT, CURSOR, UPDATEGRAM ...); null for another statement. */
    public KeywordCommand getCommand(String keyword) {
        return command(keyword);
    }

    /** A statement built by the engine rather than parsed: its text is the statement's SQL. */
    public ParsedQuery(FromClause statement) {
        this(statement.toSql(), statement, null);
    }

    /** The table the statement works on (getTarget). */
    public TableReference getTable() {
        return getTarget();
    }

    /** The parsed statement (getStatement), as the remoting server's handlers name it. */
    public FromClause getTree() {
        return getStatement();
    }

    /** The error that stopped the parse (getFailure), or null. */
    public JsonException getError() {
        return getFailure();
    }
}
