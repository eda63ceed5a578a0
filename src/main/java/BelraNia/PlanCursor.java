package BelraNia;

import java.util.List;

/**
 * A cursor over the rows of the plan node it is bound to, for one table (alias) of a query: the
 * rows the node's source holds in memory, else the rows of its live delegate (each as an Object[]
 * of its values).
 */
public class PlanCursor implements Cursor {
  private final String alias;
  private final TableReference table;
  private PlanNode node;
  private List<Object> rows;
  private ResultSetWrapper delegate;
  private int index = -1;
  private Object current;

  public PlanCursor(String alias, TableReference table) {
    this.alias = alias;
    this.table = table;
  }

  public String getAlias() {
    return alias != null ? alias : table == null ? null : table.getAlias();
  }

  public void bind(PlanNode node) {
    this.node = node;
  }

  /** Takes the rows of the bound node's source; a node without one gives no rows. */
  public void init() throws Exception {
    RowSource source = node == null ? null : node.getSource();
    rows = source == null ? null : source.getRows();
    delegate = source == null || rows != null ? null : source.getDelegate();
    index = -1;
    current = null;
  }

  @Override
  public boolean moveNext() throws Exception {
    if (rows != null) {
      if (index + 1 >= rows.size()) {
        current = null;
        return false;
      }
      current = rows.get(++index);
      return true;
    }
    if (delegate == null || !delegate.next()) {
      current = null;
      return false;
    }
    Object[] values = new Object[delegate.getColumnCount()];
    for (int i = 0; i < values.length; i++) {
      values[i] = delegate.getValue(i);
    }
    current = values;
    return true;
  }

  @Override
  public Object getCurrent() {
    return current;
  }
}
