package BelraNia;

/**
 * The key columns of a table: the columns that are keys or carry a reference ("table.column") to
 * another table.
 */
public class KeyList extends ContinuationToken {

  public KeyList(TableInfo[] columns) {
    super(columns);
  }

  public boolean isKey(int index) throws JsonException {
    return get(index).isKey();
  }

  public boolean isForeignKey(int index) throws JsonException {
    return !JsonUtil.isNullOrEmpty(get(index).getReference());
  }
}
