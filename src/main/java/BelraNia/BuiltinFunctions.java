package BelraNia;

/**
 * The functions a MySQL session answers from its own state (a SELECT of one of them and nothing
 * else): CONNECTION_ID(), USER(), CURRENT_USER(), DATABASE(), VERSION(), TIMEDIFF (the time
 * offset), and LAST_INSERT_ID() / IDENTITY(), which the database answers.
 */
final class BuiltinFunctions {
  public static final String CONNECTION_ID = "CONNECTION_ID";
  public static final String USER = "USER";
  public static final String CURRENT_USER = "CURRENT_USER";
  public static final String DATABASE = "DATABASE";
  public static final String VERSION = "VERSION";
  public static final String TIME_OFFSET = "TIMEDIFF";
  public static final String LAST_INSERT_ID = "LAST_INSERT_ID";
  public static final String IDENTITY = "IDENTITY";

  private static final String[] ALL = { CONNECTION_ID, USER, CURRENT_USER, DATABASE, VERSION, TIME_OFFSET,
      LAST_INSERT_ID, IDENTITY };

  private BuiltinFunctions() {
  }

  /** The built-in function a FROM-less SELECT of one item calls, or null. */
  public static String getFunctionName(FromClause tree) {
    if (tree == null || tree.getTable() != null || tree.getColumns() == null || tree.getColumns().size() != 1) {
      return null;
    }
    String name = tree.getColumns().get(0).getFunctionName();
    for (String f : ALL) {
      if (f.equalsIgnoreCase(name)) {
        return f;
      }
    }
    return null;
  }
}
