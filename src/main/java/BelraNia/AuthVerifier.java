package BelraNia;

/**
 * A password check of a login method: hash gives the form a password is stored in, verify checks
 * what the client sent against the stored form.
 */
abstract class AuthVerifier {
  public abstract String hash(String password) throws Exception;

  public abstract boolean verify() throws Exception;
}
