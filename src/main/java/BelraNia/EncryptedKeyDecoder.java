/*
 * Parses a key blob, taking the algorithm name from its third field and the key value from an
 * mpint, then calls decrypt with the passphrase; read failures become DecompressException 280.
 */
package BelraNia;

import java.math.BigInteger;

class EncryptedKeyDecoder extends BaseKey {

    public EncryptedKeyDecoder(byte[] key, String passphrase) {
        super();
        KeyReader keyreader;
        String algstring;

        try {
            keyreader = new KeyReader(key);

            // Both integers are read only to move the reader past them.
            keyreader.readInt();
            keyreader.readInt();
            algstring = decodeString(keyreader.readBlob()); // algorithm type
        } catch (Exception exception) {
            throw new DecompressException(280, "Error decoding key: password was incorrect.");
        }

        algorithm = KeyAlgorithm.forName(algstring);
        try {
            value = new BigInteger(1, keyreader.readMpint());
        } catch (Exception e) {
            throw new DecompressException(280, "Error decoding key: password was incorrect.");
        }
        decrypt(passphrase);

    }

}
