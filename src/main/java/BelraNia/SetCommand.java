package BelraNia;

/**
 * SET [GLOBAL|SESSION] name = value, SET @user_variable = value, SET NAMES charset: the
 * assignments with their scope ("@" for a user variable, GLOBAL or SESSION), the variable name
 * without its @ marks and scope, and the value as text (NULL for a null value).
 */
class SetCommand extends MySqlCommand {
  private final String scope;
  private final String variable;
  private final String value;

  public SetCommand(KeywordCommand source) {
    super(source);
    String n = source.getName() == null ? "" : source.getName();
    String s = "SESSION";
    for (String w : source.getWords()) {
      s = w.toUpperCase();
    }
    if (n.startsWith("@@")) {
      n = n.substring(2);
      int dot = n.indexOf('.');
      if (dot > 0) {
        s = n.substring(0, dot).toUpperCase();
        n = n.substring(dot + 1);
      }
    } else if (n.startsWith("@")) {
      s = "@";
      n = n.substring(1);
    }
    this.scope = s;
    this.variable = n;
    this.value = textOf(source.getValue());
  }

  private static String textOf(Session expression) {
    if (expression == null) {
      return "NULL";
    }
    if (expression instanceof ColumnRef) {
      return ((ColumnRef) expression).getName();
    }
    if (expression.isConstant()) {
      Object v = expression.getValue().getValue();
      return v == null ? "NULL" : v.toString();
    }
    return expression.toSql();
  }

  public int getCount() {
    return 1;
  }

  public String getScope(int i) {
    return scope;
  }

  public String getName(int i) {
    return variable;
  }

  public String getValue(int i) {
    return value;
  }
}
