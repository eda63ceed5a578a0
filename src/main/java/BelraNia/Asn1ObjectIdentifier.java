package BelraNia;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;

/**
 * ASN.1 OBJECT IDENTIFIER (tag 6) held as its dotted string, e.g. "1.2.840.113549.1.1.1".
 */
class Asn1ObjectIdentifier extends CodecBase {
	public String value = "";

	public Asn1ObjectIdentifier() {
		this.tag = 0x06;
	}

	public Asn1ObjectIdentifier(String value) {
		this.tag = 0x06;
		this.value = value;
	}

	@Override
	public void encode(DerWriter out) throws DecompressException {
		out.writeElement(toBytes(value), tag);
	}

	@Override
	protected void decode() throws DecompressException {
		value = fromBytes(content);
	}

	/**
	 * Content bytes of a dotted identifier: the first two arcs as 40 * a + b, then each arc in
	 * base 128 with the high bit set on all but its last byte.
	 */
	static byte[] toBytes(String oid) throws DecompressException {
		String[] parts = oid.split("\\.");
		if (parts.length < 2) {
			throw new DecompressException(446, "Invalid object identifier: " + oid);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			BigInteger first = new BigInteger(parts[0]).multiply(BigInteger.valueOf(40)).add(new BigInteger(parts[1]));
			writeArc(out, first);
			for (int i = 2; i < parts.length; i++) {
				writeArc(out, new BigInteger(parts[i]));
			}
		} catch (NumberFormatException e) {
			throw new DecompressException(446, "Invalid object identifier: " + oid);
		}
		return out.toByteArray();
	}

	private static void writeArc(ByteArrayOutputStream out, BigInteger arc) {
		int groups = Math.max(1, (arc.bitLength() + 6) / 7);
		for (int g = groups - 1; g >= 0; g--) {
			int b = arc.shiftRight(7 * g).intValue() & 0x7f;
			out.write(g > 0 ? (b | 0x80) : b);
		}
	}

	/**
	 * Dotted string of identifier content bytes.
	 */
	static String fromBytes(byte[] data) throws DecompressException {
		StringBuilder sb = new StringBuilder();
		BigInteger arc = BigInteger.ZERO;
		boolean first = true;
		for (int i = 0; i < data.length; i++) {
			arc = arc.shiftLeft(7).or(BigInteger.valueOf(data[i] & 0x7f));
			if ((data[i] & 0x80) != 0) {
				continue;
			}
			if (first) {
				// The first subidentifier holds the first two arcs.
				int top = arc.compareTo(BigInteger.valueOf(80)) >= 0 ? 2 : arc.intValue() / 40;
				sb.append(top).append('.').append(arc.subtract(BigInteger.valueOf(40L * top)));
				first = false;
			} else {
				sb.append('.').append(arc);
			}
			arc = BigInteger.ZERO;
		}
		if (first || (data[data.length - 1] & 0x80) != 0) {
			throw new DecompressException(446, "Error decoding.");
		}
		return sb.toString();
	}
}
