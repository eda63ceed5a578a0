package BelraNia;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads and writes DSA keys: the XML key value (&lt;DSAKeyValue&gt;), PEM (OpenSSL "DSA PRIVATE
 * KEY", PKCS#8 "PRIVATE KEY", X.509 "PUBLIC KEY") and the OpenSSH "ssh-dss" public key line.
 */
class DsaCodec {

	/**
	 * Requires p, q and g, and y or x.
	 */
	public static void validate(DsaParams params) {
		if (empty(params.p) || empty(params.q) || empty(params.g) || (empty(params.y) && empty(params.x))) {
			throw new DecompressException(105, "DSA key parameters incorrect.");
		}
	}

	/**
	 * The XML key value; X only when present.
	 */
	public static byte[] encodeParams(DsaParams params) {
		StringBuilder sb = new StringBuilder("<DSAKeyValue>");
		element(sb, "P", params.p);
		element(sb, "Q", params.q);
		element(sb, "G", params.g);
		element(sb, "Y", params.y);
		element(sb, "X", params.x);
		sb.append("</DSAKeyValue>");
		return sb.toString().getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * PEM: "DSA PRIVATE KEY" (SEQUENCE of version 0, p, q, g, y, x) with the private value, else
	 * "PUBLIC KEY" (SubjectPublicKeyInfo).
	 */
	public static byte[] encodeKey(DsaParams params, boolean includePrivate) {
		String type;
		byte[] der;
		if (includePrivate && !empty(params.x)) {
			DerWriter out = new DerWriter();
			out.writeValue(new byte[] { 0 }, 0x02);
			out.writeValue(params.p, 0x02);
			out.writeValue(params.q, 0x02);
			out.writeValue(params.g, 0x02);
			out.writeValue(params.y, 0x02);
			out.writeValue(params.x, 0x02);
			out.wrap(0x30);
			der = out.toByteArray();
			type = "DSA PRIVATE KEY";
		} else {
			try {
				der = KeyFactory.getInstance("DSA").generatePublic(
						new DSAPublicKeySpec(big(params.y), big(params.p), big(params.q), big(params.g))).getEncoded();
			} catch (Exception e) {
				throw new DecompressException(105, "DSA key parameters incorrect.");
			}
			type = "PUBLIC KEY";
		}
		String b64 = Base64.getMimeEncoder(64, "\r\n".getBytes(StandardCharsets.US_ASCII)).encodeToString(der);
		String pem = "-----BEGIN " + type + "-----\r\n" + b64 + "\r\n-----END " + type + "-----\r\n";
		return pem.getBytes(StandardCharsets.US_ASCII);
	}

	/**
	 * The OpenSSH public key line: "ssh-dss " and the base64 of the blob (string "ssh-dss", mpint
	 * p, q, g, y).
	 */
	public static byte[] encodeBlob(DsaParams params) {
		java.io.ByteArrayOutputStream blob = new java.io.ByteArrayOutputStream();
		sshString(blob, "ssh-dss".getBytes(StandardCharsets.US_ASCII));
		sshString(blob, big(params.p).toByteArray());
		sshString(blob, big(params.q).toByteArray());
		sshString(blob, big(params.g).toByteArray());
		sshString(blob, big(params.y).toByteArray());
		return ("ssh-dss " + Base64.getEncoder().encodeToString(blob.toByteArray())).getBytes(StandardCharsets.US_ASCII);
	}

	/**
	 * Decodes key text into DSA parameters.
	 */
	public static Object decode(KeyInput input) {
		DsaParams params = new DsaParams();
		String text = input.text.trim();
		try {
			if (input.format == 7) {
				params.p = xmlValue(text, "P");
				params.q = xmlValue(text, "Q");
				params.g = xmlValue(text, "G");
				params.y = xmlValue(text, "Y");
				params.x = xmlValue(text, "X");
			} else {
				Matcher m = Pattern.compile("-----BEGIN ([A-Z ]+)-----(.*?)-----END", Pattern.DOTALL).matcher(text);
				if (!m.find()) {
					throw new DecompressException(122, "The specified key is invalid.");
				}
				byte[] der = Base64.getMimeDecoder().decode(m.group(2));
				String type = m.group(1);
				if (type.equals("DSA PRIVATE KEY")) {
					Asn1Reader reader = new Asn1Reader(der);
					reader.readSequenceHeader();
					reader.readInteger();
					params.p = IKeyPairGenerator.unsigned(reader.readInteger());
					params.q = IKeyPairGenerator.unsigned(reader.readInteger());
					params.g = IKeyPairGenerator.unsigned(reader.readInteger());
					params.y = IKeyPairGenerator.unsigned(reader.readInteger());
					params.x = IKeyPairGenerator.unsigned(reader.readInteger());
				} else if (type.equals("PRIVATE KEY")) {
					DSAPrivateKey key = (DSAPrivateKey) KeyFactory.getInstance("DSA").generatePrivate(new PKCS8EncodedKeySpec(der));
					setDomain(params, key.getParams());
					params.x = IKeyPairGenerator.unsigned(key.getX());
					params.y = IKeyPairGenerator.unsigned(big(params.g).modPow(key.getX(), big(params.p)));
				} else if (type.equals("PUBLIC KEY")) {
					DSAPublicKey key = (DSAPublicKey) KeyFactory.getInstance("DSA").generatePublic(new X509EncodedKeySpec(der));
					setDomain(params, key.getParams());
					params.y = IKeyPairGenerator.unsigned(key.getY());
				} else {
					throw new DecompressException(122, "The specified key is invalid.");
				}
			}
		} catch (DecompressException e) {
			throw e;
		} catch (Exception e) {
			throw new DecompressException(122, "The specified key is invalid.");
		}
		return params;
	}

	private static void setDomain(DsaParams params, DSAParams domain) {
		params.p = IKeyPairGenerator.unsigned(domain.getP());
		params.q = IKeyPairGenerator.unsigned(domain.getQ());
		params.g = IKeyPairGenerator.unsigned(domain.getG());
	}

	private static byte[] xmlValue(String xml, String name) {
		Matcher m = Pattern.compile("<" + name + ">\\s*([^<]*?)\\s*</" + name + ">", Pattern.CASE_INSENSITIVE).matcher(xml);
		return m.find() ? Base64.getMimeDecoder().decode(m.group(1)) : null;
	}

	private static void element(StringBuilder sb, String name, byte[] value) {
		if (!empty(value)) {
			sb.append('<').append(name).append('>').append(Base64.getEncoder().encodeToString(value)).append("</").append(name).append('>');
		}
	}

	private static void sshString(java.io.ByteArrayOutputStream out, byte[] value) {
		out.write(value.length >>> 24);
		out.write(value.length >>> 16);
		out.write(value.length >>> 8);
		out.write(value.length);
		out.write(value, 0, value.length);
	}

	private static boolean empty(byte[] b) {
		return b == null || b.length == 0;
	}

	private static BigInteger big(byte[] b) {
		return new BigInteger(1, b);
	}
}
