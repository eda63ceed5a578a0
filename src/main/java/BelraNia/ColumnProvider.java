package BelraNia;

import java.util.Hashtable;

/**
 * Gives the columns a statement may add to its select list from the column metadata of its
 * tables; its properties ("Disable" and so on) travel with the columns it gives.
 */
public class ColumnProvider {
  private final MetadataSource connection;
  private String properties;
  private ParsedQuery query;
  private Hashtable<String, ContinuationToken> metadata;

  public ColumnProvider(MetadataSource connection) {
    this.connection = connection;
  }

  public void setProperties(String properties) {
    this.properties = properties;
  }

  /** Takes the statement and the column metadata of its tables. */
  public void bind(ParsedQuery query, Hashtable<String, ContinuationToken> metadata) {
    this.query = query;
    this.metadata = metadata;
  }

  /** The first column of the table in the bound metadata; null when the table has none. */
  public String firstColumn(String table) throws JsonException {
    if (metadata == null) {
      return null;
    }
    for (ContinuationToken columns : metadata.values()) {
      TableInfo[] all = columns.toArray();
      if (all.length > 0 && (table == null || table.length() == 0 || table.equalsIgnoreCase(all[0].getTableName()))) {
        return all[0].getName();
      }
    }
    return null;
  }
}
