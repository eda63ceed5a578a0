/*
 * A stream cipher on top of the block-cipher base, using 64-byte blocks. The constructor fills a
 * 16-word state from the key, iv and counter. Each processed block is combined with keystream by
 * StreamCipherEngine, starting at the current keystream offset.
 */
package BelraNia;

class KeystreamCipher extends BlockCipherBase{
    private int[] state;
    private int[] workingState;
    private byte[] keystream;
    private int keystreamPos;

    KeystreamCipher(byte[] key, byte[] iv, int mode, int padding, long counter) {
        super(iv, 64, 64, mode, padding);
        this.state = new int[16];
        this.workingState = new int[16];
        this.keystream = new byte[64];
        this.keystreamPos = 0;
        StreamCipherEngine.initState(this.state, key, iv, counter);
        this.isStreamCipher = true;
        this.canReuseTransform = true;
        this.canTransformMultipleBlocks = true;
    }

    @Override
    protected void processBlock() throws Exception{
        StreamCipherEngine.applyKeystream(block, this.state, this.workingState, this.keystream, this.keystreamPos);
        this.keystreamPos += block.length;
        // The offset wraps within the 64-byte keystream: 60 plus a 10-byte block gives 6.
        this.keystreamPos %= 64;
    }
}
