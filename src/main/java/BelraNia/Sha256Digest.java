package BelraNia;

import java.math.BigInteger;

/**
 * SHA-256 (FIPS 180-4). Subclasses change the initial state in reset and the output size in
 * hashSize (bits), as SHA-224 does.
 */
public class Sha256Digest extends HashAlgorithm implements Cloneable {
	private static final int[] K = new int[64];
	private static final int[] IV = new int[8];

	static {
		// the constants are the first 32 bits of the fractional parts of the cube roots (K) and
		// square roots (IV) of the first primes
		int n = 0;
		for (int p = 2; n < 64; p++) {
			if (BigInteger.valueOf(p).isProbablePrime(20)) {
				K[n] = fractionBits(p, 3);
				if (n < 8) {
					IV[n] = fractionBits(p, 2);
				}
				n++;
			}
		}
	}

	private static int fractionBits(int p, int root) {
		// floor(root-th root of p * 2^(32 * root)), found by bisection; its low 32 bits
		BigInteger target = BigInteger.valueOf(p).shiftLeft(32 * root);
		BigInteger lo = BigInteger.ZERO;
		BigInteger hi = BigInteger.ONE.shiftLeft(40);
		while (hi.subtract(lo).compareTo(BigInteger.ONE) > 0) {
			BigInteger mid = lo.add(hi).shiftRight(1);
			if (mid.pow(root).compareTo(target) <= 0) {
				lo = mid;
			} else {
				hi = mid;
			}
		}
		return lo.intValue();
	}

	protected int hashSize = 256;
	protected int[] state = new int[8];
	private byte[] pending = new byte[64];
	private int pendingLength;
	private long totalLength;

	public Sha256Digest() {
		try {
			reset();
		} catch (CryptoException ex) {
		}
	}

	/**
	 * Starts a new message.
	 */
	public void reset() throws CryptoException {
		System.arraycopy(IV, 0, state, 0, 8);
		pendingLength = 0;
		totalLength = 0;
	}

	public void update(byte[] data, int offset, int len) {
		totalLength += len;
		while (len > 0) {
			int n = Math.min(len, 64 - pendingLength);
			System.arraycopy(data, offset, pending, pendingLength, n);
			pendingLength += n;
			offset += n;
			len -= n;
			if (pendingLength == 64) {
				compress(pending);
				pendingLength = 0;
			}
		}
	}

	/**
	 * Ends the message and returns hashSize / 8 bytes of the state; the digest is then reset.
	 */
	public byte[] digest() {
		long bits = totalLength * 8;
		byte[] tail = new byte[(pendingLength < 56 ? 64 : 128) - pendingLength];
		tail[0] = (byte) 0x80;
		for (int i = 0; i < 8; i++) {
			tail[tail.length - 1 - i] = (byte) (bits >>> (8 * i));
		}
		update(tail, 0, tail.length);
		byte[] out = new byte[hashSize / 8];
		for (int i = 0; i < out.length; i++) {
			out[i] = (byte) (state[i / 4] >>> (24 - 8 * (i % 4)));
		}
		try {
			reset();
		} catch (CryptoException ex) {
		}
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
	protected void copyTo(Sha256Digest other) {
		other.hashSize = hashSize;
		System.arraycopy(state, 0, other.state, 0, 8);
		System.arraycopy(pending, 0, other.pending, 0, 64);
		other.pendingLength = pendingLength;
		other.totalLength = totalLength;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		Sha256Digest result = new Sha256Digest();
		copyTo(result);
		return result;
	}

	private void compress(byte[] block) {
		int[] w = new int[64];
		for (int i = 0; i < 16; i++) {
			w[i] = ((block[4 * i] & 255) << 24) | ((block[4 * i + 1] & 255) << 16) | ((block[4 * i + 2] & 255) << 8)
					| (block[4 * i + 3] & 255);
		}
		for (int i = 16; i < 64; i++) {
			int s0 = Integer.rotateRight(w[i - 15], 7) ^ Integer.rotateRight(w[i - 15], 18) ^ (w[i - 15] >>> 3);
			int s1 = Integer.rotateRight(w[i - 2], 17) ^ Integer.rotateRight(w[i - 2], 19) ^ (w[i - 2] >>> 10);
			w[i] = w[i - 16] + s0 + w[i - 7] + s1;
		}
		int a = state[0], b = state[1], c = state[2], d = state[3];
		int e = state[4], f = state[5], g = state[6], h = state[7];
		for (int i = 0; i < 64; i++) {
			int s1 = Integer.rotateRight(e, 6) ^ Integer.rotateRight(e, 11) ^ Integer.rotateRight(e, 25);
			int t1 = h + s1 + ((e & f) ^ (~e & g)) + K[i] + w[i];
			int s0 = Integer.rotateRight(a, 2) ^ Integer.rotateRight(a, 13) ^ Integer.rotateRight(a, 22);
			int t2 = s0 + ((a & b) ^ (a & c) ^ (b & c));
			h = g;
			g = f;
			f = e;
			e = d + t1;
			d = c;
			c = b;
			b = a;
			a = t1 + t2;
		}
		state[0] += a;
		state[1] += b;
		state[2] += c;
		state[3] += d;
		state[4] += e;
		state[5] += f;
		state[6] += g;
		state[7] += h;
	}
}
