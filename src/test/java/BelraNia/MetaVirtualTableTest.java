package BelraNia;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class MetaVirtualTableTest {

  private static final TableInfo[] COLUMNS = { new TableInfo("name", 12, 2000), new TableInfo("is_distributor", 16, 1),
      new TableInfo("state", -6, 1) };

  @Test
  void databasesTableHasOneTypedRowForItsDatabase() throws Exception {
    DatabasesTable table = new DatabasesTable("Shop", COLUMNS);
    ResultSetWrapper rs = table.createCursor();
    assertTrue(rs.next());
    assertEquals("Shop", rs.getValue(0));
    assertEquals(Boolean.FALSE, rs.getValue(1));
    assertEquals(0, rs.getValue(2));
    assertEquals("0", rs.getConvertedValue(2, java.sql.Types.VARCHAR));
    assertFalse(rs.next());
    // The row is built once and reused until reset.
    assertEquals(1, table.createCursor().getRowCount());
    table.reset();
    assertEquals(1, table.createCursor().getRowCount());
  }
}
