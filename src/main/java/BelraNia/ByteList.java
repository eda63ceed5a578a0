package BelraNia;

/**
 * Growable list of bytes.
 */
class ByteList {
	private byte[] data = new byte[16];
	private int size = 0;

	public void add(int b) {
		if (size == data.length) {
			byte[] bigger = new byte[size * 2];
			System.arraycopy(data, 0, bigger, 0, size);
			data = bigger;
		}
		data[size++] = (byte) b;
	}

	public byte[] toArray() {
		byte[] out = new byte[size];
		System.arraycopy(data, 0, out, 0, size);
		return out;
	}
}
