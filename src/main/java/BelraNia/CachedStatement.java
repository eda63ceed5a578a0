package BelraNia;

import java.nio.charset.StandardCharsets;

/**
 * A statement kept in the StatementCache under the text of its SQL. The entry records when it was
 * last used, and stays valid until it is invalidated.
 */
class CachedStatement {
  private final String key;
  private final Object statement;
  private long lastUsed;
  private volatile boolean valid = true;

  public CachedStatement(byte[] sql, Object statement) {
    this.key = keyFor(sql);
    this.statement = statement;
    this.lastUsed = System.nanoTime();
  }

  /**
   * The key of the SQL bytes; every byte maps to one character, so different bytes never share a
   * key.
   */
  public static String keyFor(byte[] sql) {
    return new String(sql, StandardCharsets.ISO_8859_1);
  }

  public String getKey() {
    return key;
  }

  /**
   * The statement, marking the entry as used now.
   */
  public Object getStatement() {
    lastUsed = System.nanoTime();
    return statement;
  }

  public boolean isValid() {
    return valid;
  }

  public void invalidate() {
    valid = false;
  }

  /**
   * True when this entry was used before the other one, or when there is no other one.
   */
  public boolean olderThan(CachedStatement other) {
    return other == null || lastUsed - other.lastUsed < 0;
  }
}
