package BelraNia;

/**
 * Who a logged-in session is and the database it works in.
 */
class SessionInfo {
  public UserAccount user;
  public Database currentDatabase;
}
