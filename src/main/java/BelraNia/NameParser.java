package BelraNia;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The SQL parser: reads statements, queries, expressions and qualified names from a NameToken.
 * Every method starts at the token after the last one read and leaves the last token of what it
 * read as the current one.
 */
public final class NameParser {
    private static final Set<String> RESERVED = new HashSet<String>(Arrays.asList("SELECT", "FROM", "WHERE", "GROUP", "ORDER", "BY",
            "HAVING", "LIMIT", "OFFSET", "JOIN", "INNER", "LEFT", "RIGHT", "FULL", "OUTER", "CROSS", "ON", "UNION", "INTERSECT", "EXCEPT", "AND", "OR", "NOT", "IN",
            "IS", "LIKE", "BETWEEN", "AS", "WITH", "CASE", "WHEN", "THEN", "ELSE", "END", "SET", "VALUES", "INTO", "EXISTS", "ASC", "DESC",
            "DISTINCT", "TOP"));

    private final NameToken t;
    private final SqlDialect dialect;
    private final List<TypedValue> parameters = new ArrayList<TypedValue>();

    private NameParser(NameToken t, SqlDialect dialect) {
        this.t = t;
        this.dialect = dialect;
    }

    /** [catalog.][schema.]name as {catalog, schema, name}; missing parts are null. */
    public static String[] parse(NameToken t) throws JsonException {
        return new NameParser(t, null).qualifiedName();
    }

    public static String[] parseQualifiedName(NameToken t, SqlDialect dialect) throws JsonException {
        return new NameParser(t, dialect).qualifiedName();
    }

    /** One expression. */
    public static Session parse(NameToken t, FromClause owner) throws JsonException {
        return new NameParser(t, owner == null ? null : owner.getDialect()).expression();
    }

    /** One expression, or null (the empty expression) when a comma, ) or the end comes first. */
    public static Session parseExpression(NameToken t, FromClause owner) throws JsonException {
        Token p = t.peek();
        if (p.isEnd() || p.equals(",") || p.equals(")")) {
            return null;
        }
        return parse(t, owner);
    }

    public static boolean isEmptyExpression(Session expression) {
        return expression == null;
    }

    /** A SELECT query. */
    public static SelectQuery compile(NameToken t, SqlDialect dialect) throws JsonException {
        NameParser p = new NameParser(t, dialect);
        SelectQuery q = p.select();
        q.parameters.addAll(p.parameters);
        return q;
    }

    /** A FROM source written as an expression: a (SELECT ...) or a name. */
    public static Session buildSource(NameToken t, FromClause owner) throws JsonException {
        return new NameParser(t, owner == null ? null : owner.getDialect()).primary();
    }

    /** One statement, with the parameters it holds in the order written. */
    public static FromClause parseStatement(NameToken t, SqlDialect dialect) throws Exception {
        NameParser p = new NameParser(t, dialect);
        FromClause stmt = p.statement();
        if (!(stmt instanceof CallStatement)) {
            stmt.parameters.addAll(p.parameters);
        }
        return stmt;
    }

    public static boolean isParameter(Session expression) {
        return expression instanceof TypedValue && ((TypedValue) expression).isParameter();
    }

    /** A server variable, @@name. */
    public static boolean isVariable(Session expression) {
        return isParameter(expression) && ((TypedValue) expression).getName().startsWith("@@");
    }

    /** A query with a cache clause of its own is not put through the automatic cache. */
    public static boolean isNoCache(SelectQueryWithColumns query) {
        return query != null && query.getCacheClause() != null;
    }

    // ---- statements

    private FromClause statement() throws Exception {
        Token p = t.peek();
        if (p.equals("{")) {
            t.next();
            if (t.peek().equals("?")) {
                t.next();
                t.expect("=");
            }
            FromClause s = statement();
            t.expect("}");
            return s;
        }
        if (p.equals("SELECT") || p.equals("(")) {
            return select();
        }
        if (p.equals("INSERT") || p.equals("REPLACE")) {
            return insert();
        }
        if (p.equals("UPDATE")) {
            return update();
        }
        if (p.equals("DELETE")) {
            return delete();
        }
        if (p.equals("EXEC") || p.equals("EXECUTE")) {
            return exec();
        }
        if (p.equals("CALL")) {
            return new CallStatement(t, dialect);
        }
        if (p.equals("CACHE") || p.equals("REPLICATE")) {
            return cache();
        }
        if (p.equals("SET")) {
            return set();
        }
        if (p.equals("SHOW")) {
            return show();
        }
        if (p.equals("USE")) {
            t.next();
            KeywordCommand c = new KeywordCommand(dialect, "USE");
            c.setName(name(t.next()));
            return c;
        }
        if (p.equals("EXPLAIN")) {
            t.next();
            KeywordCommand c = new KeywordCommand(dialect, "EXPLAIN");
            c.setStatement(statement());
            return c;
        }
        if (p.equals("CREATE")) {
            return createTable();
        }
        if (p.equals("ALTER")) {
            return alterTable();
        }
        if (p.equals("DROP") || p.equals("TRUNCATE")) {
            KeywordCommand c = new KeywordCommand(dialect, t.next().text);
            if (p.equals("DROP") || t.peek().equals("TABLE")) {
                t.expect("TABLE");
            }
            c.getWords().add("TABLE");
            if (p.equals("DROP") && t.peek().equals("IF")) {
                t.next();
                t.expect("EXISTS");
                c.getWords().add("IF");
                c.getWords().add("EXISTS");
            }
            c.setTable(tableName());
            return c;
        }
        if (p.equals("BEGIN") || p.equals("START") || p.equals("COMMIT") || p.equals("ROLLBACK")) {
            t.next();
            if (p.equals("START")) {
                t.expect("TRANSACTION");
            } else if (t.peek().equals("TRAN") || t.peek().equals("TRANSACTION") || t.peek().equals("WORK")) {
                t.next();
            }
            return new KeywordCommand(dialect, p.equals("START") ? "BEGIN" : p.text);
        }
        throw t.error(Messages.format("Syntax error near [{0}]", new Object[] { text(p) }), p);
    }

    private InsertQuery insert() throws JsonException {
        boolean replace = t.next().equals("REPLACE");
        if (t.peek().equals("INTO")) {
            t.next();
        }
        InsertQuery q = new InsertQuery(dialect, tableName());
        q.setReplace(replace);
        if (t.peek().equals("(")) {
            t.next();
            do {
                q.getColumns().add(columnName());
            } while (comma());
            t.expect(")");
        }
        if (t.peek().equals("SELECT") || t.peek().equals("(")) {
            q.setSelect(select());
            return q;
        }
        t.expect("VALUES");
        do {
            t.expect("(");
            ColumnList2<Session> row = new ColumnList2<Session>();
            do {
                row.add(expression());
            } while (comma());
            t.expect(")");
            q.getRows().add(row);
        } while (comma());
        return q;
    }

    private UpdateQuery update() throws JsonException {
        t.next();
        UpdateQuery q = new UpdateQuery(dialect, tableName());
        t.expect("SET");
        do {
            q.getTargetColumns().add(columnName());
            t.expect("=");
            q.getSourceColumns().add(expression());
        } while (comma());
        if (t.peek().equals("WHERE")) {
            t.next();
            q.setWhere(expression());
        }
        return q;
    }

    private DeleteQuery delete() throws JsonException {
        t.next();
        if (t.peek().equals("FROM")) {
            t.next();
        }
        DeleteQuery q = new DeleteQuery(dialect, tableName());
        if (t.peek().equals("WHERE")) {
            t.next();
            q.setWhere(expression());
        }
        return q;
    }

    private ExecQuery exec() throws JsonException {
        t.next();
        String[] parts = qualifiedName();
        if (parts[2] == null) {
            throw t.error(Messages.get("Expected stored procedure name but statement ended prematurely."));
        }
        ExecQuery q = new ExecQuery(dialect, new TableReference(parts[0], parts[1], parts[2], parts[2]));
        if (atStatementEnd()) {
            return q;
        }
        do {
            String argName = null;
            int m = t.mark();
            Token p = t.next();
            if (p.type == Token.PARAMETER && p.text.startsWith("@") && t.peek().equals("=")) {
                t.next();
                argName = p.text.substring(1);
            } else {
                t.reset(m);
            }
            q.getArgumentNames().add(argName);
            q.getArguments().add(expression());
        } while (comma());
        return q;
    }

    private KeywordCommand cache() throws JsonException {
        KeywordCommand c = new KeywordCommand(dialect, t.next().text);
        if (!atStatementEnd() && !t.peek().equals("SELECT") && !t.peek().equals("(")) {
            c.setTable(tableName());
        }
        if (t.peek().equals("SELECT") || t.peek().equals("(")) {
            c.setStatement(select());
        }
        return c;
    }

    private KeywordCommand set() throws JsonException {
        t.next();
        KeywordCommand c = new KeywordCommand(dialect, "SET");
        if (t.peek().equals("SESSION") || t.peek().equals("GLOBAL") || t.peek().equals("LOCAL")) {
            c.getWords().add(t.next().text.toUpperCase());
        }
        Token n = t.next();
        StringBuilder setName = new StringBuilder(n.type == Token.PARAMETER ? n.text : name(n));
        while (t.peek().equals(".")) {
            t.next();
            setName.append('.').append(name(t.next()));
        }
        c.setName(setName.toString());
        if (t.peek().equals("=") || t.peek().equals(":=") || t.peek().equals("TO")) {
            t.next();
        }
        c.setValue(expression());
        return c;
    }

    private KeywordCommand show() throws JsonException {
        t.next();
        KeywordCommand c = new KeywordCommand(dialect, "SHOW");
        while (!atStatementEnd() && !t.peek().equals("LIKE")) {
            Token w = t.next();
            c.getWords().add(w.value);
        }
        if (c.getWords().isEmpty()) {
            throw t.error(Messages.format("Syntax error near [{0}]", new Object[] { text(t.peek()) }), t.peek());
        }
        if (t.peek().equals("LIKE")) {
            t.next();
            c.setValue(expression());
        }
        return c;
    }

    private CreateTableCommand createTable() throws JsonException {
        t.next();
        t.expect("TABLE");
        CreateTableCommand c = new CreateTableCommand(dialect);
        if (t.peek().equals("IF")) {
            t.next();
            t.expect("NOT");
            t.expect("EXISTS");
            c.setIfNotExists(true);
        }
        c.setTable(tableName());
        t.expect("(");
        do {
            if (t.peek().equals("PRIMARY")) {
                t.next();
                t.expect("KEY");
                t.expect("(");
                do {
                    String key = name(t.next());
                    for (ColumnDefinition d : c.getColumnDefinitions()) {
                        if (d.name.equalsIgnoreCase(key)) {
                            d.primaryKey = true;
                            d.nullable = false;
                        }
                    }
                } while (comma());
                t.expect(")");
            } else {
                c.getColumnDefinitions().add(columnDefinition());
            }
        } while (comma());
        t.expect(")");
        return c;
    }

    private AlterTableCommand alterTable() throws JsonException {
        t.next();
        t.expect("TABLE");
        AlterTableCommand c = new AlterTableCommand(dialect);
        c.setTable(tableName());
        do {
            Token a = t.next();
            if (a.equals("RENAME")) {
                t.expect("COLUMN");
                ColumnRef from = columnName();
                t.expect("TO");
                c.addClause(new RenameColumnAction(from, columnName()));
                continue;
            }
            AlterActionType type;
            if (a.equals("ADD")) {
                type = AlterActionType.ADD_COLUMN;
            } else if (a.equals("DROP")) {
                type = AlterActionType.DROP_COLUMN;
            } else if (a.equals("ALTER") || a.equals("MODIFY")) {
                type = AlterActionType.ALTER_COLUMN;
            } else {
                throw t.error(Messages.format("Syntax error near [{0}]", new Object[] { text(a) }), a);
            }
            if (t.peek().equals("COLUMN")) {
                t.next();
            }
            ColumnDefinition d;
            if (type == AlterActionType.DROP_COLUMN) {
                d = new ColumnDefinition();
                d.name = name(t.next());
            } else {
                d = columnDefinition();
            }
            c.addClause(new ColumnAction(type, d));
        } while (comma());
        return c;
    }

    /** name type[(size[, scale])] [NOT NULL | NULL | PRIMARY KEY | UNIQUE | AUTO_INCREMENT | DEFAULT value] ... */
    private ColumnDefinition columnDefinition() throws JsonException {
        ColumnDefinition d = new ColumnDefinition();
        d.name = name(t.next());
        d.dataType = name(t.next());
        if (t.peek().equals("(")) {
            t.next();
            d.size = t.next().text;
            if (comma()) {
                d.scale = t.next().text;
            }
            t.expect(")");
        }
        while (true) {
            Token p = t.peek();
            if (p.equals("NOT")) {
                t.next();
                t.expect("NULL");
                d.nullable = false;
            } else if (p.equals("NULL")) {
                t.next();
            } else if (p.equals("PRIMARY")) {
                t.next();
                t.expect("KEY");
                d.primaryKey = true;
                d.nullable = false;
            } else if (p.equals("UNIQUE")) {
                t.next();
                d.unique = true;
            } else if (p.equals("AUTO_INCREMENT") || p.equals("AUTOINCREMENT") || p.equals("IDENTITY")) {
                t.next();
                d.extra = "AutoIncrement";
            } else if (p.equals("DEFAULT")) {
                t.next();
                additive();
            } else {
                return d;
            }
        }
    }

    // ---- queries

    private SelectQuery select() throws JsonException {
        SelectQuery q = selectCore();
        while (t.peek().equals("UNION") || t.peek().equals("INTERSECT") || t.peek().equals("EXCEPT")) {
            String op = t.next().text.toUpperCase();
            if (op.equals("UNION") && t.peek().equals("ALL")) {
                t.next();
                op = "UNION ALL";
            }
            q = new CompoundQuery(dialect, q, op, selectCore());
        }
        return q;
    }

    private SelectQuery selectCore() throws JsonException {
        if (t.peek().equals("(")) {
            t.next();
            SelectQuery q = select();
            t.expect(")");
            return q;
        }
        t.expect("SELECT");
        SelectQueryWithColumns q = new SelectQueryWithColumns(dialect);
        if (t.peek().equals("DISTINCT")) {
            t.next();
            q.setDistinct(true);
        } else if (t.peek().equals("ALL")) {
            t.next();
        }
        if (t.peek().equals("TOP")) {
            t.next();
            q.setLimit(primary());
        }
        do {
            if (t.peek().equals("*")) {
                t.next();
                q.setAllColumns(true);
                q.getColumns().add(new Wildcard(null));
            } else {
                q.getColumns().add(selectItem());
            }
        } while (comma());
        if (t.peek().equals("FROM")) {
            t.next();
            q.setTable(tableSource());
        }
        if (t.peek().equals("WHERE")) {
            t.next();
            q.setWhere(expression());
        }
        if (t.peek().equals("GROUP")) {
            t.next();
            t.expect("BY");
            do {
                q.getGroupBy().add(new GroupItem(expression()));
            } while (comma());
        }
        if (t.peek().equals("HAVING")) {
            t.next();
            q.setHaving(expression());
        }
        if (t.peek().equals("ORDER")) {
            t.next();
            t.expect("BY");
            do {
                Session e = expression();
                boolean desc = false;
                if (t.peek().equals("ASC") || t.peek().equals("DESC")) {
                    desc = t.next().equals("DESC");
                }
                q.getOrderBy().add(new OrderClause(e, desc));
            } while (comma());
        }
        if (t.peek().equals("LIMIT")) {
            t.next();
            Session first = additive();
            if (comma()) {
                // LIMIT offset, count
                q.setOffset(first);
                q.setLimit(additive());
            } else {
                q.setLimit(first);
            }
        }
        if (t.peek().equals("OFFSET")) {
            t.next();
            q.setOffset(additive());
            if (t.peek().equals("ROWS") || t.peek().equals("ROW")) {
                t.next();
            }
        }
        if (t.peek().equals("WITH")) {
            q.setCacheClause(cacheClause());
        }
        return q;
    }

    /** A cache clause; CacheClause reads from its leading keyword on. */
    private CacheClause cacheClause() throws JsonException {
        try {
            return new CacheClause(t, dialect);
        } catch (JsonException e) {
            throw e;
        } catch (Exception e) {
            throw new JsonException("SqlParser", e.getMessage(), e);
        }
    }

    private ColumnRef selectItem() throws JsonException {
        Session e = expression();
        String alias = alias();
        ColumnRef c;
        if (isParameter(e) && !isVariable(e)) {
            c = new ParamColumnRef(0, (TypedValue) e);
        } else {
            c = e instanceof ColumnRef ? (ColumnRef) e : new SelectExpression(e, alias);
        }
        if (alias != null) {
            c.setAlias(alias);
        }
        return c;
    }

    private String alias() throws JsonException {
        Token p = t.peek();
        if (p.equals("AS")) {
            t.next();
            Token a = t.next();
            if (a.type != Token.WORD && a.type != Token.QUOTED && a.type != Token.STRING) {
                throw t.error(Messages.format("Syntax error near [{0}]. Expected an alias.", new Object[] { text(a) }), a);
            }
            return a.value;
        }
        if (p.type == Token.QUOTED || (p.type == Token.WORD && !RESERVED.contains(p.text.toUpperCase()))) {
            return t.next().value;
        }
        return null;
    }

    private TableReference tableSource() throws JsonException {
        TableReference first = tablePrimary();
        TableReference last = first;
        while (true) {
            Token p = t.peek();
            String type;
            if (p.equals(",")) {
                t.next();
                type = "CROSS";
            } else if (p.equals("JOIN") || p.equals("INNER") || p.equals("LEFT") || p.equals("RIGHT") || p.equals("FULL") || p.equals("CROSS")) {
                t.next();
                type = p.equals("JOIN") ? "INNER" : p.text.toUpperCase();
                if (!p.equals("JOIN")) {
                    if (t.peek().equals("OUTER")) {
                        t.next();
                    }
                    t.expect("JOIN");
                }
            } else {
                return first;
            }
            TableReference right = tablePrimary();
            Session on = null;
            if (t.peek().equals("ON")) {
                t.next();
                on = expression();
            }
            last.setJoin(type, right, on);
            last = right;
        }
    }

    private TableReference tablePrimary() throws JsonException {
        if (t.peek().equals("(")) {
            t.next();
            if (!t.peek().equals("SELECT") && !t.peek().equals("(")) {
                TableReference nested = tableSource();
                t.expect(")");
                return new TableReference(nested);
            }
            SelectQuery sub = select();
            t.expect(")");
            return new TableReference(sub, alias());
        }
        TableReference named = tableName();
        String alias = alias();
        return alias == null ? named : new TableReference(named.getCatalog(), named.getSchema(), named.getName(), alias);
    }

    private TableReference tableName() throws JsonException {
        String[] parts = qualifiedName();
        if (parts[2] == null) {
            throw t.error(Messages.format("Syntax error near [{0}]. Expected a table name.", new Object[] { text(t.peek()) }), t.peek());
        }
        return new TableReference(parts[0], parts[1], parts[2], null);
    }

    private ColumnRef columnName() throws JsonException {
        Session e = primary();
        if (!(e instanceof ColumnRef) || e instanceof FunctionRef) {
            throw t.error(Messages.format("Syntax error near [{0}]. Expected a column name.", new Object[] { text(t.current()) }));
        }
        return (ColumnRef) e;
    }

    private String[] qualifiedName() throws JsonException {
        String[] result = new String[3];
        if (t.peek().isEnd()) {
            return result;
        }
        List<String> parts = new ArrayList<String>();
        parts.add(name(t.next()));
        while (t.peek().equals(".")) {
            t.next();
            if (t.peek().equals(".")) {
                parts.add(null);
                continue;
            }
            parts.add(name(t.next()));
        }
        if (parts.size() > 3) {
            throw t.error(Messages.format("Syntax error near [{0}]. A name has at most three parts.", new Object[] { text(t.current()) }));
        }
        for (int i = 0; i < parts.size(); i++) {
            result[3 - parts.size() + i] = parts.get(i);
        }
        return result;
    }

    private String name(Token n) throws JsonException {
        if (n.type == Token.QUOTED || (n.type == Token.WORD && !RESERVED.contains(n.text.toUpperCase()))) {
            return n.value;
        }
        throw t.error(Messages.format("Syntax error near [{0}]. Expected a name.", new Object[] { text(n) }), n);
    }

    // ---- expressions

    private Session expression() throws JsonException {
        Session left = and();
        while (t.peek().equals("OR")) {
            t.next();
            left = new LogicalExpression(left, LogicalOperator.Or, and());
        }
        return left;
    }

    private Session and() throws JsonException {
        Session left = not();
        while (t.peek().equals("AND")) {
            t.next();
            left = new LogicalExpression(left, LogicalOperator.And, not());
        }
        return left;
    }

    private Session not() throws JsonException {
        if (t.peek().equals("NOT")) {
            t.next();
            return new LogicalExpression(not(), LogicalOperator.Not, null);
        }
        if (t.peek().equals("EXISTS")) {
            t.next();
            t.expect("(");
            SelectQuery sub = select();
            t.expect(")");
            return new ExistsClause(sub);
        }
        return predicate();
    }

    private Session predicate() throws JsonException {
        Session left = additive();
        Token p = t.peek();
        ComparisonOperator op = null;
        if (p.equals("=") || p.equals("==")) {
            op = ComparisonOperator.EQUAL;
        } else if (p.equals("<>") || p.equals("!=")) {
            op = ComparisonOperator.NOT_EQUAL;
        } else if (p.equals("<")) {
            op = ComparisonOperator.SMALLER;
        } else if (p.equals("<=")) {
            op = ComparisonOperator.SMALLER_EQUAL;
        } else if (p.equals(">")) {
            op = ComparisonOperator.BIGGER;
        } else if (p.equals(">=")) {
            op = ComparisonOperator.BIGGER_EQUAL;
        }
        if (op != null) {
            t.next();
            return new Comparison(left, op, additive());
        }
        if (p.equals("IS")) {
            t.next();
            boolean not = false;
            if (t.peek().equals("NOT")) {
                t.next();
                not = true;
            }
            t.expect("NULL");
            return new NullCondition(left, not);
        }
        boolean not = false;
        if (p.equals("NOT")) {
            t.next();
            not = true;
            p = t.peek();
        }
        if (p.equals("LIKE")) {
            t.next();
            return new Comparison(left, not ? ComparisonOperator.NOT_LIKE : ComparisonOperator.LIKE, additive());
        }
        if (p.equals("BETWEEN")) {
            t.next();
            Session low = additive();
            t.expect("AND");
            return new BetweenCondition(left, low, additive(), not);
        }
        if (p.equals("IN")) {
            t.next();
            t.expect("(");
            if (t.peek().equals("SELECT")) {
                SelectQuery sub = select();
                t.expect(")");
                return new SubqueryClause(left, sub, not);
            }
            ColumnList2<Session> values = new ColumnList2<Session>();
            do {
                values.add(expression());
            } while (comma());
            t.expect(")");
            return new InCondition(left, values, not);
        }
        if (not) {
            throw t.error(Messages.format("Syntax error near [{0}]", new Object[] { text(p) }), p);
        }
        return left;
    }

    private Session additive() throws JsonException {
        Session left = multiplicative();
        while (t.peek().equals("+") || t.peek().equals("-") || t.peek().equals("||")) {
            String op = t.next().text;
            left = new ArithmeticExpression(left, op, multiplicative());
        }
        return left;
    }

    private Session multiplicative() throws JsonException {
        Session left = unary();
        while (t.peek().equals("*") || t.peek().equals("/") || t.peek().equals("%")) {
            String op = t.next().text;
            left = new ArithmeticExpression(left, op, unary());
        }
        return left;
    }

    private Session unary() throws JsonException {
        if (t.peek().equals("-")) {
            t.next();
            Session e = unary();
            if (e instanceof TypedValue && ((TypedValue) e).getDataType() == DataType.NUMBER) {
                String s = ((TypedValue) e).toSql();
                return number(s.startsWith("-") ? s.substring(1) : "-" + s);
            }
            return new ArithmeticExpression(new TypedValue(DataType.NUMBER, Integer.valueOf(0)), "-", e);
        }
        if (t.peek().equals("+")) {
            t.next();
            return unary();
        }
        return primary();
    }

    private Session primary() throws JsonException {
        Token n = t.next();
        switch (n.type) {
        case Token.STRING:
            return new TypedValue(DataType.STRING, n.value);
        case Token.NUMBER:
            return number(n.text);
        case Token.PARAMETER: {
            TypedValue param = new TypedValue(n.text);
            parameters.add(param);
            return param;
        }
        case Token.QUOTED:
            return nameExpression(n);
        case Token.WORD:
            break;
        default:
            if (n.equals("(")) {
                if (t.peek().equals("SELECT")) {
                    SelectQuery sub = select();
                    t.expect(")");
                    return new SubqueryClause(null, sub, false);
                }
                Session e = expression();
                if (t.peek().equals(",")) {
                    List<Session> list = new ArrayList<Session>();
                    list.add(e);
                    while (comma()) {
                        list.add(expression());
                    }
                    e = new ExpressionList(list.toArray(new Session[0]));
                }
                t.expect(")");
                return e;
            }
            if (n.equals("{")) {
                return escape();
            }
            throw t.error(Messages.format("Syntax error near [{0}]", new Object[] { text(n) }), n);
        }
        String word = n.text.toUpperCase();
        if (word.equals("NULL")) {
            return new TypedValue(DataType.NULL, null);
        }
        if (word.equals("TRUE") || word.equals("FALSE")) {
            return new TypedValue(DataType.BOOLEAN, Boolean.valueOf(word.equals("TRUE")));
        }
        if (word.equals("CASE")) {
            return caseExpression();
        }
        if (word.equals("CAST") && t.peek().equals("(")) {
            t.next();
            Session e = expression();
            t.expect("AS");
            StringBuilder type = new StringBuilder(name(t.next()));
            if (t.peek().equals("(")) {
                t.next();
                type.append('(').append(t.next().text);
                while (comma()) {
                    type.append(',').append(t.next().text);
                }
                t.expect(")");
                type.append(')');
            }
            t.expect(")");
            return new CastExpression(e, type.toString());
        }
        if (RESERVED.contains(word) && !((word.equals("LEFT") || word.equals("RIGHT")) && t.peek().equals("("))) {
            throw t.error(Messages.format("Syntax error near [{0}]", new Object[] { text(n) }), n);
        }
        return nameExpression(n);
    }

    /** A column [table.]column, table.*, or a function call name(arguments). */
    private Session nameExpression(Token first) throws JsonException {
        List<String> parts = new ArrayList<String>();
        parts.add(first.value);
        while (t.peek().equals(".")) {
            t.next();
            if (t.peek().equals("*")) {
                t.next();
                return new Wildcard(qualifier(parts, parts.size()));
            }
            parts.add(name(t.next()));
        }
        String last = parts.get(parts.size() - 1);
        if (t.peek().equals("(") && first.type == Token.WORD) {
            t.next();
            boolean distinct = false;
            ColumnList2<Session> args = new ColumnList2<Session>();
            if (t.peek().equals("DISTINCT")) {
                t.next();
                distinct = true;
            }
            if (t.peek().equals("*")) {
                t.next();
                args.add(new ColumnRef("*"));
            } else if (!t.peek().equals(")")) {
                do {
                    args.add(expression());
                } while (comma());
            }
            t.expect(")");
            return new FunctionRef(last, args, distinct);
        }
        return new ColumnRef(qualifier(parts, parts.size() - 1), last);
    }

    private static TableReference qualifier(List<String> parts, int count) {
        if (count == 0) {
            return null;
        }
        String[] q = new String[3];
        for (int i = 0; i < count && i < 3; i++) {
            q[3 - Math.min(count, 3) + i] = parts.get(count - Math.min(count, 3) + i);
        }
        return new TableReference(q[0], q[1], q[2], null);
    }

    private Session caseExpression() throws JsonException {
        Session operand = t.peek().equals("WHEN") ? null : expression();
        ColumnList2<Session> whens = new ColumnList2<Session>();
        ColumnList2<Session> thens = new ColumnList2<Session>();
        while (t.peek().equals("WHEN")) {
            t.next();
            whens.add(expression());
            t.expect("THEN");
            thens.add(expression());
        }
        if (whens.isEmpty()) {
            throw t.error(Messages.format("Syntax error near [{0}]. Expected [WHEN].", new Object[] { text(t.peek()) }), t.peek());
        }
        Session elseValue = null;
        if (t.peek().equals("ELSE")) {
            t.next();
            elseValue = expression();
        }
        t.expect("END");
        return new CaseExpression(operand, whens, thens, elseValue);
    }

    /** The ODBC escapes {fn function(...)}, {d 'date'}, {t 'time'} and {ts 'timestamp'}. */
    private Session escape() throws JsonException {
        Token kind = t.next();
        Session e;
        if (kind.equals("fn")) {
            e = expression();
        } else if (kind.equals("d") || kind.equals("t") || kind.equals("ts")) {
            Token s = t.next();
            if (s.type != Token.STRING) {
                throw t.error(Messages.format("Syntax error near [{0}]", new Object[] { text(s) }), s);
            }
            e = new TypedValue(DataType.DATETIME, kind.equals("t") ? DateTime.parse("1970-01-01 " + s.value) : DateTime.parse(s.value));
        } else {
            throw t.error(Messages.format("Syntax error near [{0}]", new Object[] { text(kind) }), kind);
        }
        t.expect("}");
        return e;
    }

    private TypedValue number(String text) throws JsonException {
        try {
            if (text.indexOf('.') < 0 && text.indexOf('e') < 0 && text.indexOf('E') < 0) {
                long v = Long.parseLong(text);
                return new TypedValue(DataType.NUMBER, v == (int) v ? (Object) Integer.valueOf((int) v) : Long.valueOf(v));
            }
            return new TypedValue(DataType.NUMBER, new BigDecimal(text));
        } catch (NumberFormatException e) {
            try {
                return new TypedValue(DataType.NUMBER, new BigDecimal(text));
            } catch (NumberFormatException e2) {
                throw t.error(Messages.format("Syntax error near [{0}]. Invalid number.", new Object[] { text }));
            }
        }
    }

    private boolean comma() throws JsonException {
        if (t.peek().equals(",")) {
            t.next();
            return true;
        }
        return false;
    }

    private boolean atStatementEnd() throws JsonException {
        Token p = t.peek();
        return p.isEnd() || p.equals(";") || p.equals("}");
    }

    static String text(Token tok) {
        return tok.isEnd() ? "end of statement" : tok.text;
    }
}
