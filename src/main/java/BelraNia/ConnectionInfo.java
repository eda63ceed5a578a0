package BelraNia;

/**
 * Where a connection comes from and the database it works in.
 */
class ConnectionInfo {
  public final String address;
  public final int port;
  public final String path;

  public ConnectionInfo(String address, int port, String path) {
    this.address = address;
    this.port = port;
    this.path = path;
  }
}
