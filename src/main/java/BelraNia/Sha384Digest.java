/*
 * KeyedDigest fixed to the SHA384 algorithm; the no-argument form passes a null message.
 */
package BelraNia;

public class Sha384Digest extends KeyedDigest {

    public Sha384Digest() throws CryptoException {
        this((byte[]) null);
    }

    public Sha384Digest(byte[] msg) throws CryptoException {
        super("SHA384", msg);
    }
}
