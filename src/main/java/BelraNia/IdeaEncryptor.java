package BelraNia;

/**
 * The encrypting IDEA transform: the forward subkeys in every mode. IdeaCipher is its decrypting
 * counterpart.
 */
class IdeaEncryptor extends BlockCipherBase {
    private short[] subKeys = new short[52];

    IdeaEncryptor(byte[] key, byte[] iv, int mode, int padding, int feedbackSize) {
        super(iv, 8, 8, mode, padding, feedbackSize);
        IdeaEngine.expandKeyForFeedback(key, this.subKeys);
        this.encrypting = true;
        this.keySet = true;
        this.ivSet = true;
    }

    @Override
    protected void processBlock() throws Exception {
        IdeaEngine.cipherBlock(this.block, this.subKeys);
    }
}
