package BelraNia;

public class XorUtil {
    // XORs the data in place with the same number of bytes taken from the key stream
    static void xorWithStream(byte[] data, java.util.Random keyStream) {
        byte[] keyData = new byte[data.length];
        keyStream.nextBytes(keyData);
        for (int i = 0; i < data.length; i++) {
            data[i] ^= keyData[i];
        }
    }

    /**
     * XOR is its own inverse, so unscrambling repeats the same operation with a stream at the same
     * position.
     */
    static void unscramble(byte[] data, java.util.Random keyStream) {
        xorWithStream(data, keyStream);
    }
}
