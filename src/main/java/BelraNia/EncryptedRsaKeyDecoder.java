/*
 * Reads the header and then six byte fields from an encoded key, in a fixed order, each as an
 * unsigned integer, and only then stores the passphrase.
 */
package BelraNia;

import java.math.BigInteger;

class EncryptedRsaKeyDecoder extends RsaKey {

    public EncryptedRsaKeyDecoder(byte[] encoded, String passphrase) {
        try {
            KeyBlobReader strm = new KeyBlobReader(encoded);
            strm.readHeader();
            // Signum 1 keeps a field with a high leading bit from becoming negative.
            modulus = new BigInteger(1, strm.readBytes());
            publicExponent = new BigInteger(1, strm.readBytes());
            privateExponent = new BigInteger(1, strm.readBytes());
            crtCoefficient = new BigInteger(1, strm.readBytes());
            primeP = new BigInteger(1, strm.readBytes());
            primeQ = new BigInteger(1, strm.readBytes());
        } catch (Exception ex) {
            // Any read failure ends here with code 280, so the passphrase is never set.
            throw new DecompressException(280,
                    "Error decoding key: password was incorrect.");
        }
        setPassphrase(passphrase);
    }

}
