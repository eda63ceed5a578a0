package BelraNia;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * A named character set for message text; the static helpers convert text with a set by name.
 */
class TextCodec {
	private final String name;

	TextCodec(String name) {
		this.name = name == null ? "" : name;
	}

	public String getName() {
		return name;
	}

	/** Encodes text in this set, or UTF-8 when no name is set. */
	public byte[] encode(String text) throws DecompressException {
		return text.getBytes(forName(name));
	}

	/** Path and file names as UTF-8 bytes. */
	static byte[] toBytes(String text) {
		return text.getBytes(StandardCharsets.UTF_8);
	}

	static String decode(byte[] data, String charsetName) throws DecompressException {
		return data == null ? "" : new String(data, forName(charsetName));
	}

	private static Charset forName(String charsetName) throws DecompressException {
		if (charsetName == null || charsetName.length() == 0) {
			return StandardCharsets.UTF_8;
		}
		try {
			return Charset.forName(charsetName);
		} catch (IllegalArgumentException e) {
			throw new DecompressException(101, "Unsupported charset: " + charsetName);
		}
	}
}
