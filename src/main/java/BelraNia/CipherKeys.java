package BelraNia;

/**
 * Twofish on one 16-byte block (four little-endian words): the key schedule fills 40 round keys
 * and four 256-entry tables (the key-dependent S-boxes already multiplied by the MDS matrix);
 * keys of 128, 192 or 256 bits, shorter keys padded with zeros to the next of these.
 */
public class CipherKeys {
	private static final byte[][] Q_TABLES = {
			{ 0x8, 0x1, 0x7, 0xD, 0x6, 0xF, 0x3, 0x2, 0x0, 0xB, 0x5, 0x9, 0xE, 0xC, 0xA, 0x4 },
			{ 0xE, 0xC, 0xB, 0x8, 0x1, 0x2, 0x3, 0x5, 0xF, 0x4, 0xA, 0x6, 0x7, 0x0, 0x9, 0xD },
			{ 0xB, 0xA, 0x5, 0xE, 0x6, 0xD, 0x9, 0x0, 0xC, 0x8, 0xF, 0x3, 0x2, 0x4, 0x7, 0x1 },
			{ 0xD, 0x7, 0xF, 0x4, 0x1, 0x2, 0x6, 0xE, 0x9, 0xB, 0x3, 0x0, 0x8, 0x5, 0xC, 0xA },
			{ 0x2, 0x8, 0xB, 0xD, 0xF, 0x7, 0x6, 0xE, 0x3, 0x1, 0x9, 0x4, 0x0, 0xA, 0xC, 0x5 },
			{ 0x1, 0xE, 0x2, 0xB, 0x4, 0xC, 0x3, 0x7, 0x6, 0xD, 0xA, 0x5, 0xF, 0x9, 0x0, 0x8 },
			{ 0x4, 0xC, 0x7, 0x5, 0x1, 0x6, 0x9, 0xA, 0x0, 0xE, 0xD, 0x8, 0x2, 0xB, 0x3, 0xF },
			{ 0xB, 0x9, 0x5, 0x1, 0xC, 0x3, 0xD, 0xE, 0x6, 0x4, 0x7, 0xF, 0x2, 0x0, 0x8, 0xA } };

	private static final int[][] MDS = { { 0x01, 0xEF, 0x5B, 0x5B }, { 0x5B, 0xEF, 0xEF, 0x01 },
			{ 0xEF, 0x5B, 0x01, 0xEF }, { 0xEF, 0x01, 0xEF, 0x5B } };

	private static final int[][] RS = { { 0x01, 0xA4, 0x55, 0x87, 0x5A, 0x58, 0xDB, 0x9E },
			{ 0xA4, 0x56, 0x82, 0xF3, 0x1E, 0xC6, 0x68, 0xE5 }, { 0x02, 0xA1, 0xFC, 0xC1, 0x47, 0xAE, 0x3D, 0x19 },
			{ 0xA4, 0x55, 0x87, 0x5A, 0x58, 0xDB, 0x9E, 0x03 } };

	/**
	 * Which permutation (0 = q0, 1 = q1) each byte position passes through, per stage of h: the
	 * stages for the 4th and 3rd key words, then the three inner and outer ones.
	 */
	private static final int[][] Q_ORDER = { { 1, 0, 0, 1 }, { 1, 1, 0, 0 }, { 0, 1, 0, 1 }, { 0, 0, 1, 1 },
			{ 1, 0, 1, 0 } };

	private static final int[][] Q = new int[2][256];

	static {
		for (int n = 0; n < 2; n++) {
			for (int x = 0; x < 256; x++) {
				Q[n][x] = permute(n, x);
			}
		}
	}

	private static int permute(int n, int x) {
		byte[][] t = { Q_TABLES[4 * n], Q_TABLES[4 * n + 1], Q_TABLES[4 * n + 2], Q_TABLES[4 * n + 3] };
		int a = x >>> 4;
		int b = x & 15;
		for (int round = 0; round < 2; round++) {
			int a1 = a ^ b;
			int b1 = (a ^ (((b >>> 1) | (b << 3)) & 15) ^ (8 * a)) & 15;
			a = t[2 * round][a1];
			b = t[2 * round + 1][b1];
		}
		return (b << 4) | a;
	}

	private static int multiply(int a, int b, int poly) {
		int result = 0;
		while (b != 0) {
			if ((b & 1) != 0) {
				result ^= a;
			}
			a <<= 1;
			if ((a & 0x100) != 0) {
				a ^= poly;
			}
			b >>>= 1;
		}
		return result;
	}

	/**
	 * The h function on one byte position j: x through the q chain with the bytes of the key
	 * words l (l[0] innermost applied last, as in the spec).
	 */
	private static int chain(int j, int x, int[] l, int k) {
		if (k == 4) {
			x = Q[Q_ORDER[0][j]][x] ^ ((l[3] >>> (8 * j)) & 255);
		}
		if (k >= 3) {
			x = Q[Q_ORDER[1][j]][x] ^ ((l[2] >>> (8 * j)) & 255);
		}
		x = Q[Q_ORDER[2][j]][x] ^ ((l[1] >>> (8 * j)) & 255);
		x = Q[Q_ORDER[3][j]][x] ^ ((l[0] >>> (8 * j)) & 255);
		return Q[Q_ORDER[4][j]][x];
	}

	private static int mdsColumn(int j, int y) {
		int word = 0;
		for (int i = 0; i < 4; i++) {
			word |= multiply(MDS[i][j], y, 0x169) << (8 * i);
		}
		return word;
	}

	private static int h(int x, int[] l, int k) {
		int word = 0;
		for (int j = 0; j < 4; j++) {
			word ^= mdsColumn(j, chain(j, (x >>> (8 * j)) & 255, l, k));
		}
		return word;
	}

	private static int word(byte[] data, int offset) {
		return (data[offset] & 255) | (data[offset + 1] & 255) << 8 | (data[offset + 2] & 255) << 16
				| (data[offset + 3] & 255) << 24;
	}

	private static void putWord(byte[] data, int offset, int value) {
		for (int i = 0; i < 4; i++) {
			data[offset + i] = (byte) (value >>> (8 * i));
		}
	}

	/**
	 * Fills roundKeys (40 words) and tables (4 x 256 words) from the key.
	 */
	public static void expandKey(byte[] key, int[] roundKeys, int[] tables) {
		int k = key.length <= 16 ? 2 : (key.length <= 24 ? 3 : 4);
		byte[] m = new byte[8 * k];
		System.arraycopy(key, 0, m, 0, Math.min(key.length, m.length));
		int[] even = new int[k];
		int[] odd = new int[k];
		int[] sboxKey = new int[k];
		for (int i = 0; i < k; i++) {
			even[i] = word(m, 8 * i);
			odd[i] = word(m, 8 * i + 4);
			int s = 0;
			for (int r = 0; r < 4; r++) {
				int v = 0;
				for (int c = 0; c < 8; c++) {
					v ^= multiply(RS[r][c], m[8 * i + c] & 255, 0x14D);
				}
				s |= v << (8 * r);
			}
			sboxKey[k - 1 - i] = s;
		}
		for (int i = 0; i < 20; i++) {
			int a = h(2 * i * 0x01010101, even, k);
			int b = Integer.rotateLeft(h((2 * i + 1) * 0x01010101, odd, k), 8);
			roundKeys[2 * i] = a + b;
			roundKeys[2 * i + 1] = Integer.rotateLeft(a + 2 * b, 9);
		}
		for (int j = 0; j < 4; j++) {
			for (int x = 0; x < 256; x++) {
				tables[256 * j + x] = mdsColumn(j, chain(j, x, sboxKey, k));
			}
		}
	}

	private static int g(int x, int[] tables) {
		return tables[x & 255] ^ tables[256 + ((x >>> 8) & 255)] ^ tables[512 + ((x >>> 16) & 255)]
				^ tables[768 + (x >>> 24)];
	}

	/**
	 * Encrypts the 16-byte block in place.
	 */
	public static void encryptBlock(byte[] block, int[] roundKeys, int[] tables) {
		int r0 = word(block, 0) ^ roundKeys[0];
		int r1 = word(block, 4) ^ roundKeys[1];
		int r2 = word(block, 8) ^ roundKeys[2];
		int r3 = word(block, 12) ^ roundKeys[3];
		for (int r = 0; r < 16; r++) {
			int t0 = g(r0, tables);
			int t1 = g(Integer.rotateLeft(r1, 8), tables);
			int f0 = t0 + t1 + roundKeys[2 * r + 8];
			int f1 = t0 + 2 * t1 + roundKeys[2 * r + 9];
			int n2 = r0;
			int n3 = r1;
			r0 = Integer.rotateRight(r2 ^ f0, 1);
			r1 = Integer.rotateLeft(r3, 1) ^ f1;
			r2 = n2;
			r3 = n3;
		}
		putWord(block, 0, r2 ^ roundKeys[4]);
		putWord(block, 4, r3 ^ roundKeys[5]);
		putWord(block, 8, r0 ^ roundKeys[6]);
		putWord(block, 12, r1 ^ roundKeys[7]);
	}

	/**
	 * Decrypts the 16-byte block in place.
	 */
	public static void decryptBlock(byte[] block, int[] roundKeys, int[] tables) {
		int r2 = word(block, 0) ^ roundKeys[4];
		int r3 = word(block, 4) ^ roundKeys[5];
		int r0 = word(block, 8) ^ roundKeys[6];
		int r1 = word(block, 12) ^ roundKeys[7];
		for (int r = 15; r >= 0; r--) {
			int p0 = r2;
			int p1 = r3;
			int t0 = g(p0, tables);
			int t1 = g(Integer.rotateLeft(p1, 8), tables);
			int f0 = t0 + t1 + roundKeys[2 * r + 8];
			int f1 = t0 + 2 * t1 + roundKeys[2 * r + 9];
			r2 = Integer.rotateLeft(r0, 1) ^ f0;
			r3 = Integer.rotateRight(r1 ^ f1, 1);
			r0 = p0;
			r1 = p1;
		}
		putWord(block, 0, r0 ^ roundKeys[0]);
		putWord(block, 4, r1 ^ roundKeys[1]);
		putWord(block, 8, r2 ^ roundKeys[2]);
		putWord(block, 12, r3 ^ roundKeys[3]);
	}
}
