/*
 * Wraps IdeaEngine as an 8-byte block cipher for BlockCipherBase. The constructor expands the key
 * into 52 subkeys, using expandKeyForFeedback in modes 3 and 4, and processBlock runs cipherBlock
 * on the current block.
 */
package BelraNia;

class IdeaCipher extends BlockCipherBase {
    private short[] subKeys = new short[52];

    IdeaCipher(byte[] key, byte[] sk, int dir, int mode, int feedbackSize) {
        super(sk, 8, 8, dir, mode, feedbackSize);
        if (this.mode == 4 || this.mode == 3) {
            IdeaEngine.expandKeyForFeedback(key, this.subKeys);
        } else {
            IdeaEngine.expandKey(key, this.subKeys);
        }
        this.ivSet = true;
        this.keySet = true;
    }

    @Override
    protected void processBlock() throws Exception {
        IdeaEngine.cipherBlock(this.block, this.subKeys);
    }
}
