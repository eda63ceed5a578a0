package BelraNia;

/**
 * XXTEA (corrected block TEA) over blocks of blockBits (64 or more, a whole number of 32-bit
 * words, big-endian like the rest of the TEA family here) with a 128-bit key; 6 + 52/n cycles
 * for n words. A decryptor unless encrypt is set; in OFB and CFB the block function runs forward.
 */
class XxteaTransform extends BlockCipherBase {
	private static final int DELTA = 0x9E3779B9;
	private int[] key = new int[4];

	XxteaTransform(byte[] key, byte[] iv, int mode, int padding, int blockBits, boolean encrypt) {
		super(iv, blockBits / 8, blockBits / 8, mode, padding, blockBits);
		BlockCipherCore.loadKey(key, this.key);
		this.encrypting = encrypt;
		this.keySet = true;
		this.ivSet = true;
	}

	@Override
	protected void processBlock() throws Exception {
		int n = block.length / 4;
		int[] v = new int[n];
		for (int i = 0; i < n; i++) {
			v[i] = (block[4 * i] & 255) << 24 | (block[4 * i + 1] & 255) << 16 | (block[4 * i + 2] & 255) << 8
					| (block[4 * i + 3] & 255);
		}
		if (encrypting || mode == 3 || mode == 4) {
			encrypt(v, key);
		} else {
			decrypt(v, key);
		}
		for (int i = 0; i < n; i++) {
			block[4 * i] = (byte) (v[i] >>> 24);
			block[4 * i + 1] = (byte) (v[i] >>> 16);
			block[4 * i + 2] = (byte) (v[i] >>> 8);
			block[4 * i + 3] = (byte) v[i];
		}
	}

	private static int mx(int z, int y, int sum, int[] key, int p, int e) {
		return (((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4))) ^ ((sum ^ y) + (key[(p & 3) ^ e] ^ z));
	}

	static void encrypt(int[] v, int[] key) {
		int n = v.length;
		int sum = 0;
		int z = v[n - 1];
		for (int rounds = 6 + 52 / n; rounds > 0; rounds--) {
			sum += DELTA;
			int e = (sum >>> 2) & 3;
			for (int p = 0; p < n; p++) {
				int y = v[(p + 1) % n];
				z = v[p] += mx(z, y, sum, key, p, e);
			}
		}
	}

	static void decrypt(int[] v, int[] key) {
		int n = v.length;
		int rounds = 6 + 52 / n;
		int sum = rounds * DELTA;
		int y = v[0];
		for (; rounds > 0; rounds--) {
			int e = (sum >>> 2) & 3;
			for (int p = n - 1; p >= 0; p--) {
				int z = v[(p + n - 1) % n];
				y = v[p] -= mx(z, y, sum, key, p, e);
			}
			sum -= DELTA;
		}
	}
}
