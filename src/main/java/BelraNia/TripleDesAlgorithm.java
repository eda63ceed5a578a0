/*
 * Configures Triple DES (DESede) with key sizes from 128 to 192 bits, defaulting to 128, and
 * 64-bit block and feedback sizes. Both transforms are JcaTransform instances that differ only in
 * the encrypt flag. setKey checks each DES sub-key after the base class stores the key.
 */
package BelraNia;

public class TripleDesAlgorithm extends SymmetricAlgorithm {
    public TripleDesAlgorithm() {
        super("DESede");
        this.legalKeySizes = new SizeRange[]{new SizeRange(128, 192, 64)};
        this.keySize = 128;
        this.blockSize = 64;
        this.feedbackSize = 64;
    }

    @Override
    public CryptoTransform buildEncryptor(byte[] key, byte[] iv) throws CryptoException {
        return new JcaTransform("DESede", key, iv, this.cipherMode, this.paddingMode, this.feedbackSize, true);
    }

    @Override
    public CryptoTransform buildDecryptor(byte[] key, byte[] iv) throws CryptoException {
        return new JcaTransform("DESede", key, iv, this.cipherMode, this.paddingMode, this.feedbackSize, false);
    }

    @Override
    public void setKey(byte[] key) throws CryptoException {
        super.setKey(key);
        // each 8-byte sub-key is checked on its own
        checkKeyPart(this.key, 0);
        checkKeyPart(this.key, 8);
        // A 16-byte key has only two parts, so the third check runs only for 24 bytes.
        if (this.key.length == 24) {
            checkKeyPart(this.key, 16);
        }
    }
}
