package BelraNia;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The engine behind DigestWrapper: a hash or HMAC over the JDK's MessageDigest and Mac, chosen by
 * the DigestWrapper.ALGORITHM_ ids (10..16 are always keyed; the plain ids are keyed while hmac
 * is set). The salt goes in front of the data; the HMAC key is the key, or the passphrase text
 * when no key is set. Data can be added piece by piece: digest(data, false) returns the digest so
 * far and keeps the state, digest(data, true) ends it.
 */
class DigestEngine {
	/** Set while the owner applies its defaults. */
	public boolean initializing;

	private final Object owner;
	private final CounterListener callbacks;
	private int algorithm = 2;
	private boolean hmac;
	private boolean outputEncoded;
	private String passphrase = "";
	private byte[] key = new byte[0];
	private byte[] salt = new byte[0];
	private String encoding = "UTF-8";
	private MessageDigest[] digests;
	private Mac mac;
	private byte[] output;

	DigestEngine(Object owner, CounterListener callbacks) {
		this.owner = owner;
		this.callbacks = callbacks;
	}

	public int getAlgorithm() {
		return algorithm;
	}

	public void setAlgorithm(int value) throws DecompressException {
		if (value < 0 || value > 22) {
			throw new DecompressException("The Enum value '" + value + "' is invalid.");
		}
		algorithm = value;
		reset();
	}

	public boolean isHmac() {
		return hmac;
	}

	public void setHmac(boolean value) throws DecompressException {
		hmac = value;
		reset();
	}

	public void setOutputEncoded(boolean value) {
		outputEncoded = value;
	}

	public String getPassphrase() {
		return passphrase;
	}

	public void setPassphrase(String value) throws DecompressException {
		passphrase = value == null ? "" : value;
		reset();
	}

	public byte[] getKey() {
		return key;
	}

	public void setKey(byte[] value) throws DecompressException {
		key = value == null ? new byte[0] : value;
		reset();
	}

	public byte[] getSalt() {
		return salt;
	}

	public void setSalt(byte[] value) throws DecompressException {
		salt = value == null ? new byte[0] : value;
		reset();
	}

	public String getEncoding() {
		return encoding;
	}

	/**
	 * The HMAC key in use: the key, or the passphrase in the engine's encoding when no key is set.
	 */
	public byte[] getDerivedKey() {
		return key.length > 0 ? key : ByteUtils.decode(passphrase, encoding);
	}

	private boolean keyed() {
		return hmac || (algorithm >= 10 && algorithm <= 16);
	}

	private String jdkName() throws DecompressException {
		switch (algorithm) {
		case 0: case 11: return "SHA-1";
		case 1: case 12: return "SHA-224";
		case 2: case 13: return "SHA-256";
		case 3: case 14: return "SHA-384";
		case 4: case 15: return "SHA-512";
		case 5: return "MD2";
		case 6: return "MD4";
		case 7: case 10: return "MD5";
		case 8: case 16: return "RIPEMD160";
		case 17: return "SHA3-224";
		case 18: return "SHA3-256";
		case 19: return "SHA3-384";
		case 20: return "SHA3-512";
		case 21: return "SHA-512/224";
		case 22: return "SHA-512/256";
		default: return null;
		}
	}

	/**
	 * Starts the running digest on first use, with the salt in front.
	 */
	private void start() throws DecompressException {
		if (digests != null || mac != null) {
			return;
		}
		try {
			if (keyed()) {
				String name = jdkName();
				if (algorithm == 9) {
					throw new DecompressException("HMAC is not supported with MD5SHA1.");
				}
				name = "Hmac" + name.replace("-", "").replace("/", "");
				byte[] k = getDerivedKey();
				mac = Mac.getInstance(name);
				// an empty HMAC key pads to the same zero block as a one-byte zero key
				mac.init(new SecretKeySpec(k.length == 0 ? new byte[1] : k, name));
				mac.update(salt);
			} else if (algorithm == 9) {
				digests = new MessageDigest[] { MessageDigest.getInstance("MD5"), MessageDigest.getInstance("SHA-1") };
			} else {
				digests = new MessageDigest[] { MessageDigest.getInstance(jdkName()) };
			}
			if (digests != null) {
				for (MessageDigest d : digests) {
					d.update(salt);
				}
			}
		} catch (GeneralSecurityException ex) {
			digests = null;
			mac = null;
			throw new DecompressException("Unsupported digest algorithm: " + ex.getMessage());
		}
	}

	private void update(byte[] data, int offset, int count) throws DecompressException {
		start();
		if (mac != null) {
			mac.update(data, offset, count);
		} else {
			for (MessageDigest d : digests) {
				d.update(data, offset, count);
			}
		}
	}

	/**
	 * The result so far; finish ends the running digest.
	 */
	private byte[] result(boolean finish) throws DecompressException {
		start();
		try {
			byte[] out;
			if (mac != null) {
				out = finish ? mac.doFinal() : ((Mac) mac.clone()).doFinal();
			} else {
				out = new byte[0];
				for (MessageDigest d : digests) {
					byte[] part = finish ? d.digest() : ((MessageDigest) d.clone()).digest();
					byte[] joined = new byte[out.length + part.length];
					System.arraycopy(out, 0, joined, 0, out.length);
					System.arraycopy(part, 0, joined, out.length, part.length);
					out = joined;
				}
			}
			if (finish) {
				digests = null;
				mac = null;
			}
			return outputEncoded ? ByteUtils.decode(ByteUtils.encodeHex(out), encoding) : out;
		} catch (CloneNotSupportedException ex) {
			throw new DecompressException("The digest state cannot be copied: " + ex.getMessage());
		}
	}

	/**
	 * Adds data; returns the digest of everything added, ending the digest when clear is set.
	 */
	public byte[] digest(byte[] data, boolean clear) throws DecompressException {
		if (data != null) {
			update(data, 0, data.length);
		}
		output = result(clear);
		return output;
	}

	/**
	 * Ends the running digest and keeps its result.
	 */
	public void compute() throws DecompressException {
		output = result(true);
	}

	/**
	 * Digests the whole stream, reporting the bytes read so far.
	 */
	public void digestStream(InputStream in) throws DecompressException {
		byte[] buf = new byte[8192];
		long total = 0;
		try {
			int n;
			while ((n = in.read(buf)) > 0) {
				update(buf, 0, n);
				total += n;
				if (callbacks != null) {
					callbacks.onCount(total, 0);
				}
			}
		} catch (IOException ex) {
			throw new DecompressException("Error reading the input stream: " + ex.getMessage());
		}
		compute();
	}

	/**
	 * The text in the engine's encoding, as hex digits.
	 */
	public String hexEncode(String input) throws DecompressException {
		return ByteUtils.encodeHex(ByteUtils.decode(input, encoding));
	}

	public void reset() throws DecompressException {
		digests = null;
		mac = null;
		output = null;
	}

	public void dispose() throws DecompressException {
		reset();
		key = new byte[0];
	}
}
