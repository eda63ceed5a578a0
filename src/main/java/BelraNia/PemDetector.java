package BelraNia;

import java.io.File;

/**
 * Helpers of the key components: the cipher for an algorithm name, the hex text form of binary
 * message parts, and file checks.
 */
public final class PemDetector {

	private PemDetector() {
	}

	public static CipherBlock createCipher(String name) throws DecompressException {
		if ("elgamal".equalsIgnoreCase(name)) {
			return new ElGamalCipher();
		}
		throw new DecompressException(101, "Unsupported algorithm: " + name);
	}

	/** Appends the bytes the hex text stands for (whitespace ignored). */
	public static void transformText(String text, PayloadBuilder out) throws DecompressException {
		String hex = text == null ? "" : text.replaceAll("\\s", "");
		if (hex.length() % 2 != 0 || !hex.matches("[0-9A-Fa-f]*")) {
			throw new DecompressException(112, "Invalid input message: not hex encoded.");
		}
		out.append(ByteUtils.decodeHex(hex));
	}

	/** Appends the first count bytes as hex text. */
	public static void transformBytes(byte[] data, int count, PayloadBuilder out) {
		out.append(ByteUtils.encodeHex(ByteUtils.copyRange(data, 0, count)));
	}

	public static boolean fileExists(String path) {
		return path != null && new File(path).exists();
	}
}
