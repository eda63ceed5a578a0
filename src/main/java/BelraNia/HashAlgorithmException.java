package BelraNia;

/**
 * Thrown when a requested hash algorithm cannot be used.
 */
public class HashAlgorithmException extends Exception {

  public HashAlgorithmException() {
    super();
  }

  public HashAlgorithmException(String s) {
    super(s);
  }

}
