package BelraNia;

import java.util.List;

/**
 * A computed column of a result: an expression over the rows of a Schema (its feed), with the
 * column it yields. Subclasses compute the value and build the column.
 */
public abstract class ExpressionColumn extends Operand {
  private final String name;
  private final Schema feed;
  private Session node;

  protected ExpressionColumn(String name, Schema feed) {
    this.name = name;
    this.feed = feed;
  }

  /** The parsed expression this column was compiled from. */
  public void setNode(Session node) {
    this.node = node;
  }

  public String getColumnName() {
    return name;
  }

  /** The table of the rows read, or null when they come from several tables. */
  public String getTableName() {
    return feed == null ? null : feed.getName();
  }

  public TableInfo getColumnInfo() {
    return createColumnInfo();
  }

  protected abstract TableInfo createColumnInfo();

  protected abstract ValueResult computeValue(Row row) throws Exception;

  public abstract List<Operand> getArguments();

  /** Puts with in the place of replace among the arguments. */
  public abstract void replaceArgument(Operand replace, Operand with);

  @Override
  public ValueResult evaluate(Row row) throws Exception {
    return computeValue(row);
  }

  @Override
  public int getType() {
    return getColumnInfo().getType();
  }
}
