package BelraNia;

/**
 * The TEA family on one 8-byte block (two big-endian words) with a 128-bit key (four big-endian
 * words). Round styles: 0 XXTEA (rounds full cycles over the two words), 1 XTEA and 2 TEA
 * (rounds cycles of two Feistel rounds each; 32 is the standard).
 */
public class BlockCipherCore {
	private static final int DELTA = 0x9E3779B9;

	public static void loadKey(byte[] key, int[] words) {
		for (int i = 0; i < 4; i++) {
			words[i] = readWord(key, 4 * i);
		}
	}

	public static void encryptBlock(byte[] block, int[] key, int rounds, int rstyle) {
		int v0 = readWord(block, 0);
		int v1 = readWord(block, 4);
		int sum = 0;
		if (rstyle == 0) {
			for (int r = 0; r < rounds; r++) {
				sum += DELTA;
				int e = (sum >>> 2) & 3;
				v0 += mx(v1, v1, sum, key, 0, e);
				v1 += mx(v0, v0, sum, key, 1, e);
			}
		} else if (rstyle == 1) {
			for (int r = 0; r < rounds; r++) {
				v0 += (((v1 << 4) ^ (v1 >>> 5)) + v1) ^ (sum + key[sum & 3]);
				sum += DELTA;
				v1 += (((v0 << 4) ^ (v0 >>> 5)) + v0) ^ (sum + key[(sum >>> 11) & 3]);
			}
		} else {
			for (int r = 0; r < rounds; r++) {
				sum += DELTA;
				v0 += ((v1 << 4) + key[0]) ^ (v1 + sum) ^ ((v1 >>> 5) + key[1]);
				v1 += ((v0 << 4) + key[2]) ^ (v0 + sum) ^ ((v0 >>> 5) + key[3]);
			}
		}
		writeWord(block, 0, v0);
		writeWord(block, 4, v1);
	}

	public static void decryptBlock(byte[] block, int[] key, int rounds, int rstyle) {
		int v0 = readWord(block, 0);
		int v1 = readWord(block, 4);
		int sum = DELTA * rounds;
		if (rstyle == 0) {
			for (int r = 0; r < rounds; r++) {
				int e = (sum >>> 2) & 3;
				v1 -= mx(v0, v0, sum, key, 1, e);
				v0 -= mx(v1, v1, sum, key, 0, e);
				sum -= DELTA;
			}
		} else if (rstyle == 1) {
			for (int r = 0; r < rounds; r++) {
				v1 -= (((v0 << 4) ^ (v0 >>> 5)) + v0) ^ (sum + key[(sum >>> 11) & 3]);
				sum -= DELTA;
				v0 -= (((v1 << 4) ^ (v1 >>> 5)) + v1) ^ (sum + key[sum & 3]);
			}
		} else {
			for (int r = 0; r < rounds; r++) {
				v1 -= ((v0 << 4) + key[2]) ^ (v0 + sum) ^ ((v0 >>> 5) + key[3]);
				v0 -= ((v1 << 4) + key[0]) ^ (v1 + sum) ^ ((v1 >>> 5) + key[1]);
				sum -= DELTA;
			}
		}
		writeWord(block, 0, v0);
		writeWord(block, 4, v1);
	}

	/**
	 * The XXTEA mixing function for word p, with z the word before it and y the word after it.
	 */
	private static int mx(int z, int y, int sum, int[] key, int p, int e) {
		return (((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4))) ^ ((sum ^ y) + (key[(p & 3) ^ e] ^ z));
	}

	private static int readWord(byte[] b, int off) {
		return ((b[off] & 255) << 24) | ((b[off + 1] & 255) << 16) | ((b[off + 2] & 255) << 8) | (b[off + 3] & 255);
	}

	private static void writeWord(byte[] b, int off, int v) {
		b[off] = (byte) (v >>> 24);
		b[off + 1] = (byte) (v >>> 16);
		b[off + 2] = (byte) (v >>> 8);
		b[off + 3] = (byte) v;
	}
}
