package BelraNia;

/**
 * The server's "admin" login.
 */
class AdminAccount extends Account {
  public AdminAccount(String credentials) {
    super("admin", credentials);
  }
}
