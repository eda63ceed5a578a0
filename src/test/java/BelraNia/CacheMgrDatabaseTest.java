package BelraNia;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.util.Vector;

import org.junit.jupiter.api.Test;

class CacheMgrDatabaseTest {
  private static int counter;

  private static CacheDatabase open() throws Exception {
    CacheDatabase db = new CacheDatabase("org.apache.derby.jdbc.EmbeddedDriver",
        "jdbc:derby:memory:cachemgr" + (++counter) + ";create=true", CacheDbType.Derby, new CacheSettings(), null);
    db.keepOpen = true;
    return db;
  }

  private static RowCursor2 rows(Object[]... values) {
    TableInfo[] columns = { new TableInfo("Id", Types.INTEGER, 10), new TableInfo("Name", Types.VARCHAR, 50) };
    RowCursor2 cursor = new RowCursor2(columns);
    for (Object[] v : values) {
      Vector<Object> row = new Vector<Object>();
      row.add(v[0]);
      row.add(v[1]);
      cursor.addRow(row);
    }
    return cursor;
  }

  private static int count(CacheDatabase db, String sql) throws Exception {
    Statement st = db.getConnection().createStatement();
    try {
      ResultSet rs = st.executeQuery(sql);
      rs.next();
      return rs.getInt(1);
    } finally {
      st.close();
    }
  }

  private static void cache(CacheDatabase db, TableReference t, RowCursor2 rs, boolean commit) throws Exception {
    db.beginCache(t, null, rs.getColumns(), false, false, false);
    while (rs.next()) {
      db.insertRow(rs);
    }
    db.endUpdate(commit);
  }

  @Test
  void stagedRowsReachTheTableOnlyOnCommit() throws Exception {
    CacheDatabase db = open();
    TableReference t = new TableReference("People");
    RowCursor2 rs = rows(new Object[] { 1, "a" }, new Object[] { 2, "b" });
    db.beginCache(t, null, rs.getColumns(), false, false, false);
    while (rs.next()) {
      db.insertRow(rs);
    }
    assertEquals(0, count(db, "SELECT COUNT(*) FROM \"People\""));
    db.endUpdate(true);
    assertEquals(2, count(db, "SELECT COUNT(*) FROM \"People\""));
    assertFalse(db.hasTable(new TableReference("People_STAGING")));

    cache(db, t, rows(new Object[] { 3, "c" }), false);
    assertEquals(2, count(db, "SELECT COUNT(*) FROM \"People\""));
    db.close();
  }

  @Test
  void mergeRowUpdatesTheRowWithTheKeyAndInsertsOthers() throws Exception {
    CacheDatabase db = open();
    db.executeUpdate("CREATE TABLE \"P\" (\"Id\" INTEGER NOT NULL PRIMARY KEY, \"Name\" VARCHAR(50))");
    db.executeUpdate("INSERT INTO \"P\" VALUES (1, 'old')");
    TableReference t = new TableReference("P");
    RowCursor2 rs = rows(new Object[] { 1, "new" }, new Object[] { 5, "e" });
    db.loadKeys(t);
    db.beginCache(t, null, rs.getColumns(), false, false, false);
    rs.next();
    db.mergeRow(rs);
    assertEquals(1, db.getAffectedRows());
    rs.next();
    db.mergeRow(rs);
    db.endUpdate(true);
    assertEquals(2, count(db, "SELECT COUNT(*) FROM \"P\""));
    assertEquals(1, count(db, "SELECT COUNT(*) FROM \"P\" WHERE \"Name\" = 'new'"));
    db.close();
  }
}
