package BelraNia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;

/** The local SQL engine over the rows a source driver gives for SELECT * FROM table. */
class ExecEngineTest {
  private final List<String> asked = new ArrayList<String>();

  private static final Map<String, TableInfo[]> COLUMNS = new HashMap<String, TableInfo[]>();
  private static final Map<String, Object[][]> ROWS = new HashMap<String, Object[][]>();

  static {
    COLUMNS.put("people", new TableInfo[] { new TableInfo("id", "people", 4, 10), new TableInfo("name", "people", 12, 50),
        new TableInfo("dept", "people", 4, 10), new TableInfo("salary", "people", 8, 15) });
    ROWS.put("people", new Object[][] { { 1, "Ann", 10, 100.5 }, { 2, "bob", 20, 50.0 }, { 3, "Cid", 10, null }, { 4, "Dee", null, 75.0 } });
    COLUMNS.put("dept", new TableInfo[] { new TableInfo("id", "dept", 4, 10), new TableInfo("title", "dept", 12, 50) });
    ROWS.put("dept", new Object[][] { { 10, "Eng" }, { 20, "Ops" }, { 30, "Empty" } });
  }

  /** The rows of a table, as a source driver gives them. */
  private static class Rows implements ResultSetWrapper {
    private final TableInfo[] columns;
    private final Object[][] rows;
    private int index = -1;

    Rows(TableInfo[] columns, Object[][] rows) {
      this.columns = columns;
      this.rows = rows;
    }

    public boolean previous() {
      return --index >= 0;
    }

    public boolean next() {
      return ++index < rows.length;
    }

    public boolean isBeforeCurrent(int row) {
      return row < index;
    }

    public void reset() {
      index = -1;
    }

    public TableInfo[] getColumns() {
      return columns;
    }

    public Object getValue(int i) {
      return rows[index][i];
    }

    public Object getConvertedValue(int i, int type) {
      return rows[index][i];
    }

    public int getColumnCount() {
      return columns.length;
    }

    public int getRowCount() {
      return rows.length;
    }

    public void setConnection(ConnectionService connection) {
    }
  }

  private List<List<Object>> runMode(String sql, int mode, Object... params) throws Exception {
    final ConnectionContext source = new DriverWrapper(null) {
      @Override
      public ResultSetWrapper execute(RowQuery query, QueryParams parameters, int flags) {
        asked.add(query.getSqlText().getSql() + (flags == 0 ? "" : " #" + flags));
        String table = query.getSqlText().getTarget().getName();
        return new Rows(COLUMNS.get(table), flags == ModeUtil.SCHEMA_ONLY ? new Object[0][] : ROWS.get(table));
      }
    };
    CursorFactory model = new CursorFactory() {
      public Cursor createCursor(FromClause from, TableReference table, RowMapper mapper) {
        return from instanceof CompoundQuery ? new CompoundCursor(source, this, (CompoundQuery) from, mapper)
            : new TableCursor(source, this, table, mapper);
      }
    };
    QueryParams qp = new QueryParams();
    for (int i = 0; i < params.length; i += 2) {
      qp.add(new TypedValue2((String) params[i], params[i + 1]));
    }
    ParsedQuery query = ParsedQuery.parse(sql);
    NativeResultSet rs = new NativeResultSet(null, model);
    rs.open(query.getSelect(), qp, mode, null, null);
    List<List<Object>> out = new ArrayList<List<Object>>();
    List<Object> names = new ArrayList<Object>();
    for (TableInfo c : rs.getColumns()) {
      names.add(c.getColumnName());
    }
    out.add(names);
    while (rs.next()) {
      List<Object> row = new ArrayList<Object>();
      for (int i = 0; i < rs.getColumnCount(); i++) {
        row.add(rs.getValue(i));
      }
      out.add(row);
    }
    return out;
  }

  private List<List<Object>> run(String sql, Object... params) throws Exception {
    return runMode(sql, 0, params);
  }

  @Test
  void aggregatesOverNoRowsGiveOneRow() throws Exception {
    assertEquals("[[COUNT(*), MIN(name)], [0, null]]", run("SELECT COUNT(*), MIN(name) FROM people WHERE id > 9").toString());
  }

  @Test
  void whereUsesThreeValuedLogicAndHandsPlainComparisonsToTheSource() throws Exception {
    // NOT (salary > 60) is unknown for the null salary, so Cid is not kept
    assertEquals("[[id], [2]]", run("SELECT id FROM people WHERE dept > 0 AND NOT (salary > 60)").toString());
    assertEquals("[SELECT * FROM people WHERE dept > 0]", asked.toString());
    assertEquals("[[name], [Ann], [Dee]]", run("SELECT name FROM people WHERE name LIKE '%e%' OR id IN (1) ORDER BY 1").toString());
  }

  @Test
  void joinsKeepUnmatchedRowsOfLeftJoinAndRejectAmbiguousNames() throws Exception {
    assertEquals("[[name, title], [Ann, Eng], [Cid, Eng], [Dee, null], [bob, Ops]]",
        run("SELECT p.name, d.title FROM people p LEFT JOIN dept d ON p.dept = d.id ORDER BY p.name").toString());
    assertEquals("[[title], [Empty]]", run("SELECT title FROM dept d LEFT JOIN people p ON p.dept = d.id WHERE p.id IS NULL").toString());
    JsonException e = assertThrows(JsonException.class, () -> run("SELECT id FROM people p JOIN dept d ON p.dept = d.id"));
    assertTrue(e.getMessage().contains("Ambiguous column name [id]"), e.getMessage());
  }

  @Test
  void distinctOrderLimitOffsetAndParameters() throws Exception {
    assertEquals("[[dept], [10], [null]]", run("SELECT DISTINCT dept FROM people ORDER BY dept DESC LIMIT 2 OFFSET 1").toString());
    assertEquals("[[id], [1], [3], [4]]", run("SELECT id FROM people WHERE dept = ? OR name = @n", null, 10, "@n", "Dee").toString());
    assertEquals("[[id], [1]]", runMode("SELECT id FROM people ORDER BY id", 1).toString());
    assertEquals("[[id, name, dept, salary]]", runMode("SELECT * FROM people", ModeUtil.SCHEMA_ONLY).toString());
    assertEquals("[SELECT * FROM people #-1]", asked.subList(asked.size() - 1, asked.size()).toString());
  }

  @Test
  void functionsCaseCastAndUnions() throws Exception {
    assertEquals("[[UPPER(name), LEFT(name, 2), band, c], [BOB, bo, lo, 50]]",
        run("SELECT UPPER(name), LEFT(name, 2), CASE WHEN salary > 80 THEN 'hi' ELSE 'lo' END band, CAST(salary AS INT) c "
            + "FROM people WHERE id = 2").toString());
    assertEquals("[[id], [1], [2], [3], [4], [30]]", run("SELECT id FROM people UNION SELECT id FROM dept EXCEPT SELECT dept FROM people").toString());
    JsonException e = assertThrows(JsonException.class, () -> run("SELECT NOSUCH(id) FROM people"));
    assertTrue(e.getMessage().contains("Unknown function"), e.getMessage());
  }
}
