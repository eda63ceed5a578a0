package BelraNia;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.LockSupport;

import org.junit.jupiter.api.Test;

class ExecCursorTest {
  private boolean closeRefused;

  /** A paged query of t: page n has the row id=n and, below page last, the token of page n + 1. */
  private PagedQuery pages(String maxThreads, int last, long openMillis) throws Exception {
    JsonConnection conn = new JsonConnection() {
      @Override
      public Command createCommand() {
        return null;
      }
    };
    conn.setProperty("MaxThreads", maxThreads);
    BaseConnector source = new BaseConnector(null) {
      @Override
      public List<ConfigEntry> callScript(RowQuery q, QueryParams p, int mode, String script, Hashtable in, int info, CallType t) throws Exception {
        if (script.startsWith("sys_resultset_close") && closeRefused) {
          throw new JsonException("Query", "The server refused the close.");
        }
        int n = in.containsKey("rows@next") ? Integer.parseInt((String) in.get("rows@next")) : 1;
        ConfigEntry row = new ConfigEntry();
        row.setValue("id", "" + n);
        if (n < last) {
          row.setValue("rows@next", "" + (n + 1));
        }
        return Arrays.asList(row);
      }
    };
    return new PagedQuery(source, conn, null, new RowQuery(ParsedQuery.parse("SELECT * FROM t"), 0), new QueryParams(), 0, null, 0,
        CallType.CALL_TABLE_DATA, null) {
      @Override
      protected HttpCall createCall(RowQuery q, ServiceContext c, java.util.Locale l, int m, int o, Object extra, Hashtable s, Object w) {
        if (toHashtable(extra).containsKey("rows@next")) {
          LockSupport.parkNanos(openMillis * 1000000L); // the next page is slow to open
        }
        return super.createCall(q, c, l, m, o, extra, s, w);
      }
    };
  }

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

  @Test
  void pagedQueryWaitsForANextPageThatIsSlowToOpen() throws Exception {
    PagedQuery q = pages("5", 2, 100);
    assertTrue(q.next());
    assertTrue(q.next());
    assertEquals("2", q.getValue(0));
    assertFalse(q.next());
    q.close();
  }

  @Test
  void closingAPagedQueryEndsItsFetcherWhileEverySlotIsUnread() throws Exception {
    Set<Thread> before = Thread.getAllStackTraces().keySet();
    PagedQuery q = pages("1", Integer.MAX_VALUE, 0);
    Thread fetcher = Thread.getAllStackTraces().keySet().stream()
        .filter(t -> t instanceof PagedQuery.PageFetcher && !before.contains(t)).findFirst().get();
    assertTrue(q.next());
    Thread.sleep(200);
    q.close();
    fetcher.join(2000);
    assertFalse(fetcher.isAlive());
  }

  @Test
  void closingAPagedQueryEndsItWhenTheServerRefusesTheClose() throws Exception {
    closeRefused = true;
    PagedQuery q = pages("5", 3, 0);
    assertTrue(q.next());
    Thread.sleep(100);
    q.close();
    assertFalse(q.next());
  }
}
