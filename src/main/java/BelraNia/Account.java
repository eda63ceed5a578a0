package BelraNia;

/**
 * A login of the remoting server: the name and the stored password hash.
 */
abstract class Account implements Cloneable {
  private final String name;
  private final String credentials;

  protected Account(String name, String credentials) {
    this.name = name;
    this.credentials = credentials;
  }

  public String getName() {
    return name;
  }

  public String getCredentials() {
    return credentials;
  }
}
