package BelraNia;

import java.util.Collection;

/**
 * The ORDER BY of a statement: its items in order, each an expression and a direction.
 */
public class OrderByClause extends ColumnList2<OrderClause> {

  public OrderByClause() {
    super();
  }

  public OrderByClause(Collection<? extends OrderClause> items) {
    super(items);
  }
}
