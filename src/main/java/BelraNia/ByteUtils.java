package BelraNia;

import java.io.UnsupportedEncodingException;

/**
 * Byte array helpers: copying parts of arrays, text to bytes and back, hex and big-endian fields.
 */
public class ByteUtils {

	/**
	 * Copies count bytes starting at offset into a new array; a null array gives null.
	 */
	public static byte[] copyRange(byte[] data, int offset, int count) {
		if (data == null) {
			return null;
		}
		byte[] result = new byte[count];
		System.arraycopy(data, offset, result, 0, count);
		return result;
	}

	/**
	 * Converts text to bytes in the given encoding; a null text gives null.
	 */
	public static byte[] decode(String text, String encoding) {
		if (text == null) {
			return null;
		}
		try {
			return text.getBytes(encoding);
		} catch (UnsupportedEncodingException ex) {
			throw new DecompressException(ex);
		}
	}

	/**
	 * Converts bytes in the given encoding to text; a null array gives null.
	 */
	public static String decodeString(byte[] data, String encoding) {
		if (data == null) {
			return null;
		}
		try {
			return new String(data, encoding);
		} catch (UnsupportedEncodingException ex) {
			throw new DecompressException(ex);
		}
	}

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	/**
	 * Two hex digits per byte.
	 */
	public static String encodeHex(byte[] data) {
		if (data == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(data.length * 2);
		for (byte b : data) {
			sb.append(HEX[(b >> 4) & 15]).append(HEX[b & 15]);
		}
		return sb.toString();
	}

	/**
	 * Reads pairs of hex digits; spaces are skipped.
	 */
	public static byte[] decodeHex(String hex) {
		if (hex == null) {
			return new byte[0];
		}
		String digits = hex.replace(" ", "");
		if (digits.length() % 2 != 0) {
			throw new DecompressException("Invalid hex string: odd number of digits.");
		}
		byte[] result = new byte[digits.length() / 2];
		for (int i = 0; i < result.length; i++) {
			int hi = Character.digit(digits.charAt(2 * i), 16);
			int lo = Character.digit(digits.charAt(2 * i + 1), 16);
			if (hi < 0 || lo < 0) {
				throw new DecompressException("Invalid hex string: \"" + hex + "\".");
			}
			result[i] = (byte) ((hi << 4) | lo);
		}
		return result;
	}

	/**
	 * True for null, empty or whitespace-only text.
	 */
	public static boolean isBlank(String text) {
		return text == null || text.trim().length() == 0;
	}

	/**
	 * Reads count bytes (1 to 4) at pos as a big-endian unsigned number.
	 */
	public static int readInt(byte[] data, int pos, int count) {
		int value = 0;
		for (int i = 0; i < count; i++) {
			value = (value << 8) | (data[pos + i] & 255);
		}
		return value;
	}

	/**
	 * Reads len bytes at pos as one character per byte.
	 */
	public static String readString(byte[] data, int pos, int len) {
		try {
			return new String(data, pos, len, "ISO-8859-1");
		} catch (UnsupportedEncodingException ex) {
			throw new DecompressException(ex);
		}
	}

	/**
	 * One byte per character (the low 8 bits).
	 */
	public static byte[] toBytes(String text) {
		try {
			return text.getBytes("ISO-8859-1");
		} catch (UnsupportedEncodingException ex) {
			throw new DecompressException(ex);
		}
	}

	/**
	 * The text's bytes in the encoding (= decode(text, encoding)).
	 */
	public static byte[] encode(String text, String encoding) {
		return decode(text, encoding);
	}
}
