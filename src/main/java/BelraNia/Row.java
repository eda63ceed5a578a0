package BelraNia;

/**
 * One row of the engine: its values in the order of its Schema.
 */
public class Row {
  private final Schema schema;
  private final Object[] values;

  public Row(Schema schema, Object[] values) {
    this.schema = schema;
    this.values = values;
  }

  public Schema getSchema() {
    return schema;
  }

  public Object getValue(int index) {
    return values[index];
  }

  public Object[] getValues() {
    return values;
  }
}
