package BelraNia;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class SqlParserTest {

    private static FromClause parse(String sql) {
        ParsedQuery q = ParsedQuery.parse(sql, null);
        assertNull(q.getFailure(), () -> q.getFailure().getMessage());
        return q.getStatement();
    }

    @Test
    void selectWithEveryClause() {
        SelectQueryWithColumns q = (SelectQueryWithColumns) parse(
                "SELECT DISTINCT a, b AS bb, [c d], COUNT(*) n, CASE WHEN a > 1 THEN 'x' ELSE 'y' END k "
                + "FROM cat.sch.tbl t LEFT OUTER JOIN o ON t.id = o.id "
                + "WHERE a = 1 AND NOT b LIKE 'x%' OR c IN (1, 2) AND d BETWEEN 1 AND 5 AND e IS NOT NULL "
                + "GROUP BY a HAVING COUNT(*) > 1 ORDER BY a DESC, b LIMIT 10 OFFSET 5");
        assertTrue(q.isDistinct());
        assertEquals("bb", q.getColumns().get(1).getAlias());
        assertEquals("c d", q.getColumns().get(2).getName());
        assertTrue(q.getColumns().get(3) instanceof FunctionRef);
        assertTrue(((SelectExpression) q.getColumns().get(4)).getExpression() instanceof CaseExpression);
        TableReference t = q.getTable();
        assertEquals("cat", t.getCatalog());
        assertEquals("sch", t.getSchema());
        assertEquals("tbl", q.getTableName());
        assertEquals("t", t.getAlias());
        assertEquals("LEFT", t.getJoinType());
        assertEquals("o", t.getJoinTable().getName());
        // OR binds looser than AND
        LogicalExpression or = (LogicalExpression) q.getWhere();
        assertEquals(LogicalOperator.Or, or.getOperator());
        assertTrue(((LogicalExpression) or.getLeft()).getRight() instanceof LogicalExpression);
        assertEquals(1, q.getGroupBy().size());
        assertTrue(q.getHaving() instanceof Comparison);
        assertTrue(q.getOrderBy().get(0).isDescending());
        assertFalse(q.getOrderBy().get(1).isDescending());
        assertEquals("10", q.getLimit().toSql());
        assertEquals("5", q.getOffset().toSql());
    }

    @Test
    void subqueriesParametersAndLiterals() {
        SelectQueryWithColumns q = (SelectQueryWithColumns) parse(
                "SELECT * FROM (SELECT x FROM u) s WHERE x IN (SELECT y FROM v) AND y = ? AND z = @z AND w = 'it''s' -- note");
        assertTrue(q.isAllColumns());
        assertTrue(q.getTable().hasSubquery());
        assertEquals(2, q.getParameters().size());
        assertEquals("@z", q.getParameters().get(1).getName());
        assertTrue(NameParser.isParameter(q.getParameters().get(0)));
        assertEquals("it's", ((TypedValue) ((Comparison) ((LogicalExpression) q.getWhere()).getRight()).getRight()).getString());
        CompoundQuery u = (CompoundQuery) ParsedQuery.parse("SELECT a FROM t UNION ALL SELECT b FROM u").getSelect();
        assertEquals("UNION ALL", u.getOperator());
        assertEquals("u", u.getRight().getTableName());
        assertEquals(TriState.FALSE, ParsedQuery.parse("SELECT * FROM sys_tables WHERE 1 = 0", null).getSelect().getWhere().getValue());
        assertEquals(TriState.UNKNOWN, ParsedQuery.parse("SELECT * FROM t WHERE a = 0", null).getSelect().getWhere().getValue());
    }

    @Test
    void callInBothFormsAndExec() {
        ParsedQuery braced = ParsedQuery.parse("{call sch.proc(?, ?)}", null);
        assertTrue(braced.isCall());
        CallStatement call = (CallStatement) braced.getStatement();
        assertEquals("proc", call.getProcedureName());
        assertEquals(2, call.getParameters().size());
        assertTrue(((CallStatement) parse("CALL proc")).getParameters().isEmpty());
        assertEquals(1, ((CallStatement) parse("{? = call proc(?)}")).getParameters().size());
        assertEquals("Expected '?' but found: a.", ParsedQuery.parse("CALL proc(a)", null).getFailure().getMessage());

        ExecQuery exec = ParsedQuery.parse("EXEC proc @a = 1, 'x'", null).getExec();
        assertEquals("proc", exec.getProcedureName());
        assertEquals("a", exec.getArgumentNames().get(0));
        assertNull(exec.getArgumentNames().get(1));
        assertEquals("proc", new ParsedQuery("proc", null, ParseMode.SP).getTarget().getName());
    }

    @Test
    void batchAndOtherStatements() {
        ParsedQuery[] all = ParsedQuery.parseAll("INSERT INTO t (a) VALUES (?); UPDATE t SET a = 1 WHERE b = 2;; DELETE FROM t", null);
        assertEquals(3, all.length);
        assertEquals("UPDATE t SET a = 1 WHERE b = 2", all[1].getSql());
        assertNotNull(all[0].getInsert());
        assertNotNull(all[1].getUpdate());
        assertNotNull(all[2].getDelete());
        assertNotNull(ParsedQuery.parse("CACHE t SELECT * FROM t", null).getCache());
        assertNotNull(ParsedQuery.parse("REPLICATE t", null).getReplicate());
        assertEquals("x", ParsedQuery.parse("SET x = 1", null).getSet().getName());
        assertEquals("TABLES", ParsedQuery.parse("SHOW TABLES", null).getShow().getWords().get(0));
        assertEquals("db", ParsedQuery.parse("USE db", null).getUse().getName());
        assertNotNull(ParsedQuery.parse("EXPLAIN SELECT 1", null).getExplain());
        assertNotNull(ParsedQuery.parse("BEGIN TRANSACTION", null).getTransaction());
        assertNotNull(ParsedQuery.parse("COMMIT", null).getCommit());
        assertNotNull(ParsedQuery.parse("ROLLBACK", null).getRollback());
        assertEquals(5, ((SelectQueryWithColumns) parse("SELECT * FROM t WITH MAX CONNECTIONS 5")).getCacheClause().getMaxConnections());
        CreateTableCommand create = ParsedQuery.parse("CREATE TABLE t (id INT, name VARCHAR(50) NOT NULL, PRIMARY KEY (id))").getCreate();
        assertTrue(create.getColumnDefinitions().get(0).primaryKey);
        assertEquals("50", create.getColumnDefinitions().get(1).size);
        RenameColumnAction rename = (RenameColumnAction) ParsedQuery.parse("ALTER TABLE t RENAME COLUMN a TO b").getAlter().getClauses().get(0);
        assertEquals("b", rename.getTarget().getName());
        assertNotNull(ParsedQuery.parse("DROP TABLE IF EXISTS t").getDrop());
    }

    @Test
    void alterTableWritesEachColumnOfAnAddAction() {
        ColumnList2<ColumnDefinition> columns = new ColumnList2<ColumnDefinition>();
        for (String name : new String[] { "a", "b" }) {
            ColumnDefinition d = new ColumnDefinition();
            d.name = name;
            d.dataType = "INT";
            columns.add(d);
        }
        AlterTableCommand alter = new AlterTableCommand(null);
        alter.setTable(new TableReference("t"));
        alter.addClause(new AddColumnClause(columns, false, false));
        assertEquals(2, ParsedQuery.parse(alter.toSql()).getAlter().getClauses().size());
    }

    @Test
    void syntaxErrorsCarryMessageAndPosition() {
        QueryParseException e = (QueryParseException) ParsedQuery.parse("SELECT * FROM t WHERE", null).getFailure();
        assertEquals("Syntax error near [end of statement]", e.getMessage());
        assertEquals(21, e.getPosition());
        assertEquals("Syntax error near [x]. Expected an integer value.",
                ParsedQuery.parse("SELECT * FROM t WITH MAX CONNECTIONS x", null).getFailure().getMessage());

        ParsedQuery[] all = ParsedQuery.parseAll("SELECT 1; SELECT FROM t; SELECT 3", null);
        assertEquals(2, all.length);
        assertNull(all[0].getFailure());
        assertEquals("SELECT FROM t; SELECT 3", all[1].getSql());
        assertEquals(17, ((QueryParseException) all[1].getFailure()).getPosition());
        assertEquals("Unterminated string literal at position 7.", ParsedQuery.parse("SELECT 'x", null).getFailure().getMessage());
    }
}
