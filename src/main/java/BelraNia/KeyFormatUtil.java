package BelraNia;

/**
 * Helpers for key text and key component buffers.
 */
class KeyFormatUtil {
	/**
	 * True when the key text is PEM rather than an XML key value.
	 */
	public static boolean hasAlternateEncoding(String text) {
		return text.trim().startsWith("-----BEGIN");
	}

	/**
	 * Drops the leading zero bytes of an unsigned component, keeping at least one byte.
	 */
	public static void normalize(PayloadBuilder buffer) {
		byte[] b = buffer.getBytes();
		int start = 0;
		while (start < b.length - 1 && b[start] == 0) {
			start++;
		}
		if (start > 0) {
			buffer.setBytes(ByteUtils.copyRange(b, start, b.length - start));
		}
	}
}
