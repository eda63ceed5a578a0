package BelraNia;

/**
 * The channel of a session's connection: plain until the client asks for SSL, then the
 * connection is switched to TLS with the server's certificate (startSsl).
 */
class SessionTransport {
  public static final int IDLE_STATE = 0;
  public static final int SSL_STATE = 1;

  private final SocketConnection connection;
  private final SslCertificate certificate;
  private final TransportListener listener;
  private int state = IDLE_STATE;

  public SessionTransport(SocketConnection connection, SslCertificate certificate, TransportListener listener) {
    this.connection = connection;
    this.certificate = certificate;
    this.listener = listener;
  }

  public int getState() {
    return state;
  }

  public void startSsl() throws Exception {
    if (certificate == null) {
      throw new JsonException("SSL", "SSL is not enabled: the server has no certificate.");
    }
    connection.startTls(certificate.getContext());
    state = SSL_STATE;
    listener.onMessage(Messages.format("The connection {0} switched to SSL.", connection.getId()));
  }
}
