/*
 * Runs a block cipher over the base class's block buffer. The constructor loads the key into four
 * words and fixes the rounds and round style; each processBlock call then encrypts or decrypts
 * according to mode.
 */
package BelraNia;

class BlockModeEngine extends BlockCipherBase {
    private int[] key = new int[4];
    private int rounds = 32;
    private int rstyle = 0;

    BlockModeEngine(byte[] key, byte[] iv, int blockSize, int mode, int rounds, int rstyle, int paddingMode) {
        super(iv, 8, 8, blockSize, mode, paddingMode);
        BlockCipherCore.loadKey(key, this.key);
        this.rounds = rounds;
        this.rstyle = rstyle;
        canTransformMultipleBlocks = true;
        canReuseTransform = true;
    }

    @Override
    protected void processBlock() throws Exception {
        // Modes 3 and 4 encrypt; every other mode decrypts.
        if ((mode == 4) || (mode == 3)) {
            BlockCipherCore.encryptBlock(block, key, rounds, rstyle);
        } else {
            BlockCipherCore.decryptBlock(block, key, rounds, rstyle);
        }
    }

}
