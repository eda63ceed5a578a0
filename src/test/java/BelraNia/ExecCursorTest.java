package BelraNia;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class ExecCursorTest {

  @Test
  void iteratorCursorHoldsNothingBeforeAndTheLastElementAfter() throws Exception {
    IteratorCursor2 c = new IteratorCursor2(Arrays.asList("a", "b").iterator());
    assertNull(c.getCurrent());
    assertTrue(c.moveNext());
    assertTrue(c.moveNext());
    assertFalse(c.moveNext());
    assertEquals("b", c.getCurrent());
  }

  @Test
  void keyedTableMatchesSchemaAndNameWithoutCase() {
    KeyedTable t = new KeyedTable();
    CacheValue v = new CacheValue();
    t.store(new TableReference(null, "Main", "Users"), v);
    assertSame(v, t.lookup(new TableReference(null, "MAIN", "users")));
    assertNull(t.lookup(new TableReference(null, "Other", "users")));
    assertNull(t.lookup(null));
  }

  @Test
  void rowCursorConvertsOnlyToAnotherTypeAndResetDropsRows() throws Exception {
    RowCursor2 c = new RowCursor2(new TableInfo[] { new TableInfo("n", java.sql.Types.VARCHAR, 10) });
    c.addRow(new java.util.Vector<Object>(Arrays.asList("42")));
    assertTrue(c.next());
    assertFalse(c.next());
    assertEquals("42", c.getConvertedValue(0, java.sql.Types.VARCHAR));
    assertEquals(42, c.getConvertedValue(0, java.sql.Types.INTEGER));
    c.reset();
    assertFalse(c.next());
  }
}
