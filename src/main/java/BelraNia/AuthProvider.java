package BelraNia;

/**
 * An outside authority asked whether an authenticated user may use the server, and told when a
 * user logs in and out of a connection.
 */
interface AuthProvider {
  void authorize(String connectionKey, String user, boolean sslStarted) throws Exception;

  void login(String connectionId, String user);

  void logout(String connectionId, String user);
}
