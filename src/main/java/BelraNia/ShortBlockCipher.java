/*
 * Processes 8-byte blocks through CastEngine on top of BlockCipherBase. The constructor has the
 * engine expand the key into subkeys and key bytes and marks the key and IV as set. processBlock
 * then transforms each buffered block in place.
 */
package BelraNia;

class ShortBlockCipher extends BlockCipherBase {
    private int[] subkeys = new int[16];
    private byte[] keyBytes = new byte[16];
    private int rounds = 16;

    ShortBlockCipher(byte[] cipherKey, byte[] cipherIV, int cryptMode, int fillChar, int options) {
        super(cipherIV, 8, 8, cryptMode, fillChar, options);
        // setupKey returns the round count, which replaces the default of 16 and is passed on
        // every block call.
        this.rounds = CastEngine.setupKey(cipherKey, this.subkeys, this.keyBytes);
        this.keySet = true;
        this.ivSet = true;
    }

    @Override
    protected void processBlock() throws Exception {
        // Modes 3 and 4 run the cipher forward; every other mode decrypts.
        if (this.mode == 4 || this.mode == 3) {
            CastEngine.encryptBlock(this.block, this.subkeys, this.keyBytes, this.rounds);
        } else {
            CastEngine.decryptBlock(this.block, this.subkeys, this.keyBytes, this.rounds);
        }
    }
}
