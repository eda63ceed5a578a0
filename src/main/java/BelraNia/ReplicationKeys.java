package BelraNia;

/**
 * Reads the key column of the rows a CACHE statement writes, for the tables whose replicated
 * queries keep their individual record keys (ReplicateQueryIndividualRecords).
 */
public final class ReplicationKeys {
  private ReplicationKeys() {
  }

  public static int getColumnCount(ResultSetWrapper rs) {
    return rs.getColumnCount();
  }

  /** True when the column is a key of the source rows or of the cache table the rows are written to. */
  public static boolean isKeyColumn(CacheDatabase db, ResultSetWrapper rs, int index) throws Exception {
    TableInfo column = rs.getColumns()[index];
    return column.isKey() || db.isUpdateKey(column.getName());
  }

  public static Object getValue(ResultSetWrapper rs, int index) throws Exception {
    return rs.getValue(index);
  }
}
