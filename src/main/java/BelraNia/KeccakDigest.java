package BelraNia;

/**
 * SHA-3 (FIPS 202) over the Keccak-f[1600] permutation. Subclasses set digestBits (output size)
 * and blockParameter (the rate in bytes) and call initialize.
 */
public class KeccakDigest extends HashAlgorithm implements Cloneable {
	private static final long[] ROUND_CONSTANTS = new long[24];
	private static final int[] ROTATIONS = new int[25];

	static {
		// round constants from the LFSR x^8 + x^6 + x^5 + x^4 + 1, rotations from the (x, y) walk
		int r = 1;
		for (int i = 0; i < 24; i++) {
			long c = 0;
			for (int j = 0; j < 7; j++) {
				if ((r & 1) != 0) {
					c |= 1L << ((1 << j) - 1);
				}
				r <<= 1;
				if ((r & 0x100) != 0) {
					r ^= 0x171;
				}
			}
			ROUND_CONSTANTS[i] = c;
		}
		int x = 1, y = 0;
		for (int t = 0; t < 24; t++) {
			ROTATIONS[x + 5 * y] = ((t + 1) * (t + 2) / 2) % 64;
			int nx = y;
			y = (2 * x + 3 * y) % 5;
			x = nx;
		}
	}

	protected int digestBits;
	protected int blockParameter;
	private long[] lanes = new long[25];
	private int position;

	/**
	 * Starts a new message.
	 */
	public void initialize() throws CryptoException {
		if (blockParameter <= 0 || blockParameter >= 200 || blockParameter % 8 != 0) {
			throw new CryptoException("Invalid rate for the hash algorithm.");
		}
		lanes = new long[25];
		position = 0;
	}

	public void update(byte[] data, int offset, int len) {
		for (int i = 0; i < len; i++) {
			absorb(data[offset + i]);
		}
	}

	private void absorb(byte b) {
		lanes[position / 8] ^= (b & 255L) << (8 * (position % 8));
		if (++position == blockParameter) {
			permute();
			position = 0;
		}
	}

	/**
	 * Ends the message with the SHA-3 padding and returns digestBits / 8 bytes; the digest is then
	 * started anew.
	 */
	public byte[] digest() {
		lanes[position / 8] ^= 0x06L << (8 * (position % 8));
		lanes[(blockParameter - 1) / 8] ^= 0x80L << (8 * ((blockParameter - 1) % 8));
		permute();
		byte[] out = new byte[digestBits / 8];
		for (int i = 0; i < out.length; i++) {
			if (i > 0 && i % blockParameter == 0) {
				permute();
			}
			int k = i % blockParameter;
			out[i] = (byte) (lanes[k / 8] >>> (8 * (k % 8)));
		}
		lanes = new long[25];
		position = 0;
		return out;
	}

	@Override
	public byte[] computeHash(byte[] data) {
		update(data, 0, data.length);
		return digest();
	}

	/**
	 * Copies the running state into another digest.
	 */
	protected void copyStateTo(KeccakDigest other) {
		other.digestBits = digestBits;
		other.blockParameter = blockParameter;
		other.lanes = lanes.clone();
		other.position = position;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		KeccakDigest copy = new KeccakDigest();
		copyStateTo(copy);
		return copy;
	}

	private void permute() {
		long[] a = lanes;
		long[] b = new long[25];
		long[] c = new long[5];
		for (int round = 0; round < 24; round++) {
			for (int x = 0; x < 5; x++) {
				c[x] = a[x] ^ a[x + 5] ^ a[x + 10] ^ a[x + 15] ^ a[x + 20];
			}
			for (int x = 0; x < 5; x++) {
				long d = c[(x + 4) % 5] ^ Long.rotateLeft(c[(x + 1) % 5], 1);
				for (int y = 0; y < 25; y += 5) {
					a[x + y] ^= d;
				}
			}
			for (int x = 0; x < 5; x++) {
				for (int y = 0; y < 5; y++) {
					b[y + 5 * ((2 * x + 3 * y) % 5)] = Long.rotateLeft(a[x + 5 * y], ROTATIONS[x + 5 * y]);
				}
			}
			for (int x = 0; x < 5; x++) {
				for (int y = 0; y < 25; y += 5) {
					a[x + y] = b[x + y] ^ (~b[(x + 1) % 5 + y] & b[(x + 2) % 5 + y]);
				}
			}
			a[0] ^= ROUND_CONSTANTS[round];
		}
	}
}
