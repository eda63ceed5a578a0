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
}
