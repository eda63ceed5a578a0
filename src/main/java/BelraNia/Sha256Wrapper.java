/*
 * A KeyedDigest fixed to "SHA256"; the no-argument constructor passes a null key.
 */
package BelraNia;

public class Sha256Wrapper extends KeyedDigest {
    public Sha256Wrapper() throws CryptoException {
        this (null);
    }

    public Sha256Wrapper(byte[] private_key) throws CryptoException {
        super("SHA256", private_key);
    }
}
