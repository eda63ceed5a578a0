/*
 * Encoded value whose text form appends each of its bytes, formatted and comma-separated, after
 * the base text.
 */
package BelraNia;

class OctetStringValue extends EncodedValue {
	public OctetStringValue() {
		init(11, 4, false);
		type = 3;
	}

	@Override
	public String toString() {
		super.toString();
		byte[] bytes = getBytes();
		for (int i = 0; i < getLength(); i++) {
			out.append(", ");
			out.append(ByteFormatter.format(bytes[i]));
		}
		return out.text();
	}
}
