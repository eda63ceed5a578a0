package BelraNia;

/**
 * Receives the events of an HTTP transfer. Directions are 0 for the request going out and 1 for
 * the response coming in.
 */
public interface HttpEventListener {

  /** The connection to the server was made (code 0) or failed (the error code and text). */
  void onConnected(int statusCode, String statusMessage);

  /** A step of building the connection, such as a proxy or firewall negotiation. */
  default void onConnectionStatus(String message, int statusCode, String description) {
  }

  void onDisconnected(int statusCode, String statusMessage);

  void onEndTransfer(int direction);

  void onError(int errorCode, String description);

  /** One response header. */
  void onHeader(String name, String value);

  /** The server redirects to location; accept[0] says whether the redirect is followed. */
  void onRedirect(String location, boolean[] accept);

  /** A Set-Cookie header of the response. */
  void onSetCookie(String name, String value, String expires, String domain, String path, boolean secure);

  /** The response status line: version ("1.1"), code and reason. */
  void onStatus(String httpVersion, int statusCode, String description);

  void onStartTransfer(int direction);

  /** A piece of the body in the given direction; total is the expected length, -1 when unknown. */
  void onTransfer(int direction, long total, int bytesTransferred, byte[] buffer);

  /** A step of the TLS handshake. */
  void onSslStatus(String message);

  /** The server certificate; accept[0] holds the verdict so far and may be changed. */
  void onServerAuthentication(byte[] certEncoded, String subject, String issuer, String thumbprint, boolean[] accept);

  /** A log line of the transport (level, text, category such as "Kerberos"). */
  void onLog(int level, String message, String type);
}
