package BelraNia;

import java.io.ByteArrayOutputStream;
import java.util.Hashtable;

/**
 * The prepared statements of a session (COM_STMT_PREPARE until COM_STMT_CLOSE), by statement id:
 * the SQL text, its parameter count, the parameter types last bound and the long data sent for
 * parameters.
 */
class TransactionState {
  private final Hashtable<Integer, Prepared> statements = new Hashtable<Integer, Prepared>();
  private int lastId = 0;

  static class Prepared {
    final String sql;
    final int parameterCount;
    int[] types;
    final Hashtable<Integer, ByteArrayOutputStream> longData = new Hashtable<Integer, ByteArrayOutputStream>();

    Prepared(String sql, int parameterCount) {
      this.sql = sql;
      this.parameterCount = parameterCount;
      this.types = new int[parameterCount];
    }
  }

  public synchronized int add(String sql, int parameterCount) {
    statements.put(++lastId, new Prepared(sql, parameterCount));
    return lastId;
  }

  public synchronized Prepared get(int id) {
    return statements.get(id);
  }

  public synchronized void remove(int id) {
    statements.remove(id);
  }
}
