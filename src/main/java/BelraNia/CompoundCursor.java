package BelraNia;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a compound query: both sides are run by the engine, then UNION keeps the distinct
 * rows of both, UNION ALL all of them, INTERSECT the distinct rows found on both sides and EXCEPT
 * the distinct rows of the left side not found on the right. The columns are those of the left
 * side; both sides must have as many.
 */
public class CompoundCursor extends EngineCursor {
  private final ConnectionContext source;
  private final CursorFactory model;
  private final CompoundQuery query;
  private final RowMapper mapper;
  private Schema schema;
  private List<Row> rows;
  private int index = -1;

  public CompoundCursor(ConnectionContext source, CursorFactory model, CompoundQuery query, RowMapper mapper) {
    this.source = source;
    this.model = model;
    this.query = query;
    this.mapper = mapper;
  }

  private List<Object[]> run(SelectQuery side) throws Exception {
    NativeResultSet nrs = new NativeResultSet(mapper.getProvider(), model);
    nrs.openWith(side, mapper.forQuery());
    if (schema == null) {
      schema = new Schema(null);
      for (TableInfo c : nrs.getColumns()) {
        schema.add(null, c);
      }
    } else if (nrs.getColumnCount() != schema.size()) {
      throw new JsonException("Engine", "All queries combined by " + query.getOperator() + " must have the same number of columns.");
    }
    return nrs.getRows();
  }

  private void open() throws Exception {
    if (rows != null) {
      return;
    }
    List<Object[]> left = run(query.getLeft());
    List<Object[]> right = run(query.getRight());
    String op = query.getOperator();
    List<Object[]> result = new ArrayList<Object[]>();
    if (op.equals("UNION ALL")) {
      result.addAll(left);
      result.addAll(right);
    } else if (op.equals("UNION")) {
      NativeResultSet.addDistinct(result, left);
      NativeResultSet.addDistinct(result, right);
    } else {
      boolean intersect = op.equals("INTERSECT");
      List<Object[]> distinct = new ArrayList<Object[]>();
      NativeResultSet.addDistinct(distinct, left);
      java.util.Set<List<Object>> other = new java.util.HashSet<List<Object>>();
      for (Object[] r : right) {
        other.add(NativeResultSet.rowKey(r));
      }
      for (Object[] r : distinct) {
        if (other.contains(NativeResultSet.rowKey(r)) == intersect) {
          result.add(r);
        }
      }
    }
    rows = new ArrayList<Row>();
    for (Object[] r : result) {
      rows.add(new Row(schema, r));
    }
  }

  @Override
  public Schema getSchema() throws Exception {
    open();
    return schema;
  }

  @Override
  public boolean moveNext() throws Exception {
    open();
    if (index + 1 >= rows.size()) {
      index = rows.size();
      return false;
    }
    index++;
    return true;
  }

  @Override
  public Object getCurrent() {
    return index >= 0 && index < rows.size() ? rows.get(index) : null;
  }
}
