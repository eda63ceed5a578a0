package BelraNia;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Compiles the parsed expressions of a SELECT (Session nodes) into Operands over the rows of a
 * Schema: columns, constants, parameters, arithmetic, comparisons, LIKE, IN, BETWEEN, IS NULL, AND,
 * OR, NOT, CASE, CAST, uncorrelated subqueries (IN (SELECT ...), EXISTS, (SELECT ...)) and function
 * calls, looked up in the scope given. In a grouped query the
 * aggregates COUNT, SUM, AVG, MIN and MAX are collected: each becomes a slot appended to the
 * group's row.
 */
class ExpressionCompiler {
  private final Schema schema;
  private final ExpressionScope scope;
  private final List<Aggregate> aggregates;
  private SubqueryRunner subqueries;

  /** Runs a subquery of the expressions: the rows of its result. */
  interface SubqueryRunner {
    List<Object[]> run(SelectQuery query) throws Exception;
  }

  /** aggregates is null when the expressions are not grouped (an aggregate is then an error). */
  ExpressionCompiler(Schema schema, ExpressionScope scope, List<Aggregate> aggregates) {
    this.schema = schema;
    this.scope = scope;
    this.aggregates = aggregates;
  }

  /** The runner of the (uncorrelated) subqueries of IN (SELECT ...), EXISTS and (SELECT ...). */
  ExpressionCompiler withSubqueries(SubqueryRunner runner) {
    this.subqueries = runner;
    return this;
  }

  static boolean isAggregate(String name) {
    String n = name.toUpperCase(Locale.ENGLISH);
    return n.equals("COUNT") || n.equals("SUM") || n.equals("AVG") || n.equals("MIN") || n.equals("MAX");
  }

  /** True when the expression holds an aggregate call outside a subquery. */
  static boolean hasAggregate(Session e) {
    if (e == null) {
      return false;
    }
    if (e instanceof FunctionRef) {
      FunctionRef f = (FunctionRef) e;
      if (isAggregate(f.getFunctionName())) {
        return true;
      }
      for (Session a : f.getArguments()) {
        if (hasAggregate(a)) {
          return true;
        }
      }
      return false;
    }
    for (Session part : parts(e)) {
      if (hasAggregate(part)) {
        return true;
      }
    }
    return false;
  }

  private static List<Session> parts(Session e) {
    List<Session> list = new ArrayList<Session>();
    if (e instanceof SelectExpression) {
      list.add(((SelectExpression) e).getExpression());
    } else if (e instanceof ArithmeticExpression) {
      list.add(((ArithmeticExpression) e).getLeft());
      list.add(((ArithmeticExpression) e).getRight());
    } else if (e instanceof Comparison) {
      list.add(((Comparison) e).getLeft());
      list.add(((Comparison) e).getRight());
    } else if (e instanceof LogicalExpression) {
      list.add(((LogicalExpression) e).getLeft());
      if (((LogicalExpression) e).getRight() != null) {
        list.add(((LogicalExpression) e).getRight());
      }
    } else if (e instanceof InCondition) {
      list.add(((InCondition) e).getOperand());
      list.addAll(((InCondition) e).getValues());
    } else if (e instanceof BetweenCondition) {
      BetweenCondition b = (BetweenCondition) e;
      list.add(b.getOperand());
      list.add(b.getLow());
      list.add(b.getHigh());
    } else if (e instanceof NullCondition) {
      list.add(((NullCondition) e).getOperand());
    } else if (e instanceof CastExpression) {
      list.add(((CastExpression) e).getExpression());
    } else if (e instanceof CaseExpression) {
      CaseExpression c = (CaseExpression) e;
      if (c.getOperand() != null) {
        list.add(c.getOperand());
      }
      list.addAll(c.getWhens());
      list.addAll(c.getThens());
      if (c.getElse() != null) {
        list.add(c.getElse());
      }
    } else if (e instanceof ExpressionList) {
      for (Session s : ((ExpressionList) e).getItems()) {
        list.add(s);
      }
    }
    return list;
  }

  Operand compile(Session e) throws Exception {
    if (e instanceof ParamColumnRef) {
      return compile(((ParamColumnRef) e).getExpression());
    }
    if (e instanceof FunctionRef) {
      return function((FunctionRef) e);
    }
    if (e instanceof SelectExpression) {
      return compile(((SelectExpression) e).getExpression());
    }
    if (e instanceof Wildcard) {
      throw new JsonException("Engine", "[*] is not allowed here.");
    }
    if (e instanceof ColumnRef) {
      ColumnRef c = (ColumnRef) e;
      return new ColumnOperand(c.getQualifier(), c.getName());
    }
    if (e instanceof TypedValue) {
      TypedValue v = (TypedValue) e;
      if (v.isParameter()) {
        return new ParameterOperand(v);
      }
      Object value = v.getValue().getValue();
      return new ConstantOperand(value, value == null ? Types.NULL : SqlValues.typeOf(value));
    }
    if (e instanceof ArithmeticExpression) {
      ArithmeticExpression a = (ArithmeticExpression) e;
      return new ArithmeticOperand(a.getOperator(), compile(a.getLeft()), compile(a.getRight()));
    }
    if (e instanceof Comparison) {
      Comparison c = (Comparison) e;
      return new ComparisonOperand(c.getOperator(), compile(c.getLeft()), compile(c.getRight()));
    }
    if (e instanceof LogicalExpression) {
      LogicalExpression l = (LogicalExpression) e;
      return new LogicalOperand(l.getOperator(), compile(l.getLeft()), l.getRight() == null ? null : compile(l.getRight()));
    }
    if (e instanceof InCondition) {
      InCondition in = (InCondition) e;
      List<Operand> values = new ArrayList<Operand>();
      for (Session v : in.getValues()) {
        values.add(compile(v));
      }
      return new InOperand(compile(in.getOperand()), values, in.isNot());
    }
    if (e instanceof BetweenCondition) {
      BetweenCondition b = (BetweenCondition) e;
      return new BetweenOperand(compile(b.getOperand()), compile(b.getLow()), compile(b.getHigh()), b.isNot());
    }
    if (e instanceof NullCondition) {
      NullCondition n = (NullCondition) e;
      return new NullOperand(compile(n.getOperand()), n.isNot());
    }
    if (e instanceof CaseExpression) {
      CaseExpression c = (CaseExpression) e;
      List<Operand> whens = new ArrayList<Operand>();
      List<Operand> thens = new ArrayList<Operand>();
      for (int i = 0; i < c.getWhens().size(); i++) {
        whens.add(compile(c.getWhens().get(i)));
        thens.add(compile(c.getThens().get(i)));
      }
      return new CaseOperand(c.getOperand() == null ? null : compile(c.getOperand()), whens, thens,
          c.getElse() == null ? null : compile(c.getElse()));
    }
    if (e instanceof CastExpression) {
      CastExpression c = (CastExpression) e;
      FunctionColumn f = new FunctionColumn(null, "CAST", schema, null);
      f.setNode(c);
      f.replaceArgument(null, compile(c.getExpression()));
      f.replaceArgument(null, new ConstantOperand(c.getTypeName(), Types.VARCHAR));
      return f;
    }
    if (e instanceof SubqueryClause && subqueries != null) {
      SubqueryClause q = (SubqueryClause) e;
      return new SubqueryOperand(subqueries, q.getSubquery(), q.getOperand() == null ? null : compile(q.getOperand()), q.isNot(), false);
    }
    if (e instanceof ExistsClause && subqueries != null) {
      return new SubqueryOperand(subqueries, ((ExistsClause) e).getSubquery(), null, false, true);
    }
    if (e instanceof ExpressionList && ((ExpressionList) e).getItems().length == 1) {
      return compile(((ExpressionList) e).getItems()[0]);
    }
    throw new JsonException("Engine", "The expression [" + e.toSql() + "] is not supported.");
  }

  private Operand function(FunctionRef f) throws Exception {
    String name = f.getFunctionName();
    if (isAggregate(name)) {
      if (aggregates == null) {
        throw new JsonException("Engine", "The aggregate [" + f.toSql() + "] is not allowed here.");
      }
      String key = f.toSql();
      for (Aggregate a : aggregates) {
        if (a.key.equals(key)) {
          return new AggregateOperand(a);
        }
      }
      boolean star = f.getArguments().size() == 1 && "*".equals(f.getArguments().get(0) instanceof ColumnRef
          ? ((ColumnRef) f.getArguments().get(0)).getName() : null);
      if (f.getArguments().size() != 1) {
        throw new JsonException("Engine", "The aggregate [" + name + "] takes one argument.");
      }
      // the argument reads the rows of the group, not the group's row
      Operand arg = star ? null : new ExpressionCompiler(schema, scope, null).withSubqueries(subqueries).compile(f.getArguments().get(0));
      Aggregate a = new Aggregate(key, name.toUpperCase(Locale.ENGLISH), arg, f.isDistinct(), schema.size() + aggregates.size());
      aggregates.add(a);
      return new AggregateOperand(a);
    }
    EventHandler handler = scope != null ? scope.find(name) : EngineFunctions.find(name);
    if (handler == null) {
      throw new JsonException("Function", "Unknown function: " + name + ".");
    }
    FunctionColumn column = new FunctionColumn(f, name, schema, handler);
    boolean datePart = name.equalsIgnoreCase("DATEADD") || name.equalsIgnoreCase("DATEDIFF");
    for (Session a : f.getArguments()) {
      // DATEADD(day, ...): the date part is written as a bare name
      if (datePart && column.getArguments().isEmpty() && a.getClass() == ColumnRef.class && ((ColumnRef) a).getTable() == null) {
        column.replaceArgument(null, new ConstantOperand(((ColumnRef) a).getName(), Types.VARCHAR));
        continue;
      }
      column.replaceArgument(null, compile(a));
    }
    return column;
  }

  /** One aggregate of a grouped query: the call, its argument over the group's rows, its slot. */
  static class Aggregate {
    final String key;
    final String name;
    final Operand argument;
    final boolean distinct;
    final int slot;
    int type = Types.INTEGER;

    Aggregate(String key, String name, Operand argument, boolean distinct, int slot) {
      this.key = key;
      this.name = name;
      this.argument = argument;
      this.distinct = distinct;
      this.slot = slot;
    }

    void resolve(ResolveContext context) throws Exception {
      if (argument != null) {
        argument.resolve(context);
      }
      int t = argument == null ? Types.INTEGER : argument.getType();
      if (name.equals("COUNT")) {
        type = Types.INTEGER;
      } else if (name.equals("AVG")) {
        type = t == Types.DECIMAL ? Types.DECIMAL : Types.DOUBLE;
      } else if (name.equals("SUM")) {
        type = t == Types.INTEGER || t == Types.BIGINT || t == Types.SMALLINT || t == Types.TINYINT ? Types.BIGINT
            : t == Types.DECIMAL ? Types.DECIMAL : Types.DOUBLE;
      } else {
        type = t;
      }
    }

    /** The aggregate over the rows of a group; COUNT of no rows is 0, the others null. */
    Object compute(List<Row> rows) throws Exception {
      if (argument == null) {
        return Integer.valueOf(rows.size());
      }
      List<Object> values = new ArrayList<Object>();
      for (Row r : rows) {
        Object v = argument.evaluate(r).getValue();
        if (v == null) {
          continue;
        }
        if (distinct) {
          boolean seen = false;
          for (Object o : values) {
            if (Integer.valueOf(0).equals(SqlValues.compare(o, v))) {
              seen = true;
              break;
            }
          }
          if (seen) {
            continue;
          }
        }
        values.add(v);
      }
      if (name.equals("COUNT")) {
        return Integer.valueOf(values.size());
      }
      if (values.isEmpty()) {
        return null;
      }
      if (name.equals("MIN") || name.equals("MAX")) {
        Object best = values.get(0);
        for (Object v : values) {
          int c = SqlValues.compare(v, best);
          if (name.equals("MIN") ? c < 0 : c > 0) {
            best = v;
          }
        }
        return best;
      }
      java.math.BigDecimal sum = java.math.BigDecimal.ZERO;
      for (Object v : values) {
        try {
          sum = sum.add(SqlValues.toNumber(v));
        } catch (RuntimeException e) {
          throw new JsonException("Engine", "The value [" + SqlValues.toText(v) + "] of " + name + " is not a number.");
        }
      }
      if (name.equals("AVG")) {
        java.math.BigDecimal avg = sum.divide(new java.math.BigDecimal(values.size()), java.math.MathContext.DECIMAL64);
        return SqlValues.convert(avg, type);
      }
      return SqlValues.convert(sum, type);
    }
  }

  static class AggregateOperand extends Operand {
    private final Aggregate aggregate;

    AggregateOperand(Aggregate aggregate) {
      this.aggregate = aggregate;
    }

    @Override
    public ValueResult evaluate(Row row) {
      return new ValueResult(row.getValue(aggregate.slot), aggregate.type);
    }

    @Override
    public int getType() {
      return aggregate.type;
    }
  }

  /** A column of the rows, found by name (and table) when resolved. */
  static class ColumnOperand extends Operand {
    private final String table;
    private final String name;
    private int index = -1;
    private int type = Types.VARCHAR;

    ColumnOperand(String table, String name) {
      this.table = table;
      this.name = name;
    }

    @Override
    public void resolve(ResolveContext context) throws Exception {
      index = context.getSchema().indexOf(table, name);
      if (index < 0) {
        throw new JsonException("Engine", "Column [" + (table == null ? "" : table + ".") + name + "] not found.");
      }
      type = context.getSchema().getColumn(index).getType();
    }

    int getIndex() {
      return index;
    }

    @Override
    public ValueResult evaluate(Row row) {
      return new ValueResult(row.getValue(index), type);
    }

    @Override
    public int getType() {
      return type;
    }
  }

  static class ConstantOperand extends Operand {
    private final Object value;
    private final int type;

    ConstantOperand(Object value, int type) {
      this.value = value;
      this.type = type;
    }

    @Override
    public ValueResult evaluate(Row row) {
      return new ValueResult(value, type);
    }

    @Override
    public boolean isConstant() {
      return true;
    }

    @Override
    public int getType() {
      return type;
    }
  }

  /** A query parameter; a parameter the query was not given fails when resolved. */
  static class ParameterOperand extends Operand {
    private final TypedValue marker;
    private TypedValue2 parameter;

    ParameterOperand(TypedValue marker) {
      this.marker = marker;
    }

    @Override
    public void resolve(ResolveContext context) throws Exception {
      parameter = context.getParameter(marker);
      if (parameter == null) {
        throw new JsonException("Engine", "No value was given for the parameter [" + marker.getName() + "].");
      }
    }

    @Override
    public ValueResult evaluate(Row row) {
      return new ValueResult(parameter.getValue(), getType());
    }

    @Override
    public int getType() {
      Object v = parameter == null ? null : parameter.getValue();
      return v == null ? Types.VARCHAR : SqlValues.typeOf(v);
    }
  }

  static class ArithmeticOperand extends Operand {
    private final String operator;
    private final Operand left;
    private final Operand right;

    ArithmeticOperand(String operator, Operand left, Operand right) {
      this.operator = operator;
      this.left = left;
      this.right = right;
    }

    @Override
    public void resolve(ResolveContext context) throws Exception {
      left.resolve(context);
      right.resolve(context);
    }

    @Override
    public ValueResult evaluate(Row row) throws Exception {
      return new ValueResult(SqlValues.arithmetic(operator, left.evaluate(row).getValue(), right.evaluate(row).getValue()), getType());
    }

    @Override
    public boolean isConstant() {
      return left.isConstant() && right.isConstant();
    }

    @Override
    public int getType() {
      return SqlValues.arithmeticType(operator, left.getType(), right.getType());
    }
  }

  /** Base of the conditions: their value is TRUE, FALSE or null (unknown). */
  abstract static class ConditionOperand extends Operand {
    @Override
    public int getType() {
      return Types.BOOLEAN;
    }

    static ValueResult truth(Boolean b) {
      return new ValueResult(b, Types.BOOLEAN);
    }
  }

  static class ComparisonOperand extends ConditionOperand {
    private final ComparisonOperator operator;
    private final Operand left;
    private final Operand right;
    private Pattern constantPattern;

    ComparisonOperand(ComparisonOperator operator, Operand left, Operand right) {
      this.operator = operator;
      this.left = left;
      this.right = right;
    }

    @Override
    public void resolve(ResolveContext context) throws Exception {
      left.resolve(context);
      right.resolve(context);
    }

    @Override
    public ValueResult evaluate(Row row) throws Exception {
      Object a = left.evaluate(row).getValue();
      Object b = right.evaluate(row).getValue();
      if (a == null || b == null) {
        return truth(null);
      }
      if (operator == ComparisonOperator.LIKE || operator == ComparisonOperator.NOT_LIKE) {
        Pattern p = constantPattern;
        if (p == null) {
          p = Comparison.likeToRegex(SqlValues.toText(b));
          if (right.isConstant()) {
            constantPattern = p;
          }
        }
        boolean m = p.matcher(SqlValues.toText(a)).matches();
        return truth(operator == ComparisonOperator.LIKE ? m : !m);
      }
      return truth(operator.holds(SqlValues.compare(a, b)));
    }

    @Override
    public boolean isConstant() {
      return left.isConstant() && right.isConstant();
    }
  }

  /** AND, OR and NOT by three-valued logic. */
  static class LogicalOperand extends ConditionOperand {
    private final LogicalOperator operator;
    private final Operand left;
    private final Operand right;

    LogicalOperand(LogicalOperator operator, Operand left, Operand right) {
      this.operator = operator;
      this.left = left;
      this.right = right;
    }

    @Override
    public void resolve(ResolveContext context) throws Exception {
      left.resolve(context);
      if (right != null) {
        right.resolve(context);
      }
    }

    @Override
    public ValueResult evaluate(Row row) throws Exception {
      Boolean a = toTruth(left.evaluate(row).getValue());
      if (operator == LogicalOperator.Not) {
        return truth(a == null ? null : Boolean.valueOf(!a));
      }
      if (operator == LogicalOperator.And && Boolean.FALSE.equals(a)) {
        return truth(Boolean.FALSE);
      }
      if (operator == LogicalOperator.Or && Boolean.TRUE.equals(a)) {
        return truth(Boolean.TRUE);
      }
      Boolean b = toTruth(right.evaluate(row).getValue());
      if (operator == LogicalOperator.And) {
        return truth(Boolean.FALSE.equals(b) ? Boolean.FALSE : a == null || b == null ? null : Boolean.TRUE);
      }
      return truth(Boolean.TRUE.equals(b) ? Boolean.TRUE : a == null || b == null ? null : Boolean.FALSE);
    }

    @Override
    public boolean isConstant() {
      return left.isConstant() && (right == null || right.isConstant());
    }
  }

  static Boolean toTruth(Object v) throws JsonException {
    try {
      return SqlValues.toBoolean(v);
    } catch (RuntimeException e) {
      throw new JsonException("Engine", "The value [" + SqlValues.toText(v) + "] is not a condition.");
    }
  }

  static class InOperand extends ConditionOperand {
    private final Operand operand;
    private final List<Operand> values;
    private final boolean not;

    InOperand(Operand operand, List<Operand> values, boolean not) {
      this.operand = operand;
      this.values = values;
      this.not = not;
    }

    @Override
    public void resolve(ResolveContext context) throws Exception {
      operand.resolve(context);
      for (Operand v : values) {
        v.resolve(context);
      }
    }

    @Override
    public ValueResult evaluate(Row row) throws Exception {
      Object a = operand.evaluate(row).getValue();
      if (a == null) {
        return truth(null);
      }
      boolean unknown = false;
      for (Operand v : values) {
        Integer c = SqlValues.compare(a, v.evaluate(row).getValue());
        if (c == null) {
          unknown = true;
        } else if (c == 0) {
          return truth(!not);
        }
      }
      return truth(unknown ? null : Boolean.valueOf(not));
    }
  }

  static class BetweenOperand extends ConditionOperand {
    private final Operand operand;
    private final Operand low;
    private final Operand high;
    private final boolean not;

    BetweenOperand(Operand operand, Operand low, Operand high, boolean not) {
      this.operand = operand;
      this.low = low;
      this.high = high;
      this.not = not;
    }

    @Override
    public void resolve(ResolveContext context) throws Exception {
      operand.resolve(context);
      low.resolve(context);
      high.resolve(context);
    }

    @Override
    public ValueResult evaluate(Row row) throws Exception {
      Object a = operand.evaluate(row).getValue();
      Integer l = SqlValues.compare(a, low.evaluate(row).getValue());
      Integer h = SqlValues.compare(a, high.evaluate(row).getValue());
      if (l == null || h == null) {
        return truth(null);
      }
      boolean in = l >= 0 && h <= 0;
      return truth(not ? !in : in);
    }
  }

  static class NullOperand extends ConditionOperand {
    private final Operand operand;
    private final boolean not;

    NullOperand(Operand operand, boolean not) {
      this.operand = operand;
      this.not = not;
    }

    @Override
    public void resolve(ResolveContext context) throws Exception {
      operand.resolve(context);
    }

    @Override
    public ValueResult evaluate(Row row) throws Exception {
      boolean isNull = operand.evaluate(row).getValue() == null;
      return truth(not ? !isNull : isNull);
    }
  }

  /** CASE [operand] WHEN ... THEN ... [ELSE ...] END; no match and no ELSE gives null. */
  static class CaseOperand extends Operand {
    private final Operand operand;
    private final List<Operand> whens;
    private final List<Operand> thens;
    private final Operand elseValue;

    CaseOperand(Operand operand, List<Operand> whens, List<Operand> thens, Operand elseValue) {
      this.operand = operand;
      this.whens = whens;
      this.thens = thens;
      this.elseValue = elseValue;
    }

    @Override
    public void resolve(ResolveContext context) throws Exception {
      if (operand != null) {
        operand.resolve(context);
      }
      for (int i = 0; i < whens.size(); i++) {
        whens.get(i).resolve(context);
        thens.get(i).resolve(context);
      }
      if (elseValue != null) {
        elseValue.resolve(context);
      }
    }

    @Override
    public ValueResult evaluate(Row row) throws Exception {
      Object subject = operand == null ? null : operand.evaluate(row).getValue();
      for (int i = 0; i < whens.size(); i++) {
        Object w = whens.get(i).evaluate(row).getValue();
        boolean hit = operand == null ? Boolean.TRUE.equals(toTruth(w)) : Integer.valueOf(0).equals(SqlValues.compare(subject, w));
        if (hit) {
          return new ValueResult(thens.get(i).evaluate(row).getValue(), getType());
        }
      }
      return new ValueResult(elseValue == null ? null : elseValue.evaluate(row).getValue(), getType());
    }

    @Override
    public int getType() {
      for (Operand t : thens) {
        if (t.getType() != Types.NULL) {
          return t.getType();
        }
      }
      return elseValue == null ? Types.VARCHAR : elseValue.getType();
    }
  }

  /**
   * A subquery run once, when first needed: EXISTS (a row or none), operand [NOT] IN (the values of
   * its first column, three-valued), or without an operand its one value (null for no row; more than
   * one row is an error).
   */
  static class SubqueryOperand extends Operand {
    private final SubqueryRunner runner;
    private final SelectQuery query;
    private final Operand operand;
    private final boolean not;
    private final boolean exists;
    private List<Object[]> rows;

    SubqueryOperand(SubqueryRunner runner, SelectQuery query, Operand operand, boolean not, boolean exists) {
      this.runner = runner;
      this.query = query;
      this.operand = operand;
      this.not = not;
      this.exists = exists;
    }

    @Override
    public void resolve(ResolveContext context) throws Exception {
      if (operand != null) {
        operand.resolve(context);
      }
    }

    private List<Object[]> rows() throws Exception {
      if (rows == null) {
        rows = runner.run(query);
      }
      return rows;
    }

    @Override
    public ValueResult evaluate(Row row) throws Exception {
      if (exists) {
        return new ValueResult(Boolean.valueOf(!rows().isEmpty()), Types.BOOLEAN);
      }
      if (operand == null) {
        if (rows().size() > 1) {
          throw new JsonException("Engine", "The subquery [" + query.toSql() + "] returned more than one row.");
        }
        Object v = rows().isEmpty() || rows().get(0).length == 0 ? null : rows().get(0)[0];
        return new ValueResult(v, v == null ? Types.VARCHAR : SqlValues.typeOf(v));
      }
      Object a = operand.evaluate(row).getValue();
      if (a == null) {
        return new ValueResult(null, Types.BOOLEAN);
      }
      boolean unknown = false;
      for (Object[] r : rows()) {
        Integer c = SqlValues.compare(a, r.length == 0 ? null : r[0]);
        if (c == null) {
          unknown = true;
        } else if (c == 0) {
          return new ValueResult(Boolean.valueOf(!not), Types.BOOLEAN);
        }
      }
      return new ValueResult(unknown ? null : Boolean.valueOf(not), Types.BOOLEAN);
    }

    /** A scalar subquery takes the type of its value once it has run. */
    @Override
    public int getType() {
      if (exists || operand != null) {
        return Types.BOOLEAN;
      }
      Object v = rows == null || rows.isEmpty() || rows.get(0).length == 0 ? null : rows.get(0)[0];
      return v == null ? Types.VARCHAR : SqlValues.typeOf(v);
    }
  }
}
