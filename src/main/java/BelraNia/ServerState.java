package BelraNia;

/**
 * What a session takes from its server when its handshake begins: the global variables (the
 * session's own copy goes to variables), the options, the catalog, and the optional outside
 * authority asked after login.
 */
class ServerState {
  public SystemVariables globalVariables;
  public SystemVariables variables;
  public boolean secureAuth;
  public boolean sslEnabled;
  public boolean traceInternalData;
  public boolean transactionsEnabled;
  public boolean grantEnabled;
  public ServerLifecycleHandler shutdownHandler;
  public Catalog catalog;
  public AuthProvider authProvider;
  /** Where schema changes are recorded; null when the server keeps no change log. */
  public ChangeLog changeLog;
  /** Status values of the session (last_insert_id ...). */
  public final java.util.Hashtable<String, String> status = new java.util.Hashtable<String, String>();
  private final java.util.Hashtable<String, String> userVariables = new java.util.Hashtable<String, String>();

  /** The variables of a scope: GLOBAL, "@" (user variables) or the session's own (any other). */
  public SessionVariables getVariables(String scope) {
    if ("@".equals(scope)) {
      return new VariableScope(userVariables);
    }
    if ("GLOBAL".equalsIgnoreCase(scope)) {
      return new VariableScope(globalVariables);
    }
    return new VariableScope(variables);
  }
}
