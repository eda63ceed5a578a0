package BelraNia;

/**
 * Thrown when a requested hash algorithm cannot be used.
 */
public class CryptoException extends Exception {

  public CryptoException() {
    super();
  }

  public CryptoException(String s) {
    super(s);
  }

}
