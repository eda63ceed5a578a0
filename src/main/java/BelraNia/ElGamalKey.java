package BelraNia;

import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An ElGamal key: prime P, generator G, public value Y and (for a private key) the secret X, as
 * unsigned big-endian bytes. The public and private key strings are the XML form
 * &lt;ElGamalKeyValue&gt;&lt;P&gt;..&lt;/P&gt;&lt;G&gt;..&lt;/G&gt;&lt;Y&gt;..&lt;/Y&gt;[&lt;X&gt;..&lt;/X&gt;]&lt;/ElGamalKeyValue&gt;
 * with base64 values. The Header* members are the names the message wrapper gives them:
 * Bytes = P, RawBytes = G, Digest = Y, Signature = X, String = public key, Label = private key.
 */
public class ElGamalKey {
	private byte[] p, g, y, x;

	public ElGamalKey() {
	}

	public ElGamalKey(byte[] p, byte[] g, byte[] y, byte[] x) {
		this.p = p;
		this.g = g;
		this.y = y;
		this.x = x;
	}

	public byte[] getHeaderBytes() {
		return p;
	}

	public void setHeaderBytes(byte[] value) {
		p = value;
	}

	public byte[] getHeaderRawBytes() {
		return g;
	}

	public void setHeaderRawBytes(byte[] value) {
		g = value;
	}

	public byte[] getHeaderDigest() {
		return y;
	}

	public void setHeaderDigest(byte[] value) {
		y = value;
	}

	public byte[] getHeaderSignature() {
		return x;
	}

	public void setHeaderSignature(byte[] value) {
		x = value;
	}

	/** The public key string (P, G, Y). */
	public String getHeaderString() {
		return toXml(false);
	}

	public void setHeaderStringValue(String xml) throws DecompressException {
		fromXml(xml, false);
	}

	/** The private key string (P, G, Y, X). */
	public String getHeaderLabel() {
		return toXml(true);
	}

	public void setHeaderLabel(String xml) throws DecompressException {
		fromXml(xml, true);
	}

	public void importFrom(ElGamalParameters params) {
		p = params.p;
		g = params.g;
		y = params.y;
		x = params.x;
	}

	public void exportTo(ElGamalParameters params) {
		params.p = p;
		params.g = g;
		params.y = y;
		params.x = x;
	}

	public void clear() {
		p = g = y = x = null;
	}

	/** Empty until P, G and Y are all set. */
	public boolean isEmpty() {
		return isBlank(p) || isBlank(g) || isBlank(y);
	}

	private static boolean isBlank(byte[] b) {
		return b == null || b.length == 0;
	}

	private String toXml(boolean withPrivate) {
		if (isEmpty() || (withPrivate && isBlank(x))) {
			return "";
		}
		StringBuilder sb = new StringBuilder("<ElGamalKeyValue>");
		element(sb, "P", p);
		element(sb, "G", g);
		element(sb, "Y", y);
		if (withPrivate) {
			element(sb, "X", x);
		}
		return sb.append("</ElGamalKeyValue>").toString();
	}

	private static void element(StringBuilder sb, String name, byte[] value) {
		sb.append('<').append(name).append('>').append(Base64.getEncoder().encodeToString(value))
				.append("</").append(name).append('>');
	}

	private void fromXml(String xml, boolean withPrivate) throws DecompressException {
		String text = xml == null ? "" : xml.trim();
		if (text.length() == 0) {
			clear();
			return;
		}
		if (!text.startsWith("<ElGamalKeyValue>")) {
			throw new KeyFormatException(201, "Invalid ElGamal key.");
		}
		byte[] np = value(text, "P", true), ng = value(text, "G", true), ny = value(text, "Y", true);
		byte[] nx = value(text, "X", withPrivate);
		p = np;
		g = ng;
		y = ny;
		x = nx;
	}

	private static byte[] value(String xml, String name, boolean required) throws DecompressException {
		Matcher m = Pattern.compile("<" + name + ">([^<]*)</" + name + ">").matcher(xml);
		if (!m.find()) {
			if (required) {
				throw new KeyFormatException(201, "Invalid ElGamal key: missing " + name + ".");
			}
			return null;
		}
		try {
			return Base64.getMimeDecoder().decode(m.group(1).trim());
		} catch (IllegalArgumentException e) {
			throw new KeyFormatException(201, "Invalid ElGamal key: bad " + name + " value.");
		}
	}
}
