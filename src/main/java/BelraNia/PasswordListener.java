package BelraNia;

/**
 * Told when connections open and close and when a login is refused.
 */
interface PasswordListener {
  void connectionOpened();

  void connectionClosed();

  void onAccessDenied(String user);
}
