package BelraNia;

/**
 * The variables of one scope of a session (GLOBAL, SESSION, or "@" for user variables), read and
 * set by name. A name may carry its @@ marks and scope prefix (@@session.sql_mode).
 */
interface SessionVariables {
  String VERSION = SystemVariables.VERSION;
  String CHARACTER_SET_CLIENT = SystemVariables.CHARACTER_SET_CLIENT;
  String CHARACTER_SET_RESULTS = SystemVariables.CHARACTER_SET_RESULTS;
  String CHARACTER_SET_CONNECTION = SystemVariables.CHARACTER_SET_CONNECTION;

  String get(String name);

  void set(String name, String value) throws JsonException;

  boolean isSettable(String name);
}
