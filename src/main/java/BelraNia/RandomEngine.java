package BelraNia;

import java.security.SecureRandom;
import java.util.Base64;
import java.util.Random;

/**
 * The engine of the RandomGenerator component: makes random bytes with one of the algorithms
 * ISAAC (0), MSCRYPTO_API (1), PLATFORM (2), SECURE_PLATFORM (3) and RC4RANDOM (4).
 * <p>
 * initialize() seeds the generator (with the input bytes when there are any, else with bytes of
 * the JDK's SecureRandom) and draws a fresh IV and salt of BlockSize bytes; update() adds KeySize
 * random bytes to the output; finish() does the same when update() was not called and reports the
 * output to the owner. MSCRYPTO_API and SECURE_PLATFORM are the JDK's SecureRandom, PLATFORM is
 * java.util.Random. Mode selects how toText gives the output: 0 the bytes read in the charset,
 * 1 hex, 2 base64.
 */
class RandomEngine {
	/** Set while the component applies its defaults; changes then do not drop the generator. */
	public boolean configuring;

	private final Object owner;
	private final Marker lock;
	private boolean protectedData;
	private int algorithm;
	private int keySize;
	private int mode;
	private int blockSize;
	private byte[] input = new byte[0];
	private byte[] iv = new byte[0];
	private byte[] salt = new byte[0];
	private String charset = "UTF-8";
	private java.io.ByteArrayOutputStream output = new java.io.ByteArrayOutputStream();
	private boolean updated;

	private Random platform;
	private Rc4Cipher rc4;
	private int[] isaacMem, isaacRsl;
	private int isaacA, isaacB, isaacC, isaacCount;

	RandomEngine(Object owner, Marker lock) {
		this.owner = owner;
		this.lock = lock;
	}

	public void setProtected(boolean value) {
		protectedData = value;
	}

	public int getAlgorithm() {
		return algorithm;
	}

	public void setAlgorithm(int value) throws DecompressException {
		if (value < 0 || value > 4) {
			throw new DecompressException("The Enum value '" + value + "' is invalid.");
		}
		algorithm = value;
		changed();
	}

	public int getKeySize() {
		return keySize;
	}

	public void setKeySize(int value) throws DecompressException {
		if (value <= 0) {
			throw new DecompressException(101, "Invalid KeySize: " + value);
		}
		keySize = value;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int value) throws DecompressException {
		if (value < 0 || value > 2) {
			throw new DecompressException("The Enum value '" + value + "' is invalid.");
		}
		mode = value;
	}

	public int getBlockSize() {
		return blockSize;
	}

	public void setBlockSize(int value) throws DecompressException {
		if (value <= 0) {
			throw new DecompressException(101, "Invalid BlockSize: " + value);
		}
		blockSize = value;
	}

	public void setInput(byte[] value) throws DecompressException {
		input = value == null ? new byte[0] : value;
		changed();
	}

	public byte[] getIV() {
		return iv.clone();
	}

	public int getSaltSize() {
		return blockSize;
	}

	public byte[] getSalt() {
		return salt.clone();
	}

	public String getCharset() {
		return charset;
	}

	/** The output in the form Mode selects; a protected engine clears it once read. */
	public String toText(String charset) throws DecompressException {
		byte[] data = output.toByteArray();
		if (protectedData) {
			output.reset();
		}
		if (mode == 1) {
			return ByteUtils.encodeHex(data);
		}
		if (mode == 2) {
			return Base64.getEncoder().encodeToString(data);
		}
		return ByteUtils.decodeString(data, charset == null || charset.length() == 0 ? this.charset : charset);
	}

	public void initialize() throws DecompressException {
		synchronized (lock) {
			byte[] seed = input.length > 0 ? input : new SecureRandom().generateSeed(32);
			platform = null;
			rc4 = null;
			isaacMem = null;
			switch (algorithm) {
			case 0:
				isaacSeed(seed);
				break;
			case 2:
				platform = new Random(new java.math.BigInteger(1, seed).longValue());
				break;
			case 4:
				rc4 = new Rc4Cipher();
				rc4.initKey(seed);
				break;
			default:
				platform = new SecureRandom();
				if (input.length > 0) {
					((SecureRandom) platform).setSeed(input);
				}
			}
			output.reset();
			updated = false;
			iv = nextBytes(blockSize);
			salt = nextBytes(blockSize);
		}
	}

	public void update() throws DecompressException {
		synchronized (lock) {
			if (!ready()) {
				initialize();
			}
			output.write(nextBytes(keySize), 0, keySize);
			updated = true;
		}
	}

	public void finish() throws DecompressException {
		if (!updated) {
			update();
		}
		if (owner instanceof RandomGenerator) {
			((RandomGenerator) owner).fireEvent(output.size(), ByteUtils.encodeHex(output.toByteArray()));
		}
		updated = false;
	}

	public void dispose() throws DecompressException {
		synchronized (lock) {
			output.reset();
			java.util.Arrays.fill(iv, (byte) 0);
			java.util.Arrays.fill(salt, (byte) 0);
			if (isaacMem != null) {
				java.util.Arrays.fill(isaacMem, 0);
				java.util.Arrays.fill(isaacRsl, 0);
			}
			platform = null;
			rc4 = null;
			isaacMem = null;
		}
	}

	private void changed() {
		if (!configuring) {
			platform = null;
			rc4 = null;
			isaacMem = null;
		}
	}

	private boolean ready() {
		return platform != null || rc4 != null || isaacMem != null;
	}

	byte[] nextBytes(int count) {
		byte[] out = new byte[count];
		if (rc4 != null) {
			rc4.transform(out);
		} else if (platform != null) {
			platform.nextBytes(out);
		} else {
			for (int i = 0; i < count; i++) {
				if (isaacCount == 0) {
					isaac();
					isaacCount = 256 * 4;
				}
				isaacCount--;
				out[i] = (byte) (isaacRsl[isaacCount >> 2] >>> ((isaacCount & 3) * 8));
			}
		}
		return out;
	}

	/** ISAAC (Bob Jenkins): the seed bytes, little-endian, fill the 256 result words. */
	void isaacSeed(byte[] seed) {
		isaacMem = new int[256];
		isaacRsl = new int[256];
		for (int i = 0; i < seed.length && i < 1024; i++) {
			isaacRsl[i >> 2] |= (seed[i] & 0xFF) << ((i & 3) * 8);
		}
		isaacA = isaacB = isaacC = 0;
		int[] s = new int[8];
		java.util.Arrays.fill(s, 0x9e3779b9);
		for (int i = 0; i < 4; i++) {
			mix(s);
		}
		for (int pass = 0; pass < 2; pass++) {
			int[] from = pass == 0 ? isaacRsl : isaacMem;
			for (int i = 0; i < 256; i += 8) {
				for (int k = 0; k < 8; k++) {
					s[k] += from[i + k];
				}
				mix(s);
				System.arraycopy(s, 0, isaacMem, i, 8);
			}
		}
		isaac();
		isaacCount = 256 * 4;
	}

	private static void mix(int[] s) {
		s[0] ^= s[1] << 11; s[3] += s[0]; s[1] += s[2];
		s[1] ^= s[2] >>> 2; s[4] += s[1]; s[2] += s[3];
		s[2] ^= s[3] << 8; s[5] += s[2]; s[3] += s[4];
		s[3] ^= s[4] >>> 16; s[6] += s[3]; s[4] += s[5];
		s[4] ^= s[5] << 10; s[7] += s[4]; s[5] += s[6];
		s[5] ^= s[6] >>> 4; s[0] += s[5]; s[6] += s[7];
		s[6] ^= s[7] << 8; s[1] += s[6]; s[7] += s[0];
		s[7] ^= s[0] >>> 9; s[2] += s[7]; s[0] += s[1];
	}

	/** One ISAAC round: 256 new result words into isaacRsl. */
	void isaac() {
		isaacB += ++isaacC;
		for (int i = 0; i < 256; i++) {
			int x = isaacMem[i];
			switch (i & 3) {
			case 0: isaacA ^= isaacA << 13; break;
			case 1: isaacA ^= isaacA >>> 6; break;
			case 2: isaacA ^= isaacA << 2; break;
			default: isaacA ^= isaacA >>> 16;
			}
			isaacA += isaacMem[(i + 128) & 255];
			int y = isaacMem[(x >>> 2) & 255] + isaacA + isaacB;
			isaacMem[i] = y;
			isaacB = isaacMem[(y >>> 10) & 255] + x;
			isaacRsl[i] = isaacB;
		}
	}
}
