/*
 * Presents a stream cipher engine through the block cipher base. The constructor passes 64 for the
 * sizes, seeds the engine with nonce, key and starting block index, and marks key and IV as set.
 * processBlock runs the engine over the shared block buffer.
 */
package BelraNia;

/**
 * Wrapper for the Stream Cipher encryption mechanisms
 */
class StreamCipherWrapper extends BlockCipherBase {

    private StreamCipherEngine engine = new StreamCipherEngine();

    StreamCipherWrapper(byte[] nonceBytes, byte[] keyBytes, int rounds, int idlen, long blockIndex) {
        super(keyBytes, 64, 64, rounds, idlen, 64);
        engine.init(nonceBytes, keyBytes, blockIndex);
        isStreamCipher = true;
        keySet = true;
        ivSet = true;
    }

    @Override
    protected void processBlock() throws Exception {
        engine.process(block);
    }
}
