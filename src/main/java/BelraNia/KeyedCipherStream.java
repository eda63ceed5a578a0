/*
 * Plugs a keyed block cipher into the base stream class. The constructor expands the key into 40
 * round-key words and a 1024-entry table and marks key and IV as set. processBlock then runs the
 * cipher on the current block with those arrays.
 */
package BelraNia;

class KeyedCipherStream extends BlockCipherBase {
    private int[] roundKeys = new int[40];
    private int[] tables = new int[256 * 4];

    KeyedCipherStream(byte[] key, byte[] iv, int mode, int offset, int length) {
        super(iv, 16, 16, mode, offset, length);
        CipherKeys.expandKey(key, roundKeys, tables);
        keySet = true;
        ivSet = true;
    }

    @Override
    protected void processBlock() throws Exception {
        // Modes 3 and 4 run the cipher forward; every other mode decrypts.
        if (this.mode == 4 || this.mode == 3)
            CipherKeys.encryptBlock(block, roundKeys, tables);
        else
            CipherKeys.decryptBlock(block, roundKeys, tables);
    }
}
