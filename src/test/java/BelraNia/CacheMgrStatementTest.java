package BelraNia;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.util.Vector;

import org.junit.jupiter.api.Test;

/** A CACHE statement reads the source table through the connection's driver and writes it into the cache database. */
class CacheMgrStatementTest {

  /** A source of one table, People (Id, Name), with three rows. */
  public static class PeopleDriver extends DriverWrapper {
    public PeopleDriver(ConnectionContext next) {
      super(next);
    }

    private static TableInfo[] columns() {
      return new TableInfo[] { new TableInfo("Id", "People", Types.INTEGER, 10), new TableInfo("Name", "People", Types.VARCHAR, 50) };
    }

    @Override
    public ProcedureInfo[] getTables(String catalog, String schema, String table) {
      return new ProcedureInfo[] { new ProcedureInfo(null, null, "People", "TABLE", null, null, false, null) };
    }

    @Override
    public TableInfo[] getColumns(String catalog, String schema, String table) {
      return columns();
    }

    @Override
    public ResultSetWrapper execute(RowQuery query, QueryParams parameters, int flags) {
      RowCursor2 rows = new RowCursor2(columns());
      for (int i = 1; i <= 3; i++) {
        Vector<Object> row = new Vector<Object>();
        row.add(i);
        row.add("name" + i);
        rows.addRow(row);
      }
      return rows;
    }
  }

  private static JsonConnection open(String db) throws Exception {
    JsonConnection conn = new JsonConnection() {
      @Override
      public Command createCommand() {
        return new StatementFactory();
      }
    };
    conn.setProperty("cachedriver", "org.apache.derby.jdbc.EmbeddedDriver");
    conn.setProperty("cacheconnection", "jdbc:derby:memory:" + db + ";create=true");
    conn.getConnectionStringBuilder().setType(PeopleDriver.class);
    conn.open();
    return conn;
  }

  @Test
  void replicateCopiesEveryTableButTheSkippedOnes() throws Exception {
    JsonConnection conn = open("cachemgrrepl");
    ReplicateStatement all = new ReplicateStatement();
    all.init(conn, ParsedQuery.parse("REPLICATE"), 1);
    assertEquals(3, all.execute(new QueryParams()).getUpdateCount());

    Object old = ConfigRegistry.current.getValue(ConfigKey.ReplicationSkipTables);
    ConfigRegistry.current.set(ConfigKey.ReplicationSkipTables, new String[] { "PEOPLE" });
    try {
      ReplicateStatement skipped = new ReplicateStatement();
      skipped.init(conn, ParsedQuery.parse("REPLICATE"), 1);
      assertEquals(0, skipped.execute(new QueryParams()).getUpdateCount());
    } finally {
      ConfigRegistry.current.set(ConfigKey.ReplicationSkipTables, old);
    }
  }
}
