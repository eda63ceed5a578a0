package BelraNia;

import java.util.Hashtable;
import java.util.Iterator;

/**
 * Builds the inputs a script runs with for a query: TableName (for a statement on a table), the
 * set: values a schema file gave the query, the named arguments of a procedure call (those given
 * by position go under the procedure's input names, putPositional), and the values of the query's
 * parameters by name (named parameters, @name).
 */
public class HashtableBuilder
{
  private final DataContext handler;

  public HashtableBuilder(DataContext handler)
  {
    this.handler = handler;
  }

  public Hashtable build(QueryTarget target, int queryType, QueryParams params)
  {
    Hashtable settings = new Hashtable();
    settings.putAll(target.getSettings());
    boolean call = target.getType() == QueryType.EXECUTE;
    for (Object[] arg : arguments(target, params)) {
      if (arg[0] != null && arg[1] != null) {
        settings.put(arg[0], String.valueOf(arg[1]));
      }
    }
    TableReference table = target.getTable();
    if (!call && table != null && table.getName() != null) {
      String name = table.getName();
      if (handler != null && handler.isUpperCaseNames()) {
        name = name.toUpperCase();
      }
      settings.put("TableName", name);
    }
    if (params != null) {
      Iterator<TypedValue2> it = params.iterator();
      while (it.hasNext()) {
        TypedValue2 p = it.next();
        if (p != null && p.getName() != null && p.getValue() != null) {
          String n = p.getName().startsWith("@") ? p.getName().substring(1) : p.getName();
          if (n.length() > 0) {
            settings.put(n, String.valueOf(p.getValue()));
          }
        }
      }
    }
    return settings;
  }

  /**
   * The arguments of a procedure call, in order, each {name, value}: the name is null for an
   * argument given by position (all of a CALL's); literals by their text, ? markers by the
   * parameters in order, @name markers by the parameter of that name.
   */
  static java.util.List<Object[]> arguments(QueryTarget target, QueryParams params)
  {
    java.util.List<Object[]> out = new java.util.ArrayList<Object[]>();
    ParsedQuery q = target.getQuery();
    FromClause statement = q == null ? null : q.getStatement();
    if (statement == null || target.getType() != QueryType.EXECUTE) {
      return out;
    }
    ExecQuery exec = q.getExec();
    java.util.List<Session> args = new java.util.ArrayList<Session>();
    if (exec != null) {
      args.addAll(exec.getArguments());
    } else {
      args.addAll(statement.getParameters());
    }
    int marker = 0;
    for (int i = 0; i < args.size(); i++) {
      Session arg = args.get(i);
      String name = exec == null ? null : exec.getArgumentNames().get(i);
      Object value = null;
      if (arg instanceof TypedValue && ((TypedValue) arg).isParameter()) {
        String pname = ((TypedValue) arg).getName();
        if (pname.equals("?")) {
          if (params != null && marker < params.size()) {
            value = params.get(marker).getValue();
          }
          marker++;
        } else if (params != null) {
          for (TypedValue2 p : params) {
            if (p != null && p.getName() != null && p.getName().replace("@", "").equalsIgnoreCase(pname.replace("@", ""))) {
              value = p.getValue();
            }
          }
        }
      } else if (arg instanceof TypedValue) {
        value = ((TypedValue) arg).getString();
      } else if (arg != null && arg.isConstant()) {
        value = arg.getValue().getValue();
      }
      out.add(new Object[] { name, value });
    }
    return out;
  }

  /** Puts the arguments given by position under the procedure's input names, in order. */
  public static void putPositional(QueryTarget target, QueryParams params, java.util.List<String> inputNames,
      Hashtable settings)
  {
    java.util.List<Object[]> args = arguments(target, params);
    for (int i = 0; i < args.size() && i < inputNames.size(); i++) {
      if (args.get(i)[0] == null && args.get(i)[1] != null) {
        settings.put(inputNames.get(i), String.valueOf(args.get(i)[1]));
      }
    }
  }
}
