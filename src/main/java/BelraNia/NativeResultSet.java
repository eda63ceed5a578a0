package BelraNia;

import java.math.BigDecimal;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The local SQL engine: runs a SELECT over the rows its sources give and holds the result in
 * memory. The rows of every FROM table come from the model's cursors (the source is handed the
 * part of the WHERE it takes); the engine joins them (INNER, LEFT, RIGHT, FULL, CROSS), filters by
 * WHERE, groups by GROUP BY with COUNT, SUM, AVG, MIN and MAX, filters groups by HAVING, projects
 * the select list (* and table.*, expressions, functions, aliases), removes duplicates for
 * DISTINCT, sorts by ORDER BY (by expression, alias or position) and applies OFFSET and LIMIT
 * (or TOP).
 */
public class NativeResultSet implements ResultSetWrapper {
  private final MetadataSource provider;
  private final CursorFactory model;
  private TableInfo[] columns = new TableInfo[0];
  private List<Object[]> rows = new ArrayList<Object[]>();
  private int index = -1;
  private ExpressionCompiler.SubqueryRunner runner;

  public NativeResultSet(MetadataSource provider, CursorFactory model) {
    this.provider = provider;
    this.model = model;
  }

  /**
   * Runs the query. The parts of the WHERE of a one-table query that the source's evaluator took,
   * and its plain comparisons, are handed to the source with the table; the engine still applies
   * the whole WHERE to what comes back.
   */
  public void open(SelectQuery query, QueryParams params, int flags, QueryClauses nativeClauses, KeyedTable handler)
      throws Exception {
    RowMapper mapper = new RowMapper(provider, params, query.getParameters(), flags);
    if (query instanceof SelectQueryWithColumns) {
      SelectQueryWithColumns q = (SelectQueryWithColumns) query;
      TableReference table = q.getTable();
      if (table != null && !table.hasJoin() && table.getNested() == null && !table.hasSubquery() && q.getWhere() != null) {
        mapper.setCondition(table, pushedCondition(q.getWhere(), nativeClauses));
      }
    }
    open(query, mapper);
  }

  /** Runs the query with the reading context given; its mode (ModeUtil) caps the rows, or asks for none. */
  public void open(SelectQuery query, RowMapper mapper) throws Exception {
    openWith(query, mapper);
    int flags = mapper.getFlags();
    int limit = ModeUtil.rowLimit(flags);
    if (ModeUtil.isSchemaOnly(flags) || ModeUtil.isPlanOnly(flags)) {
      rows.clear();
    } else if (limit >= 0 && rows.size() > limit) {
      rows = new ArrayList<Object[]>(rows.subList(0, limit));
    }
  }

  /** The conjuncts of the WHERE the source is handed, joined by AND; null for none. */
  private static Session pushedCondition(Session where, QueryClauses clauses) {
    if (clauses != null && clauses.isSupported(where)) {
      return where;
    }
    List<Session> conjuncts = new ArrayList<Session>();
    splitAnd(where, conjuncts);
    Session result = null;
    for (Session c : conjuncts) {
      if ((clauses != null && clauses.isSupported(c)) || isPlain(c)) {
        result = result == null ? c : new LogicalExpression(result, LogicalOperator.And, c);
      }
    }
    return result;
  }

  private static void splitAnd(Session e, List<Session> out) {
    if (e instanceof LogicalExpression && ((LogicalExpression) e).getOperator() == LogicalOperator.And) {
      splitAnd(((LogicalExpression) e).getLeft(), out);
      splitAnd(((LogicalExpression) e).getRight(), out);
    } else {
      out.add(e);
    }
  }

  /** A comparison, IN, BETWEEN or IS NULL of columns, constants and named parameters only. */
  private static boolean isPlain(Session e) {
    Session[] parts;
    if (e instanceof Comparison) {
      parts = new Session[] { ((Comparison) e).getLeft(), ((Comparison) e).getRight() };
    } else if (e instanceof NullCondition) {
      parts = new Session[] { ((NullCondition) e).getOperand() };
    } else if (e instanceof BetweenCondition) {
      BetweenCondition b = (BetweenCondition) e;
      parts = new Session[] { b.getOperand(), b.getLow(), b.getHigh() };
    } else if (e instanceof InCondition) {
      List<Session> list = new ArrayList<Session>(((InCondition) e).getValues());
      list.add(((InCondition) e).getOperand());
      parts = list.toArray(new Session[0]);
    } else {
      return false;
    }
    for (Session p : parts) {
      boolean plain = p instanceof TypedValue ? !"?".equals(((TypedValue) p).getName())
          : p instanceof ColumnRef && p.getClass() == ColumnRef.class;
      if (!plain) {
        return false;
      }
    }
    return true;
  }

  /** Runs the query with the reading context given (also for subqueries and UNION sides). */
  void openWith(SelectQuery query, RowMapper mapper) throws Exception {
    if (!(query instanceof SelectQueryWithColumns)) {
      Rows r = scan(query, null, mapper);
      columns = r.schema.toArray();
      rows = new ArrayList<Object[]>();
      for (Row row : r.list) {
        rows.add(row.getValues());
      }
      index = -1;
      return;
    }
    SelectQueryWithColumns q = (SelectQueryWithColumns) query;
    ExpressionScope scope = functions(q);
    final RowMapper reading = mapper;
    runner = new ExpressionCompiler.SubqueryRunner() {
      public List<Object[]> run(SelectQuery sub) throws Exception {
        NativeResultSet nrs = new NativeResultSet(provider, model);
        nrs.openWith(sub, reading.forQuery());
        return nrs.getRows();
      }
    };
    ResolveContext context = new ResolveContext(null, mapper.getParams(), mapper.getMarkers());

    // FROM and JOIN
    Rows input;
    if (q.getTable() == null) {
      input = new Rows(new Schema(null));
      input.list.add(new Row(input.schema, new Object[0]));
    } else {
      input = from(q, q.getTable(), mapper, scope, context);
    }
    Schema base = input.schema;

    // WHERE
    List<Row> filtered = input.list;
    if (q.getWhere() != null) {
      filtered = filter(input.list, compiled(new ExpressionCompiler(base, scope, null).withSubqueries(runner), q.getWhere(), context.withSchema(base)));
    }

    boolean grouped = !q.getGroupBy().isEmpty() || ExpressionCompiler.hasAggregate(q.getHaving());
    for (ColumnRef c : q.getColumns()) {
      grouped |= ExpressionCompiler.hasAggregate(c);
    }
    for (OrderClause o : q.getOrderBy()) {
      grouped |= ExpressionCompiler.hasAggregate(o.getExpression());
    }

    List<ExpressionCompiler.Aggregate> aggregates = grouped ? new ArrayList<ExpressionCompiler.Aggregate>() : null;
    ExpressionCompiler compiler = new ExpressionCompiler(base, scope, aggregates).withSubqueries(runner);

    // the select list, * expanded
    List<String> names = new ArrayList<String>();
    List<Operand> items = new ArrayList<Operand>();
    for (ColumnRef c : q.getColumns()) {
      if (c instanceof Wildcard) {
        String table = c.getTable() == null ? null : c.getTable().getName();
        boolean any = false;
        for (int i = 0; i < base.size(); i++) {
          if (table == null || JsonUtil.equalsIgnoreCase(table, base.getTable(i))
              || JsonUtil.equalsIgnoreCase(table, base.getColumn(i).getTableName())) {
            names.add(base.getColumn(i).getColumnName());
            items.add(new ExpressionCompiler.ColumnOperand(base.getTable(i), base.getColumn(i).getColumnName()));
            any = true;
          }
        }
        if (!any && table != null) {
          throw new JsonException("Engine", "Table [" + table + "] not found.");
        }
        continue;
      }
      names.add(itemName(c));
      items.add(compiler.compile(c));
    }
    Operand having = q.getHaving() == null ? null : compiler.compile(q.getHaving());
    List<Operand> order = new ArrayList<Operand>();
    for (OrderClause o : q.getOrderBy()) {
      order.add(orderKey(o.getExpression(), q, names, items, compiler));
    }

    // GROUP BY and the aggregates
    Schema working = base;
    List<Row> current = filtered;
    if (grouped) {
      List<Operand> keys = new ArrayList<Operand>();
      for (GroupItem g : q.getGroupBy()) {
        keys.add(compiled(new ExpressionCompiler(base, scope, null).withSubqueries(runner), g.getExpression(), context.withSchema(base)));
      }
      working = new Schema(null);
      working.addAll(base);
      for (ExpressionCompiler.Aggregate a : aggregates) {
        a.resolve(context.withSchema(base));
        working.add(null, new TableInfo("\u0001" + a.key, null, a.type, 0));
      }
      Map<List<Object>, List<Row>> groups = new LinkedHashMap<List<Object>, List<Row>>();
      for (Row r : filtered) {
        List<Object> key = new ArrayList<Object>();
        for (Operand k : keys) {
          key.add(groupKey(k.evaluate(r).getValue()));
        }
        List<Row> members = groups.get(key);
        if (members == null) {
          members = new ArrayList<Row>();
          groups.put(key, members);
        }
        members.add(r);
      }
      if (groups.isEmpty() && keys.isEmpty()) {
        groups.put(new ArrayList<Object>(), new ArrayList<Row>());
      }
      current = new ArrayList<Row>();
      for (List<Row> members : groups.values()) {
        Object[] values = new Object[working.size()];
        if (!members.isEmpty()) {
          System.arraycopy(members.get(0).getValues(), 0, values, 0, base.size());
        }
        for (ExpressionCompiler.Aggregate a : aggregates) {
          values[a.slot] = a.compute(members);
        }
        current.add(new Row(working, values));
      }
    }
    ResolveContext rc = context.withSchema(working);
    for (Operand item : items) {
      item.resolve(rc);
    }
    for (Operand o : order) {
      o.resolve(rc);
    }
    if (having != null) {
      having.resolve(rc);
      current = filter(current, having);
    }

    // projection, DISTINCT, ORDER BY
    List<Object[]> out = new ArrayList<Object[]>();
    java.util.Set<List<Object>> seen = new java.util.HashSet<List<Object>>();
    final List<Object[]> sortKeys = new ArrayList<Object[]>();
    for (Row r : current) {
      Object[] values = new Object[items.size()];
      for (int i = 0; i < values.length; i++) {
        values[i] = outputValue(items.get(i).evaluate(r).getValue(), items.get(i).getType());
      }
      if (q.isDistinct() && !seen.add(rowKey(values))) {
        continue;
      }
      Object[] k = new Object[order.size()];
      for (int i = 0; i < k.length; i++) {
        k[i] = order.get(i).evaluate(r).getValue();
      }
      out.add(values);
      sortKeys.add(k);
    }
    if (!order.isEmpty()) {
      final List<OrderClause> clauses = q.getOrderBy();
      List<Integer> positions = new ArrayList<Integer>();
      for (int i = 0; i < out.size(); i++) {
        positions.add(Integer.valueOf(i));
      }
      Collections.sort(positions, new Comparator<Integer>() {
        public int compare(Integer x, Integer y) {
          Object[] a = sortKeys.get(x.intValue());
          Object[] b = sortKeys.get(y.intValue());
          for (int i = 0; i < a.length; i++) {
            int c;
            if (a[i] == null || b[i] == null) {
              c = a[i] == null ? (b[i] == null ? 0 : -1) : 1;
            } else {
              c = SqlValues.compare(a[i], b[i]);
            }
            if (c != 0) {
              return clauses.get(i).isDescending() ? -c : c;
            }
          }
          return 0;
        }
      });
      List<Object[]> sorted = new ArrayList<Object[]>();
      for (Integer p : positions) {
        sorted.add(out.get(p.intValue()));
      }
      out = sorted;
    }

    // OFFSET and LIMIT
    int offset = count(q.getOffset(), context);
    int limit = count(q.getLimit(), context);
    int from = Math.min(Math.max(offset, 0), out.size());
    int to = limit < 0 ? out.size() : Math.min(out.size(), from + limit);
    rows = new ArrayList<Object[]>(out.subList(from, to));

    columns = new TableInfo[items.size()];
    for (int i = 0; i < columns.length; i++) {
      columns[i] = outputColumn(names.get(i), items.get(i), working, i);
    }
    index = -1;
  }

  /**
   * The functions a query calls: the connection's (its FunctionRegistry; without a connection the
   * built-in ones), then those of the modules attached to the connection, then the engine's own.
   */
  private ExpressionScope functions(FromClause q) {
    final ExpressionScope registry = provider == null ? new FunctionRegistry(null) : provider.lookup(q);
    return new ExpressionScope() {
      public EventHandler find(String name) throws JsonException {
        try {
          return registry.find(name);
        } catch (JsonException e) {
          EventHandler f = provider == null ? null : ProviderModules.find(provider, name);
          if (f == null) {
            f = EngineFunctions.find(name);
          }
          if (f == null) {
            throw e;
          }
          return f;
        }
      }
    };
  }

  private static Operand compiled(ExpressionCompiler compiler, Session e, ResolveContext context) throws Exception {
    Operand op = compiler.compile(e);
    op.resolve(context);
    return op;
  }

  private static List<Row> filter(List<Row> rows, Operand condition) throws Exception {
    List<Row> kept = new ArrayList<Row>();
    for (Row r : rows) {
      if (Boolean.TRUE.equals(ExpressionCompiler.toTruth(condition.evaluate(r).getValue()))) {
        kept.add(r);
      }
    }
    return kept;
  }

  /** The name of a select item: its alias, else the column name, else the expression's text. */
  private static String itemName(ColumnRef c) {
    if (c.hasAlias()) {
      return c.getAlias();
    }
    if (c instanceof FunctionRef || c instanceof SelectExpression) {
      return c.getExpression() == c ? c.toSql() : c.getExpression().toSql();
    }
    return c.getName();
  }

  /** ORDER BY n (a position), ORDER BY alias, or an expression over the rows. */
  private static Operand orderKey(Session e, SelectQueryWithColumns q, List<String> names, List<Operand> items,
      ExpressionCompiler compiler) throws Exception {
    if (e instanceof TypedValue && !((TypedValue) e).isParameter() && ((TypedValue) e).getDataType() == DataType.NUMBER) {
      int position = SqlValues.toNumber(((TypedValue) e).getValue().getValue()).intValue();
      if (position < 1 || position > items.size()) {
        throw new JsonException("Engine", "The ORDER BY position " + position + " is out of range.");
      }
      return items.get(position - 1);
    }
    if (e.getClass() == ColumnRef.class && ((ColumnRef) e).getTable() == null) {
      String name = ((ColumnRef) e).getName();
      for (ColumnRef c : q.getColumns()) {
        if (!(c instanceof Wildcard) && c.hasAlias() && JsonUtil.equalsIgnoreCase(c.getAlias(), name)) {
          return items.get(names.indexOf(c.getAlias()));
        }
      }
    }
    return compiler.compile(e);
  }

  /** A constant count (LIMIT, OFFSET, TOP); -1 when there is none. */
  private static int count(Session e, ResolveContext context) throws Exception {
    if (e == null) {
      return -1;
    }
    Operand op = new ExpressionCompiler(new Schema(null), null, null).compile(e);
    op.resolve(context.withSchema(new Schema(null)));
    Object v = op.evaluate(null).getValue();
    return v == null ? -1 : SqlValues.toNumber(v).intValue();
  }

  /** Values of a group key compare by value: 1 and 1.0 fall in one group. */
  private static Object groupKey(Object v) {
    if (v instanceof Number) {
      return SqlValues.toNumber(v).stripTrailingZeros();
    }
    if (v instanceof java.util.Date || v instanceof DateTime) {
      return SqlValues.toTimestamp(v);
    }
    return v;
  }

  /** The engine's own date values (DateTime) leave it as the JDBC value of the column's type. */
  private static Object outputValue(Object v, int type) throws JsonException {
    if (!(v instanceof DateTime)) {
      return v;
    }
    return type == Types.DATE || type == Types.TIME ? SqlValues.convert(v, type) : SqlValues.toTimestamp(v);
  }

  /** The column of a select item: a column keeps its source's description under its new name. */
  private static TableInfo outputColumn(String name, Operand item, Schema working, int ordinal) throws Exception {
    if (item instanceof ExpressionCompiler.ColumnOperand) {
      TableInfo s = working.getColumn(((ExpressionCompiler.ColumnOperand) item).getIndex());
      return TableInfo.copyWith(s, ordinal + 1, s.getType(), s.getCatalog(), s.getSchema(), s.getTableName(),
          s.getBaseTableName(), name, s.getBaseColumnName(), s.getTypeName(), 0, s.getColumnSize(), s.getPrecision(),
          s.getScale(), s.getDefaultValue(), s.isAutoIncrement(), s.isReadOnly(), s.isHidden(), s.isNullable(),
          s.isUnique(), s.isKey(), s.isGenerated(), s.getDescription(), s.getReference());
    }
    int type = item.getType() == Types.NULL ? Types.VARCHAR : item.getType();
    if (item instanceof ExpressionColumn) {
      TableInfo f = ((ExpressionColumn) item).getColumnInfo();
      return new TableInfo(name, f.getTableName(), type, f.getColumnSize());
    }
    return new TableInfo(name, null, type, TypeSizes.getDefaultPrecision(type));
  }

  /** A row as a key: values equal by value give equal keys (1 and 1.0, a date and its timestamp). */
  static List<Object> rowKey(Object[] row) {
    List<Object> key = new ArrayList<Object>(row.length);
    for (Object v : row) {
      key.add(groupKey(v));
    }
    return key;
  }

  /** Adds the rows of from that into does not hold yet, each once. */
  static void addDistinct(List<Object[]> into, List<Object[]> from) {
    java.util.Set<List<Object>> seen = new java.util.HashSet<List<Object>>();
    for (Object[] r : into) {
      seen.add(rowKey(r));
    }
    for (Object[] r : from) {
      if (seen.add(rowKey(r))) {
        into.add(r);
      }
    }
  }

  // ---- FROM

  private static class Rows {
    final Schema schema;
    final List<Row> list = new ArrayList<Row>();

    Rows(Schema schema) {
      this.schema = schema;
    }
  }

  private Rows scan(FromClause from, TableReference table, RowMapper mapper) throws Exception {
    Cursor cursor = model.createCursor(from, table, mapper);
    Rows rows = null;
    if (cursor instanceof EngineCursor) {
      rows = new Rows(((EngineCursor) cursor).getSchema());
    }
    try {
      while (cursor.moveNext()) {
        Row r = (Row) cursor.getCurrent();
        if (rows == null) {
          rows = new Rows(r.getSchema());
        }
        rows.list.add(r);
      }
    } finally {
      if (cursor instanceof EngineCursor) {
        ((EngineCursor) cursor).close();
      }
    }
    return rows == null ? new Rows(new Schema(table == null ? null : table.getAlias())) : rows;
  }

  /** The rows of a table and of the tables joined to it, in order. */
  private Rows from(SelectQueryWithColumns q, TableReference first, RowMapper mapper, ExpressionScope scope,
      ResolveContext context) throws Exception {
    Rows result = first.getNested() != null ? from(q, first.getNested(), mapper, scope, context) : scan(q, first, mapper);
    for (TableReference left = first; left.getJoinTable() != null; left = left.getJoinTable()) {
      TableReference right = left.getJoinTable();
      Rows other = right.getNested() != null ? from(q, right.getNested(), mapper, scope, context) : scan(q, right, mapper);
      result = join(result, other, left.getJoinType(), left.getJoinCondition(), scope, context);
    }
    return result;
  }

  private Rows join(Rows left, Rows right, String type, Session on, ExpressionScope scope, ResolveContext context)
      throws Exception {
    Schema schema = new Schema(null);
    schema.addAll(left.schema);
    schema.addAll(right.schema);
    Operand condition = on == null ? null : compiled(new ExpressionCompiler(schema, scope, null).withSubqueries(runner), on, context.withSchema(schema));
    Rows result = new Rows(schema);
    boolean keepLeft = "LEFT".equals(type) || "FULL".equals(type);
    boolean keepRight = "RIGHT".equals(type) || "FULL".equals(type);
    boolean[] rightMatched = new boolean[right.list.size()];
    for (Row l : left.list) {
      boolean matched = false;
      for (int j = 0; j < right.list.size(); j++) {
        Row joined = new Row(schema, concat(l.getValues(), right.list.get(j).getValues()));
        if (condition == null || Boolean.TRUE.equals(ExpressionCompiler.toTruth(condition.evaluate(joined).getValue()))) {
          result.list.add(joined);
          matched = true;
          rightMatched[j] = true;
        }
      }
      if (!matched && keepLeft) {
        result.list.add(new Row(schema, concat(l.getValues(), new Object[right.schema.size()])));
      }
    }
    if (keepRight) {
      for (int j = 0; j < right.list.size(); j++) {
        if (!rightMatched[j]) {
          result.list.add(new Row(schema, concat(new Object[left.schema.size()], right.list.get(j).getValues())));
        }
      }
    }
    return result;
  }

  private static Object[] concat(Object[] a, Object[] b) {
    Object[] r = new Object[a.length + b.length];
    System.arraycopy(a, 0, r, 0, a.length);
    System.arraycopy(b, 0, r, a.length, b.length);
    return r;
  }

  // ---- the result

  List<Object[]> getRows() {
    return rows;
  }

  @Override
  public boolean previous() throws Exception {
    if (index <= 0) {
      index = -1;
      return false;
    }
    index--;
    return true;
  }

  @Override
  public boolean next() throws Exception {
    if (index >= rows.size() - 1) {
      index = rows.size();
      return false;
    }
    index++;
    return true;
  }

  @Override
  public boolean isBeforeCurrent(int row) throws Exception {
    return row >= 0 && row < index;
  }

  @Override
  public void reset() throws Exception {
    index = -1;
  }

  @Override
  public TableInfo[] getColumns() throws Exception {
    return columns;
  }

  @Override
  public Object getValue(int columnOrdinal) throws Exception {
    return rows.get(index)[columnOrdinal];
  }

  @Override
  public Object getConvertedValue(int columnOrdinal, int columnType) throws Exception {
    return SqlValues.convert(getValue(columnOrdinal), columnType);
  }

  @Override
  public int getColumnCount() {
    return columns.length;
  }

  @Override
  public int getRowCount() {
    return rows.size();
  }

  /** Rows held in memory need no connection. */
  @Override
  public void setConnection(ConnectionService connection) {
  }
}
