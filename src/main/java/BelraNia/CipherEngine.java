package BelraNia;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.SecureRandom;
import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The engine behind the SymmetricCipher and CipherSettings components: the TEA family
 * (algorithm 0 XXTEA, 1 XTEA, 2 TEA; 128-bit key, 8-byte blocks) in mode 0 CBC, 1 ECB, 2 OFB,
 * 3 CFB, 4 CTS (CBC with ciphertext stealing, CS3), 5 8-bit OFB, 7 8-bit CFB, with padding 0 PKCS7,
 * 1 zeros, 2 none, 3 ANSI X.923, 4 ISO 10126 (applied only while padding is enabled).
 * <p>
 * Pieces (encryptBytes/encryptBlock ...) keep the chaining state between calls and set the
 * direction; finish ends them. Data comes from the input stream when one is set, else from the input bytes (or input text).
 * Text input is read in the charset when encrypting and as hex when decrypting; text output is
 * hex after encrypting and text in the charset after decrypting. Without a key, the key is
 * derived from the password by PBKDF2 (HMAC with the hash name, default SHA1, over the salt,
 * 1000 iterations). When authenticated, whole runs append (and on decryption check and remove)
 * an HMAC of the cipher text keyed with the key.
 * <p>
 * Both components name the members their own way; each name below is the one a caller uses.
 */
class CipherEngine {
	/** Set while a component applies its defaults. */
	public boolean initializing;

	private final Object owner;
	private final Object lock;
	private int algorithm;
	private int mode;
	private int padding;
	private boolean paddingEnabled;
	private boolean autoReset;
	private boolean encrypting;
	private boolean authenticated;
	private byte[] key = new byte[0];
	private byte[] iv = new byte[0];
	private byte[] salt = new byte[0];
	private byte[] input = new byte[0];
	private String inputText;
	private byte[] output = new byte[0];
	private String password = "";
	private String charset = "";
	private String hashName = "";
	private InputStream inputStream;
	private OutputStream outputStream;

	private BlockCipherBase stream;
	private boolean streamEncrypting;
	private final ByteArrayOutputStream pending = new ByteArrayOutputStream();

	CipherEngine(Object owner, Object lock) {
		this.owner = owner;
		this.lock = lock == null ? this : lock;
	}

	// ---- settings

	public int getAlgorithm() {
		return algorithm;
	}

	public void setAlgorithm(int value) throws DecompressException {
		if (value < 0 || value > 2) {
			throw new DecompressException("The Enum value '" + value + "' is invalid.");
		}
		algorithm = value;
		dropStream();
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int value) throws DecompressException {
		if (value < 0 || value > 7 || value == 6) {
			throw new DecompressException("The Enum value '" + value + "' is invalid.");
		}
		mode = value;
		dropStream();
	}

	public int getPadding() {
		return padding;
	}

	public void setPadding(int value) throws DecompressException {
		if (value < 0 || value > 4) {
			throw new DecompressException("The Enum value '" + value + "' is invalid.");
		}
		padding = value;
		dropStream();
	}

	public int getPaddingMode() {
		return getPadding();
	}

	public void setPaddingMode(int value) throws DecompressException {
		setPadding(value);
	}

	public boolean isPaddingEnabled() {
		return paddingEnabled;
	}

	public void setPaddingEnabled(boolean value) {
		paddingEnabled = value;
		dropStream();
	}

	public boolean isPadded() {
		return isPaddingEnabled();
	}

	public void setEnabled(boolean value) {
		setPaddingEnabled(value);
	}

	public void setAutoReset(boolean value) {
		autoReset = value;
	}

	public boolean isEncrypting() {
		return encrypting;
	}

	public void setEncrypting(boolean value) {
		encrypting = value;
	}

	public boolean isAuthenticated() {
		return authenticated;
	}

	public void setAuthenticated(boolean value) {
		authenticated = value;
	}

	public byte[] getKey() {
		return key;
	}

	public void setKey(byte[] value) {
		key = value == null ? new byte[0] : value;
		dropStream();
	}

	public String getKeyText() {
		return ByteUtils.decodeString(key, getEncoding());
	}

	public void setKeyText(String value) {
		setKey(ByteUtils.decode(value == null ? "" : value, getEncoding()));
	}

	public byte[] getIv() {
		return iv;
	}

	public void setIv(byte[] value) {
		iv = value == null ? new byte[0] : value;
		dropStream();
	}

	public byte[] getIV() {
		return getIv();
	}

	public void setIV(byte[] value) {
		setIv(value);
	}

	public String getIvText() {
		return ByteUtils.decodeString(iv, getEncoding());
	}

	public void setIvText(String value) {
		setIv(ByteUtils.decode(value == null ? "" : value, getEncoding()));
	}

	public byte[] getSalt() {
		return salt;
	}

	public void setSalt(byte[] value) {
		salt = value == null ? new byte[0] : value;
		dropStream();
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String value) {
		password = value == null ? "" : value;
		dropStream();
	}

	public String getCharset() {
		return charset;
	}

	public void setCharset(String value) {
		charset = value == null ? "" : value;
	}

	/** The charset of text values, UTF-8 unless one is set. */
	public String getEncoding() {
		return charset.length() == 0 ? "UTF-8" : charset;
	}

	public String getStringEncoding() {
		return getEncoding();
	}

	public String getHashName() {
		return hashName;
	}

	public void setHashName(String value) {
		hashName = value == null ? "" : value;
	}

	/** Sixteen fresh random bytes, e.g. for a salt or an IV. */
	public byte[] getRandomSeed() {
		byte[] seed = new byte[16];
		new SecureRandom().nextBytes(seed);
		return seed;
	}

	public byte[] getInput() {
		return input;
	}

	public void setInput(byte[] value) {
		input = value == null ? new byte[0] : value;
		inputText = null;
	}

	public void setInputText(String value) {
		inputText = value;
		input = new byte[0];
	}

	public byte[] getOutput() {
		return output;
	}

	public String getOutputText() {
		return encrypting ? ByteUtils.encodeHex(output) : ByteUtils.decodeString(output, getEncoding());
	}

	/** The output read as text in the given charset (the engine's one when empty). */
	public String decodeText(String encoding) {
		return ByteUtils.decodeString(output, encoding == null || encoding.length() == 0 ? getEncoding() : encoding);
	}

	public void setInputStream(InputStream value) {
		inputStream = value;
	}

	public void setOutputStream(OutputStream value) {
		outputStream = value;
	}

	// ---- whole runs

	/**
	 * Ends the pieces in progress (their last part to the output), or else runs the whole input
	 * in the direction the encrypting flag gives.
	 */
	public void finish() throws DecompressException {
		synchronized (lock) {
			if (stream != null) {
				writeOutput(piece(null, true, streamEncrypting));
				return;
			}
			byte[] data = readInput(encrypting);
			byte[] result = encrypting ? seal(transform(data, true)) : transform(open(data), false);
			writeOutput(result);
			progress(data.length);
			if (autoReset) {
				setInput(null);
			}
		}
	}

	public void flush() throws DecompressException {
		finish();
	}

	public void finalizeBlock() throws DecompressException {
		finish();
	}

	/**
	 * Encrypts text to hex, or (not encrypting) decrypts hex to text.
	 */
	public String transformString(String in) throws DecompressException {
		synchronized (lock) {
			if (encrypting) {
				return ByteUtils.encodeHex(seal(transform(ByteUtils.decode(in == null ? "" : in, getEncoding()), true)));
			}
			return ByteUtils.decodeString(transform(open(ByteUtils.decodeHex(in)), false), getEncoding());
		}
	}

	// ---- pieces

	/** Encrypts the next piece; the last piece gets the padding. */
	public byte[] encryptBlock(byte[] data, boolean lastBlock) throws DecompressException {
		return piece(data, lastBlock, true);
	}

	public byte[] decryptBlock(byte[] data, boolean lastBlock) throws DecompressException {
		return piece(data, lastBlock, false);
	}

	/** interm: more pieces follow. */
	public byte[] encryptBytes(byte[] data, boolean interm) throws DecompressException {
		return piece(data, !interm, true);
	}

	public byte[] decryptBytes(byte[] data, boolean interm) throws DecompressException {
		return piece(data, !interm, false);
	}

	public void reset() {
		synchronized (lock) {
			dropStream();
			input = new byte[0];
			inputText = null;
			output = new byte[0];
			inputStream = null;
			outputStream = null;
		}
	}

	public void close() {
		reset();
		java.util.Arrays.fill(key, (byte) 0);
		key = new byte[0];
		password = "";
	}

	public void release() {
		close();
	}

	public void dispose() {
		close();
	}

	// ---- the work

	private byte[] piece(byte[] data, boolean last, boolean enc) throws DecompressException {
		synchronized (lock) {
			if (stream == null || streamEncrypting != enc) {
				dropStream();
				stream = newTransform(enc);
				streamEncrypting = enc;
				encrypting = enc;
			}
			if (data != null) {
				pending.write(data, 0, data.length);
			}
			byte[] all = pending.toByteArray();
			pending.reset();
			try {
				if (last) {
					byte[] out = mode == 4 ? cts(all, enc) : stream.process(all, 0, all.length);
					dropStream();
					progress(all.length);
					return out;
				}
				if (mode == 4) {
					pending.write(all, 0, all.length);
					return new byte[0];
				}
				int unit = (mode == 2 || mode == 3) ? 8 : (mode == 5 || mode == 7) ? 1 : 8;
				int keep = all.length % unit;
				if (!enc && keep == 0 && all.length > 0 && usesPadding()) {
					keep = 8;
				}
				int whole = all.length - keep;
				byte[] out = new byte[whole];
				stream.processInto(all, 0, whole, out, 0);
				pending.write(all, whole, keep);
				return out;
			} catch (CryptoException e) {
				dropStream();
				throw new DecompressException(e);
			}
		}
	}

	private boolean usesPadding() {
		return paddingEnabled && padding != 2 && (mode == 0 || mode == 1);
	}

	private byte[] transform(byte[] data, boolean enc) throws DecompressException {
		try {
			return mode == 4 ? cts(data, enc) : newTransform(enc).process(data, 0, data.length);
		} catch (CryptoException e) {
			throw new DecompressException(e);
		}
	}

	private BlockCipherBase newTransform(boolean enc) throws DecompressException {
		int base = mode == 0 ? 1 : mode == 2 || mode == 5 ? 3 : mode == 3 || mode == 7 ? 4 : mode == 4 ? 1 : 2;
		int pad = !paddingEnabled || mode == 4 ? 1 : new int[] {2, 3, 1, 4, 5}[padding];
		return new TeaTransform(cipherKey(), iv, base, pad, algorithm, enc, mode == 5 || mode == 7 ? 8 : 64);
	}

	/** CBC with ciphertext stealing (CS3): the last two blocks swapped, the last one cut short. */
	private byte[] cts(byte[] data, boolean enc) throws CryptoException, DecompressException {
		int n = data.length;
		if (n < 8) {
			throw new DecompressException(101, "CTS mode needs at least one whole block of input.");
		}
		int m = (n + 7) / 8;
		int r = n - (m - 1) * 8;
		if (m == 1) {
			return newTransform(enc).process(data, 0, n);
		}
		if (enc) {
			byte[] padded = java.util.Arrays.copyOf(data, m * 8);
			byte[] c = newTransform(true).process(padded, 0, padded.length);
			byte[] out = new byte[n];
			System.arraycopy(c, 0, out, 0, (m - 2) * 8);
			System.arraycopy(c, (m - 1) * 8, out, (m - 2) * 8, 8);
			System.arraycopy(c, (m - 2) * 8, out, (m - 1) * 8, r);
			return out;
		}
		byte[] d = java.util.Arrays.copyOfRange(data, (m - 2) * 8, (m - 1) * 8);
		TeaTransform ecb = new TeaTransform(cipherKey(), iv, 2, 1, algorithm, false, 64);
		byte[] x = ecb.process(d, 0, 8);
		byte[] chain = new byte[(m - 1) * 8];
		System.arraycopy(data, 0, chain, 0, (m - 2) * 8);
		System.arraycopy(data, (m - 1) * 8, chain, (m - 2) * 8, r);
		System.arraycopy(x, r, chain, (m - 2) * 8 + r, 8 - r);
		byte[] p = newTransform(false).process(chain, 0, chain.length);
		byte[] out = java.util.Arrays.copyOf(p, n);
		for (int i = 0; i < r; i++) {
			out[(m - 1) * 8 + i] = (byte) (x[i] ^ data[(m - 1) * 8 + i]);
		}
		return out;
	}

	private byte[] cipherKey() throws DecompressException {
		byte[] k = key;
		if (k.length == 0 && password.length() > 0) {
			try {
				String prf = "PBKDF2WithHmac" + macHash();
				PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, 1000, 128);
				k = SecretKeyFactory.getInstance(prf).generateSecret(spec).getEncoded();
			} catch (java.security.GeneralSecurityException e) {
				throw new DecompressException(101, "Cannot derive the key: " + DecompressException.describe(e));
			} catch (IllegalArgumentException e) {
				throw new DecompressException(101, "Cannot derive the key: " + e.getMessage());
			}
		}
		if (k.length == 0) {
			throw new DecompressException(102, "No Key specified.");
		}
		if (k.length != 16) {
			throw new DecompressException(101, "Invalid key size: the key must be 128 bits.");
		}
		return k;
	}

	private String macHash() {
		String h = hashName.length() == 0 ? "SHA1" : hashName.toUpperCase().replace("-", "");
		return h;
	}

	private byte[] seal(byte[] cipherText) throws DecompressException {
		if (!authenticated) {
			return cipherText;
		}
		byte[] tag = mac(cipherText);
		byte[] out = java.util.Arrays.copyOf(cipherText, cipherText.length + tag.length);
		System.arraycopy(tag, 0, out, cipherText.length, tag.length);
		return out;
	}

	private byte[] open(byte[] data) throws DecompressException {
		if (!authenticated) {
			return data;
		}
		int len = mac(new byte[0]).length;
		if (data.length < len) {
			throw new DecompressException(101, "Authentication failed: the data is too short.");
		}
		byte[] body = java.util.Arrays.copyOf(data, data.length - len);
		byte[] tag = java.util.Arrays.copyOfRange(data, data.length - len, data.length);
		if (!MessageDigest.isEqual(tag, mac(body))) {
			throw new DecompressException(101, "Authentication failed: the data was changed or the key is wrong.");
		}
		return body;
	}

	private byte[] mac(byte[] data) throws DecompressException {
		try {
			Mac mac = Mac.getInstance("Hmac" + macHash());
			mac.init(new SecretKeySpec(cipherKey(), "Hmac" + macHash()));
			return mac.doFinal(data);
		} catch (java.security.GeneralSecurityException e) {
			throw new DecompressException(101, "Unsupported hash: " + hashName);
		}
	}

	private byte[] readInput(boolean enc) throws DecompressException {
		if (inputStream != null) {
			try {
				return inputStream.readAllBytes();
			} catch (IOException e) {
				throw new DecompressException(104, "An I/O exception has occurred: " + DecompressException.describe(e));
			}
		}
		if (inputText != null) {
			return enc ? ByteUtils.decode(inputText, getEncoding()) : ByteUtils.decodeHex(inputText);
		}
		return input;
	}

	private void writeOutput(byte[] result) throws DecompressException {
		if (outputStream != null) {
			try {
				outputStream.write(result);
				outputStream.flush();
			} catch (IOException e) {
				throw new DecompressException(304, "Error writing data.");
			}
			output = new byte[0];
		} else {
			output = result;
		}
	}

	private void progress(long processed) {
		if (owner instanceof CipherCallback) {
			((CipherCallback) owner).onProgress(processed, 100);
		} else if (owner instanceof CipherEventSink) {
			((CipherEventSink) owner).reportProgress(processed, 100);
		}
	}

	private void dropStream() {
		stream = null;
		pending.reset();
	}
}
