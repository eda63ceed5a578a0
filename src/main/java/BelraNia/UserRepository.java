package BelraNia;

/**
 * Where the handshake looks up the accounts that may log in.
 */
interface UserRepository {
  UserAccount getUser(String name) throws Exception;

  PasswordListener getStatusHandler();
}
