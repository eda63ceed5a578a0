/*
 * Implements the RC4 stream cipher with a 256-entry permutation table and two running indices.
 * initKey must run first to fill the table from the key. transform then steps the indices once per
 * byte, swaps table entries, and writes a table-derived byte into each buffer position. process is
 * a direct alias for transform.
 */
package BelraNia;

public class Rc4Cipher extends StreamCipher {
    private int[] sbox;
    private int[] state;

    public Rc4Cipher() {
        this.sbox = new int[256];
        this.state = new int[2];
        this.state[0] = 0;
        this.state[1] = 0;
    }

    public void initKey(byte[] key) {
        this.state[0] = 0;
        this.state[1] = 0;
        // A null or empty key only resets the two indices, and the table keeps whatever contents
        // it already had.
        if (key != null && key.length != 0) {
            for (int k = 0; k < 256; k++) {
                this.sbox[k] = k;
            }
            int j = 0;
            int tmp = 0;
            for (int k = 0; k < 256; k++) {
                // The key repeats cyclically when it is shorter than 256 bytes, and the mask keeps
                // j in 0..255 even when the signed key byte is negative.
                j = ((j + this.sbox[k]) + key[k % key.length]) & 255;
                tmp = this.sbox[k];
                this.sbox[k] = this.sbox[j];
                this.sbox[j] = tmp;
            }
        }
    }

    public int[] getSbox() {
        return this.sbox;
    }

    @Override
    public void process(byte[] b) {
        transform(b);
    }

    @Override
    public void transform(byte[] data) {
        if (data != null && data.length > 0) {
            // The indices are read from state and written back afterwards, so a later call
            // continues the same keystream instead of restarting it.
            int x = this.state[0];
            int y = this.state[1];
            int tmp = 0;
            for (int n = 0; n < data.length; n++) {
                x = (x + 1) & 255;
                y = (this.sbox[x] + y) & 255;
                tmp = this.sbox[x];
                this.sbox[x] = this.sbox[y];
                this.sbox[y] = tmp;
                data[n] = (byte) (this.sbox[(this.sbox[x] + this.sbox[y]) & 255] & 255);
            }
            this.state[0] = x;
            this.state[1] = y;
        }
    }
}
