package BelraNia;

import java.nio.charset.StandardCharsets;

/**
 * TLS / SSL v3 constants: finished-message senders and labels, hash algorithm names.
 */
class TlsConstants {
	/** SSL v3 sender of the client ("CLNT"). */
	public static final byte[] SSL3_CLIENT_SENDER = { 0x43, 0x4C, 0x4E, 0x54 };
	/** SSL v3 sender of the server ("SRVR"). */
	public static final byte[] SSL3_SERVER_SENDER = { 0x53, 0x52, 0x56, 0x52 };
	public static final byte[] SSL3_CLIENT_LABEL = SSL3_CLIENT_SENDER;
	public static final byte[] SSL3_SERVER_LABEL = SSL3_SERVER_SENDER;
	public static final byte[] CLIENT_FINISHED_LABEL = "client finished".getBytes(StandardCharsets.US_ASCII);
	public static final byte[] SERVER_FINISHED_LABEL = "server finished".getBytes(StandardCharsets.US_ASCII);

	/**
	 * Name of a TLS HashAlgorithm code (RFC 5246: 1 md5, 2 sha1, 3 sha224, 4 sha256, 5 sha384,
	 * 6 sha512).
	 */
	public static String getHashName(int hashAlgorithm) {
		switch (hashAlgorithm) {
		case 1:
			return "MD5";
		case 2:
			return "SHA1";
		case 3:
			return "SHA224";
		case 4:
			return "SHA256";
		case 5:
			return "SHA384";
		case 6:
			return "SHA512";
		default:
			throw new DecompressException(276, "Unsupported hash algorithm: " + hashAlgorithm);
		}
	}

	public static byte[] concat(byte[] a, byte[] b) {
		byte[] r = new byte[a.length + b.length];
		System.arraycopy(a, 0, r, 0, a.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}
}
