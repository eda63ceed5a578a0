package BelraNia;

/**
 * A column of a statement the code builds: in a SET or VALUES list the column with the value
 * given to it, in a condition the column alone.
 */
public class ColumnAssignment extends ColumnRef {
  private final Session value;

  public ColumnAssignment(String name) {
    this(name, null);
  }

  public ColumnAssignment(String name, Session value) {
    super(name);
    this.value = value;
  }

  /** The value assigned; null for a column in a condition. */
  public Session getAssignedValue() {
    return value;
  }
}
