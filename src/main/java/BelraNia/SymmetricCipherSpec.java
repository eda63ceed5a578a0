/*
 * Fixes one legal key size of 128 bits and one block size of 64 bits. It generates random keys and
 * IVs of those sizes and builds encrypt or decrypt engines from the stored mode, padding, block
 * size and feedback size.
 */
package BelraNia;

/**
 * Symmetric cipher with a 128-bit key and a 64-bit block.
 */
public class SymmetricCipherSpec extends CipherSpecBase {
    private int blockSize = 0;

    public SymmetricCipherSpec() {
        legalKeySizes = new SizeRange[]{new SizeRange(128, 128, 0)};
        legalBlockSizes = new SizeRange[]{new SizeRange(64, 64, 0)};
        blockSize = 64;
        blockBits = 64;
        feedbackBits = 64;
        keyBits = 128;
        mode = 1;
        padding = 1;
    }

    @Override
    public void generateKey() throws CryptoException {
        // keyBits / 8 gives a 16-byte key; the IV below likewise has blockBits / 8 = 8 bytes.
        setKey(CryptoUtils.randomBytes(keyBits / 8));
    }

    @Override
    public void generateIV() throws CryptoException {
        setIV(CryptoUtils.randomBytes(blockBits / 8));
    }

    @Override
    public CryptoTransform createEncryptor(byte[] key, byte[] iv) throws CryptoException {
        return new CipherEncryptEngine(key, iv, mode, padding, blockSize, feedbackBits);
    }

    @Override
    public CryptoTransform createDecryptor(byte[] key, byte[] iv) throws CryptoException {
        return new CipherDecryptEngine(key, iv, mode, padding, blockSize, feedbackBits);
    }

}
