package BelraNia;

/**
 * The encrypting Twofish transform: the forward block function in every mode. KeyedCipherStream
 * is its decrypting counterpart.
 */
class TwofishEncryptor extends BlockCipherBase {
    private int[] roundKeys = new int[40];
    private int[] tables = new int[256 * 4];

    TwofishEncryptor(byte[] key, byte[] iv, int mode, int padding, int feedbackSize) {
        super(iv, 16, 16, mode, padding, feedbackSize);
        CipherKeys.expandKey(key, roundKeys, tables);
        this.encrypting = true;
        this.keySet = true;
        this.ivSet = true;
    }

    @Override
    protected void processBlock() throws Exception {
        CipherKeys.encryptBlock(block, roundKeys, tables);
    }
}
