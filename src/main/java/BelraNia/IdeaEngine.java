package BelraNia;

/**
 * The IDEA block function: 52 16-bit subkeys, 8 rounds and an output transform on 8-byte blocks.
 */
public class IdeaEngine {

	/**
	 * The encryption subkeys: the 128-bit key in 16-bit pieces, rotated left by 25 bits after
	 * every eight.
	 */
	public static void expandKeyForFeedback(byte[] key, short[] subKeys) {
		int[] words = new int[8];
		for (int i = 0; i < 8; i++) {
			words[i] = ((key[2 * i] & 255) << 8) | (key[2 * i + 1] & 255);
		}
		for (int n = 0; n < 52; n++) {
			if (n > 0 && n % 8 == 0) {
				int[] rotated = new int[8];
				for (int i = 0; i < 8; i++) {
					rotated[i] = ((words[(i + 1) % 8] << 9) | (words[(i + 2) % 8] >>> 7)) & 0xFFFF;
				}
				words = rotated;
			}
			subKeys[n] = (short) words[n % 8];
		}
	}

	/**
	 * The decryption subkeys: inverses of the encryption subkeys in reverse order.
	 */
	public static void expandKey(byte[] key, short[] subKeys) {
		short[] ek = new short[52];
		expandKeyForFeedback(key, ek);
		for (int r = 0; r <= 8; r++) {
			int src = 48 - 6 * r;
			boolean swap = r > 0 && r < 8;
			subKeys[6 * r] = (short) inverse(ek[src] & 0xFFFF);
			subKeys[6 * r + 1] = (short) -ek[src + (swap ? 2 : 1)];
			subKeys[6 * r + 2] = (short) -ek[src + (swap ? 1 : 2)];
			subKeys[6 * r + 3] = (short) inverse(ek[src + 3] & 0xFFFF);
			if (r < 8) {
				subKeys[6 * r + 4] = ek[src - 2];
				subKeys[6 * r + 5] = ek[src - 1];
			}
		}
	}

	/**
	 * Runs the 8 rounds and the output transform over the 8-byte block in place.
	 */
	public static void cipherBlock(byte[] block, short[] subKeys) {
		int x1 = ((block[0] & 255) << 8) | (block[1] & 255);
		int x2 = ((block[2] & 255) << 8) | (block[3] & 255);
		int x3 = ((block[4] & 255) << 8) | (block[5] & 255);
		int x4 = ((block[6] & 255) << 8) | (block[7] & 255);
		int k = 0;
		for (int round = 0; round < 8; round++) {
			int a = mul(x1, subKeys[k++] & 0xFFFF);
			int b = (x2 + (subKeys[k++] & 0xFFFF)) & 0xFFFF;
			int c = (x3 + (subKeys[k++] & 0xFFFF)) & 0xFFFF;
			int d = mul(x4, subKeys[k++] & 0xFFFF);
			int e = mul(a ^ c, subKeys[k++] & 0xFFFF);
			int f = mul((b ^ d) + e & 0xFFFF, subKeys[k++] & 0xFFFF);
			e = (e + f) & 0xFFFF;
			x1 = a ^ f;
			x4 = d ^ e;
			x2 = c ^ f;
			x3 = b ^ e;
		}
		int y1 = mul(x1, subKeys[k++] & 0xFFFF);
		int y2 = (x3 + (subKeys[k++] & 0xFFFF)) & 0xFFFF;
		int y3 = (x2 + (subKeys[k++] & 0xFFFF)) & 0xFFFF;
		int y4 = mul(x4, subKeys[k] & 0xFFFF);
		int[] y = { y1, y2, y3, y4 };
		for (int i = 0; i < 4; i++) {
			block[2 * i] = (byte) (y[i] >>> 8);
			block[2 * i + 1] = (byte) y[i];
		}
	}

	/**
	 * Multiplication modulo 65537, 0 standing for 65536.
	 */
	private static int mul(int a, int b) {
		long x = a == 0 ? 65536 : a;
		long y = b == 0 ? 65536 : b;
		return (int) (x * y % 65537) & 0xFFFF;
	}

	private static int inverse(int a) {
		if (a <= 1) {
			return a;
		}
		return java.math.BigInteger.valueOf(a).modInverse(java.math.BigInteger.valueOf(65537)).intValue() & 0xFFFF;
	}
}
