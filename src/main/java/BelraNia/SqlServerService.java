package BelraNia;

/**
 * A remoting server as its host drives it: settings, users, databases, providers, events and
 * the licence check, then start and stop.
 */
interface SqlServerService extends UserRepository {
  void setEventHandler(ServerEventListener eventHandler);

  String getProductName();

  void shutdown();

  void start() throws Exception;

  void stop();

  void registerProvider(String name, DataProvider provider);

  void setKeepAliveTime(int keepAliveTime) throws Exception;

  void setKeepAliveInterval(int keepAliveInterval) throws Exception;

  void setKeepAlive(boolean enabled) throws Exception;

  void setLogger(ConnectionLog logger) throws Exception;

  boolean isProviderEnabled(String name);

  void configure(String name) throws Exception;

  ConnectionInfo getConnectionInfo(String connId);

  void createUser(String user, String password) throws Exception;

  void createDatabase(String database, String username, String settings) throws Exception;

  void setAccess(String db, String user, int perm) throws Exception;

  void setCertificate(Object cert) throws Exception;

  void setListeningPort(int port) throws Exception;

  void setProperty(String name, Object value) throws Exception;

  void validateLicense(String mfrType, String mfrProduct) throws Exception;

  void setStatusHandler(PasswordListener statusHandler);

  void authorize(Object handle, byte[] authBytes, String user, String host, String targetDB, boolean[] allowed);
}
