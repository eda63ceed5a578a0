package BelraNia;

import java.util.Hashtable;

/**
 * The column lists a connection has looked up for its statements, by table: a list is read once
 * through the connection (getColumnList) and then served from here until the connection is reset
 * or closed (clear).
 */
public class MetadataProvider {
  private final JsonConnection connection;
  private final Hashtable<String, ContinuationToken> columns = new Hashtable<String, ContinuationToken>();

  public MetadataProvider(JsonConnection connection) {
    this.connection = connection;
  }

  public ContinuationToken getColumns(String catalog, String schema, String table) throws JsonException {
    String key = (catalog == null ? "" : catalog.toLowerCase()) + "\u0001" + (schema == null ? "" : schema.toLowerCase()) + "\u0001"
        + (table == null ? "" : table.toLowerCase());
    ContinuationToken result = this.columns.get(key);
    if (result == null) {
      result = this.connection.getColumnList(catalog, schema, table);
      this.columns.put(key, result);
    }
    return result;
  }

  public void clear() {
    this.columns.clear();
  }
}
