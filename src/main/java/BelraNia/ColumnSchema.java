package BelraNia;

/**
 * The schema a select column takes from the result it was read from: the result column's name,
 * type and size.
 */
public class ColumnSchema {
  private final TableInfo column;

  public ColumnSchema(TableInfo column) {
    this.column = column;
  }

  public TableInfo getColumn() {
    return column;
  }
}
