package BelraNia;

/**
 * Makes the rows (ConnectionProperties records) of results the provider builds itself.
 */
public final class RowFactory {

  private RowFactory() {
  }

  /** An empty row. */
  public static ConnectionProperties newRow() {
    return new PropertyRow();
  }

  /** A new row holding every value of the given row. */
  public static ConnectionProperties copyOf(ConnectionProperties row) throws JsonException {
    PropertyRow copy = new PropertyRow();
    for (String name : row.getNames()) {
      for (int i = 0; i < row.count(name); i++) {
        copy.addValue(name, row.getAt(name, i));
      }
    }
    return copy;
  }
}
