package BelraNia;

/**
 * The ChaCha20 keystream (RFC 8439): a 16-word state of constants, 256-bit key, block counter and
 * nonce (12-byte nonce with a 32-bit counter, or 8-byte nonce with a 64-bit counter), 20 rounds,
 * 64 keystream bytes per block.
 */
public class StreamCipherEngine {
	private int[] state = new int[16];
	private int[] workingState = new int[16];
	private byte[] keystream = new byte[64];
	private int position;

	public void init(byte[] nonce, byte[] key, long counter) {
		initState(state, key, nonce, counter);
		position = 0;
	}

	/**
	 * XORs data in place with the next keystream bytes.
	 */
	public void process(byte[] data) {
		applyKeystream(data, state, workingState, keystream, position);
		position = (position + data.length) % 64;
	}

	public static void initState(int[] state, byte[] key, byte[] nonce, long counter) {
		state[0] = 0x61707865;
		state[1] = 0x3320646e;
		state[2] = 0x79622d32;
		state[3] = 0x6b206574;
		for (int i = 0; i < 8; i++) {
			state[4 + i] = littleEndian(key, 4 * i);
		}
		state[12] = (int) counter;
		if (nonce.length == 8) {
			state[13] = (int) (counter >>> 32);
			state[14] = littleEndian(nonce, 0);
			state[15] = littleEndian(nonce, 4);
		} else {
			state[13] = littleEndian(nonce, 0);
			state[14] = littleEndian(nonce, 4);
			state[15] = littleEndian(nonce, 8);
		}
	}

	/**
	 * XORs data with keystream bytes from position on; a new keystream block is made (and the
	 * counter advanced) whenever the position is at a block start.
	 */
	public static void applyKeystream(byte[] data, int[] state, int[] workingState, byte[] keystream, int position) {
		for (int i = 0; i < data.length; i++) {
			if (position == 0) {
				nextBlock(state, workingState, keystream);
			}
			data[i] ^= keystream[position];
			position = (position + 1) % 64;
		}
	}

	private static void nextBlock(int[] state, int[] x, byte[] keystream) {
		System.arraycopy(state, 0, x, 0, 16);
		for (int i = 0; i < 10; i++) {
			quarterRound(x, 0, 4, 8, 12);
			quarterRound(x, 1, 5, 9, 13);
			quarterRound(x, 2, 6, 10, 14);
			quarterRound(x, 3, 7, 11, 15);
			quarterRound(x, 0, 5, 10, 15);
			quarterRound(x, 1, 6, 11, 12);
			quarterRound(x, 2, 7, 8, 13);
			quarterRound(x, 3, 4, 9, 14);
		}
		for (int i = 0; i < 16; i++) {
			int v = x[i] + state[i];
			keystream[4 * i] = (byte) v;
			keystream[4 * i + 1] = (byte) (v >>> 8);
			keystream[4 * i + 2] = (byte) (v >>> 16);
			keystream[4 * i + 3] = (byte) (v >>> 24);
		}
		if (++state[12] == 0) {
			state[13]++;
		}
	}

	private static void quarterRound(int[] x, int a, int b, int c, int d) {
		x[a] += x[b];
		x[d] = Integer.rotateLeft(x[d] ^ x[a], 16);
		x[c] += x[d];
		x[b] = Integer.rotateLeft(x[b] ^ x[c], 12);
		x[a] += x[b];
		x[d] = Integer.rotateLeft(x[d] ^ x[a], 8);
		x[c] += x[d];
		x[b] = Integer.rotateLeft(x[b] ^ x[c], 7);
	}

	private static int littleEndian(byte[] b, int off) {
		return (b[off] & 255) | ((b[off + 1] & 255) << 8) | ((b[off + 2] & 255) << 16) | ((b[off + 3] & 255) << 24);
	}
}
