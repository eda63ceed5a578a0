package BelraNia;

/**
 * Selects the "SHA256" algorithm; the no-argument form passes a null key.
 */
public class Sha256Wrapper extends HashBase {
    public Sha256Wrapper() throws HashException {
        this (null);
    }

    public Sha256Wrapper(byte[] private_key) throws HashException {
        super("SHA256", private_key);
    }
}
