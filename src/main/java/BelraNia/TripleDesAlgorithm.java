package BelraNia;

public class TripleDesAlgorithm extends SymmetricAlgorithm {
    public TripleDesAlgorithm() {
        this.legalKeySizes = new KeySizes[]{new KeySizes(128, 192, 64)};
        this.keySize = 128;
        this.blockSize = 64;
        this.feedbackSize = 64;
    }

    @Override
    public CryptoTransform createEncryptor(byte[] key, byte[] iv) throws CryptoException {
        return new TripleDesEncryptor(key, iv, this.cipherMode, this.paddingMode, this.feedbackSize);
    }

    @Override
    public CryptoTransform createDecryptor(byte[] key, byte[] iv) throws CryptoException {
        return new TripleDesDecryptor(key, iv, this.cipherMode, this.paddingMode, this.feedbackSize);
    }

    @Override
    public void setKey(byte[] key) throws CryptoException {
        super.setKey(key);
        // each 8-byte sub-key is checked on its own
        checkKeyPart(this.keyBytes, 0);
        checkKeyPart(this.keyBytes, 8);
        if (this.keyBytes.length == 24) {
            checkKeyPart(this.keyBytes, 16);
        }
    }
}
