package BelraNia;

import java.io.InputStream;

/**
 * A wrapper that digests content using a cryptographic hash function.
 * 
 * <p>
 * This class can also be used for computing HMACs.
 */
public class DigestWrapper implements CounterListener {
	// / SHA1 algorithm
	public static final int ALGORITHM_SHA1 = 0;

	// / SHA224 algorithm
	public static final int ALGORITHM_SHA224 = 1;

	// / SHA256 algorithm
	public static final int ALGORITHM_SHA256 = 2;

	// / SHA384 algorithm
	public static final int ALGORITHM_SHA384 = 3;

	// / SHA512 algorithm
	public static final int ALGORITHM_SHA512 = 4;

	// / MD2 algorithm
	public static final int ALGORITHM_MD2 = 5;

	// / MD4 algorithm
	public static final int ALGORITHM_MD4 = 6;

	// / MD5 algorithm
	public static final int ALGORITHM_MD5 = 7;

	// / RIPEMD160 algorithm
	public static final int ALGORITHM_RIPEMD160 = 8;

	// / MD5 and SHA1 combination
	public static final int ALGORITHM_MD5SHA1 = 9;

	// / HMAC using MD5 algorithm
	public static final int ALGORITHM_HMACMD5 = 10;

	// / HMAC using SHA1 algorithm
	public static final int ALGORITHM_HMACSHA1 = 11;

	// / HMAC using SHA224 algorithm
	public static final int ALGORITHM_HMACSHA224 = 12;

	// / HMAC using SHA256 algorithm
	public static final int ALGORITHM_HMACSHA256 = 13;

	// / HMAC using SHA384 algorithm
	public static final int ALGORITHM_HMACSHA384 = 14;

	// / HMAC using SHA512 algorithm
	public static final int ALGORITHM_HMACSHA512 = 15;

	// / HMAC using RIPEMD160 algorithm
	public static final int ALGORITHM_HMACRIPEMD160 = 16;

	// / SHA3 algorithm with 224-bit digest
	public static final int ALGORITHM_SHA3_224 = 17;

	// / SHA3 algorithm with 256-bit digest
	public static final int ALGORITHM_SHA3_256 = 18;

	// / SHA3 algorithm with 384-bit digest
	public static final int ALGORITHM_SHA3_384 = 19;

	// / SHA3 algorithm with 512-bit digest
	public static final int ALGORITHM_SHA3_512 = 20;

	// / SHA2 algorithm with 224-bit digest
	public static final int ALGORITHM_SHA512_224 = 21;

	// / SHA2 algorithm with 256-bit digest
	public static final int ALGORITHM_SHA512_256 = 22;

	// / Underlying digest engine
	private DigestEngine engine = null;

	// / Reference to event handler callback object
	private ProgressListener eventHandler = null;

	/**
	 * Initializes a new instance of the DigestWrapper class.
	 */
	public DigestWrapper() {
		this(null);
	}

	/**
	 * Initializes a new instance of the DigestWrapper class.
	 * 
	 * @param handler
	 *            Event handler that receives messages and progress.
	 */
	public DigestWrapper(ProgressListener handler) {
		// Defaults: HMAC with algorithm 2 (SHA256), an empty passphrase, key and salt, and raw
		// unencoded output.
		this.eventHandler = handler;
		try {
			this.engine = new DigestEngine(this, this);
			this.engine.initializing = true;
			this.engine.setOutputEncoded(false);
			this.engine.setAlgorithm(2);
			this.engine.setHmac(true);
			this.engine.setPassphrase("");
			this.engine.setKey(new byte[0]);
			this.engine.setSalt(new byte[0]);
		} catch (DecompressException ex) {
		}
		// The initializing flag is cleared even if setup threw.
		this.engine.initializing = false;
	}

	/**
	 * Sets the event handler that receives events from the DigestWrapper class.
	 */
	public void setEventHandler(ProgressListener value) {
		this.eventHandler = value;
	}

	/**
	 * The digest algorithm that will be used.
	 * 
	 * @see #setAlgorithmId(int)
	 * @see #getAlgorithmName
	 * @see #setAlgorithmName
	 */
	public int getAlgorithmId() {
		return this.engine.getAlgorithm();
	}

	/**
	 * The name of the digest algorithm that will be used.
	 * 
	 * @see #getAlgorithmId()
	 * @see #setAlgorithmId
	 * @see #setAlgorithmName
	 */
	public String getAlgorithmName() {
		// These cases must stay in step with the ALGORITHM_ constants. An unknown id throws a
		// wrapped exception.
		try {
			int value = this.getAlgorithmId();
			String ret;
			switch (value) {
			case 0:
				ret = "SHA1";
				break;
			case 1:
				ret = "SHA224";
				break;
			case 2:
				ret = "SHA256";
				break;
			case 3:
				ret = "SHA384";
				break;
			case 4:
				ret = "SHA512";
				break;
			case 5:
				ret = "MD2";
				break;
			case 6:
				ret = "MD4";
				break;
			case 7:
				ret = "MD5";
				break;
			case 8:
				ret = "RIPEMD160";
				break;
			case 9:
				ret = "MD5SHA1";
				break;
			case 10:
				ret = "HMACMD5";
				break;
			case 11:
				ret = "HMACSHA1";
				break;
			case 12:
				ret = "HMACSHA224";
				break;
			case 13:
				ret = "HMACSHA256";
				break;
			case 14:
				ret = "HMACSHA384";
				break;
			case 15:
				ret = "HMACSHA512";
				break;
			case 16:
				ret = "HMACRIPEMD160";
				break;
			case 17:
				ret = "SHA3_224";
				break;
			case 18:
				ret = "SHA3_256";
				break;
			case 19:
				ret = "SHA3_384";
				break;
			case 20:
				ret = "SHA3_512";
				break;
			case 21:
				ret = "SHA512_224";
				break;
			case 22:
				ret = "SHA512_256";
				break;
			default:
				throw new DecompressException(
						"The Enum value '" + value + "' is invalid.");
			}
			return ret;
		} catch (DecompressException ex) {
			throw new WrappedException(ex);
		}
	}

	public void setAlgorithmId(int value) {
		try {
			this.engine.setAlgorithm(value);
		} catch (DecompressException ex) {
			throw new WrappedException(ex);
		}
	}

	/**
	 * Sets the digest algorithm by name. <br>
	 * The Enum string value can't be null.
	 * 
	 * @see #getAlgorithmName
	 * @see #getAlgorithmId()
	 * @see #setAlgorithmId
	 */
	public void setAlgorithmName(String value) {
		// Names match without regard to case and map to the same ids as the ALGORITHM_ constants.
		// Null or unknown names throw.
		try {
			if (value == null) {
				throw new DecompressException(
						"The Enum string value can't be null.");
			} else if (value.equalsIgnoreCase("SHA1")) {
				this.setAlgorithmId(0);
			} else if (value.equalsIgnoreCase("SHA224")) {
				this.setAlgorithmId(1);
			} else if (value.equalsIgnoreCase("SHA256")) {
				this.setAlgorithmId(2);
			} else if (value.equalsIgnoreCase("SHA384")) {
				this.setAlgorithmId(3);
			} else if (value.equalsIgnoreCase("SHA512")) {
				this.setAlgorithmId(4);
			} else if (value.equalsIgnoreCase("MD2")) {
				this.setAlgorithmId(5);
			} else if (value.equalsIgnoreCase("MD4")) {
				this.setAlgorithmId(6);
			} else if (value.equalsIgnoreCase("MD5")) {
				this.setAlgorithmId(7);
			} else if (value.equalsIgnoreCase("RIPEMD160")) {
				this.setAlgorithmId(8);
			} else if (value.equalsIgnoreCase("MD5SHA1")) {
				this.setAlgorithmId(9);
			} else if (value.equalsIgnoreCase("HMACMD5")) {
				this.setAlgorithmId(10);
			} else if (value.equalsIgnoreCase("HMACSHA1")) {
				this.setAlgorithmId(11);
			} else if (value.equalsIgnoreCase("HMACSHA224")) {
				this.setAlgorithmId(12);
			} else if (value.equalsIgnoreCase("HMACSHA256")) {
				this.setAlgorithmId(13);
			} else if (value.equalsIgnoreCase("HMACSHA384")) {
				this.setAlgorithmId(14);
			} else if (value.equalsIgnoreCase("HMACSHA512")) {
				this.setAlgorithmId(15);
			} else if (value.equalsIgnoreCase("HMACRIPEMD160")) {
				this.setAlgorithmId(16);
			} else if (value.equalsIgnoreCase("SHA3_224")) {
				this.setAlgorithmId(17);
			} else if (value.equalsIgnoreCase("SHA3_256")) {
				this.setAlgorithmId(18);
			} else if (value.equalsIgnoreCase("SHA3_384")) {
				this.setAlgorithmId(19);
			} else if (value.equalsIgnoreCase("SHA3_512")) {
				this.setAlgorithmId(20);
			} else if (value.equalsIgnoreCase("SHA512_224")) {
				this.setAlgorithmId(21);
			} else if (value.equalsIgnoreCase("SHA512_256")) {
				this.setAlgorithmId(22);
			} else {
				throw new DecompressException(
						"The Enum string value '" + value + "' is invalid.");
			}
		} catch (DecompressException ex) {
			throw new WrappedException(ex);
		}
	}

	/**
	 * @return true if a keyed hash (HMAC) is computed, false otherwise.
	 */
	public boolean isHmacEnabled() {
		return this.engine.isHmac();
	}

	public void setHmacEnabled(boolean value) {
		try {
			this.engine.setHmac(value);
		} catch (DecompressException ex) {
			throw new WrappedException(ex);
		}
	}

	public byte[] getDerivedKey() {
		return this.engine.getDerivedKey();
	}

	public String getPassphrase() {
		return this.engine.getPassphrase();
	}

	public void setPassphrase(String value) {
		try {
			this.engine.setPassphrase(value);
		} catch (DecompressException ex) {
			throw new WrappedException(ex);
		}
	}

	/**
	 * Gets the key used for the HMAC digest.
	 */
	public byte[] getKey() {
		return this.engine.getKey();
	}

	/**
	 * The key is stored as a copy, so later changes to the caller's array have no effect on it.
	 */
	public void setKey(byte[] value) {
		try {
			this.engine.setKey(((value != null) ? value.clone() : null));
		} catch (DecompressException ex) {
			throw new WrappedException(ex);
		}
	}

	public void setKeyRange(byte[] value, int offset, int count) {
		try {
			this.engine.setKey(ByteUtils.copyRange(value, offset, count));
		} catch (DecompressException ex) {
			throw new WrappedException(ex);
		}
	}

	/**
	 * Decodes the text with the engine's encoding and uses the result as the key.
	 */
	public void setPassphraseEncoded(String value) {
		try {
			this.engine.setKey(ByteUtils.decode(value, this.engine.getEncoding()));
		} catch (DecompressException ex) {
			throw new WrappedException(ex);
		}
	}

	/**
	 * Gets the salt value.
	 */
	public byte[] getSalt() {
		return this.engine.getSalt();
	}

	public void setSalt(byte[] value) {
		try {
			// Stored as a copy, like the key.
			this.engine.setSalt(((value != null) ? value.clone() : null));
		} catch (DecompressException ex) {
			throw new WrappedException(ex);
		}
	}

	public void setSaltRange(byte[] value, int offset, int count) {
		try {
			this.engine.setSalt(ByteUtils.copyRange(value, offset, count));
		} catch (DecompressException ex) {
			throw new WrappedException(ex);
		}
	}

	public void setSaltEncoded(String value) {
		try {
			this.engine.setSalt(ByteUtils.decode(value, this.engine.getEncoding()));
		} catch (DecompressException ex) {
			throw new WrappedException(ex);
		}
	}

	/**
	 * Resets the state of the digest.
	 */
	public void reset() {
		try {
			this.engine.reset();
		} catch (DecompressException ex) {
			throw new WrappedException(ex);
		}
	}

	public String hexEncode(String input) {
		try {
			return this.engine.hexEncode(input);
		} catch (DecompressException ex) {
			throw new WrappedException(ex);
		}
	}

	/**
	 * Calculates a digest or HMAC for the raw binary data in the specified
	 * array.
	 * 
	 * @param data
	 *            The data that is to be digested or placed under HMAC.
	 * @param clear
	 *            Flag passed on to the digest engine.
	 * @return The digest as a byte array.
	 */
	public byte[] hashBytes(byte[] data, boolean clear) {
		try {
			return this.engine.digest(data, clear);
		} catch (DecompressException ex) {
			throw new WrappedException(ex);
		}
	}

	public void compute() {
		try {
			this.engine.compute();
		} catch (DecompressException ex) {
			throw new WrappedException(ex);
		}
	}

	/**
	 * Calculates a digest for the data found within a stream.
	 * 
	 * @param data
	 *            The input stream with the data that will be digested.
	 */
	public void hashStream(InputStream data) {
		try {
			this.engine.digestStream(data);
		} catch (DecompressException ex) {
			throw new WrappedException(ex);
		}
	}

	/**
	 * Releases all resources used.
	 */
	public void dispose() {
		// Safe to call when no engine was created.
		try {
			if (this.engine != null) {
				this.engine.dispose();
			}
		} catch (DecompressException ex) {
			throw new WrappedException(ex);
		}
	}

	/**
	 * Both callbacks do nothing when no handler is set.
	 */
	public void onItem(int level, String message) {
		if (this.eventHandler != null) {
			this.eventHandler.onMessage(level, message);
		}
	}

	public void onCount(long progress, int level) {
		if (this.eventHandler != null) {
			this.eventHandler.onProgress(progress, level);
		}
	}
}
