package BelraNia;

/**
 * A user login. A session works on its own copy (clone) that records where the user connected
 * from.
 */
class UserAccount extends Account {
  private String host = "%";

  public UserAccount(String name, String credentials) {
    super(name, credentials);
  }

  /** The stored password hash the handshake checks the client's answer against. */
  public String getPassword() {
    return getCredentials();
  }

  public String getHost() {
    return host;
  }

  public void setRemoteAddress(String host) {
    this.host = host;
  }

  @Override
  public UserAccount clone() {
    UserAccount copy = new UserAccount(getName(), getCredentials());
    copy.host = host;
    return copy;
  }
}
