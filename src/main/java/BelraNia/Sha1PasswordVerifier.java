package BelraNia;

import java.io.ByteArrayOutputStream;

final class Sha1PasswordVerifier extends AuthVerifier {
	private byte key[];
	private byte salt[];
	private String user_hash;

	public Sha1PasswordVerifier() {
		this(new byte[0], new byte[0], null);
	}

	public Sha1PasswordVerifier(byte key[], byte salt[], String user_hash) {
		this.key = key;
		this.salt = salt;
		this.user_hash = user_hash;
	}

	/**
	 * Hashes the given password twice.
	 * <p>
	 * The result is "SHA1SHA1:*" followed by the hash as hex digits. A value
	 * that already carries the prefix is returned unchanged.
	 */
	@Override
	public String hash(String password) throws Exception {
		if (null == password) {
			return null;
		}
		if (password.startsWith("SHA1SHA1:")) {
			return password;
		}

		HashAlgorithm hash = CryptoProvider.createHashAlgorithm();
		byte[] result = hash.computeHash(hash.computeHash(JsonUtil.getBytes(password, "utf-8")));

		StringBuilder sb = new StringBuilder();
		sb.append("*");
		for (int i = 0; i < result.length; i++) {
			sb.append(Integer.toHexString((result[i] & 0xFF) | 0xFFFFFF00).substring(6));
		}
		return "SHA1SHA1:" + sb.toString();
	}

	/**
	 * Checks the key against the stored hash.
	 * <p>
	 * The salted stored hash is hashed, XORed with the key and hashed again;
	 * the result must equal the stored hash.
	 */
	@Override
	public boolean verify() throws Exception {
		byte[] hash = decodeHex(user_hash);

		if (key.length == 0) {
			if (null == hash || hash.length <= 0) {
				return true;
			} else {
				return false;
			}
		}

		HashAlgorithm hashAlgorithm = CryptoProvider.createHashAlgorithm();
		ByteArrayOutputStream memoryStream = new ByteArrayOutputStream();
		memoryStream.write(salt);
		memoryStream.write(hash);
		byte[] ph2 = hashAlgorithm.computeHash(memoryStream.toByteArray());

		for (int i = 0; i < ph2.length; i++) {
			ph2[i] = (byte) (key[i] ^ ph2[i]);
		}

		ph2 = hashAlgorithm.computeHash(ph2);
		if (hash.length == ph2.length) {
			for (int i = 0; i < hash.length; i++) {
				if (hash[i] != ph2[i]) {
					return false;
				}
			}
			return true;
		}

		return false;
	}

	// convert hex string to byte array; the first character ('*') is skipped
	private static byte[] decodeHex(String original) throws Exception {
		if (null == original) {
			return null;
		}
		String data = original;

		if (data.startsWith("SHA1SHA1:")) {
			data = data.substring("SHA1SHA1:".length());
		}

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		for (int i = 1; i < data.length(); i += 2) {
			Integer d = Integer.valueOf(data.substring(i, i + 2), 16);
			baos.write(new byte[] { d.byteValue() });
		}
		return baos.toByteArray();
	}
}
