package BelraNia;

/**
 * The server a remoting session or task belongs to. Sessions hand it what happens on their
 * connection: errors, failures (the connection ended), transport messages and data.
 */
interface ServerContext {
  /** The SSL certificate the sessions' transports use, or null when SSL is off. */
  SslCertificate getSettings();

  void reportError(Object connectionId, int severity, String error);

  void reportFailure(Object connectionId, int code, String error);

  void reportMessage(String connectionId, String message);

  void reportData(String connectionId, byte[] data, String context, String type, String correlationId, boolean[] success);
}
