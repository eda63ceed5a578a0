package BelraNia;

/**
 * Collects output bits least significant first into bytes and hands the whole bytes out.
 * Bits of an unfinished byte stay pending until more bits or an alignment complete it.
 */
class BitBuffer {
	int pendingBits;
	private int bitValue;
	private byte[] data = new byte[1024];
	private int start;
	private int end;

	public void reset() {
		pendingBits = 0;
		bitValue = 0;
		start = 0;
		end = 0;
	}

	/**
	 * True when no whole byte waits to be drained.
	 */
	public boolean isFlushed() {
		return start == end;
	}

	public void writeBits(int value, int count) {
		bitValue |= (value & (int) ((1L << count) - 1)) << pendingBits;
		pendingBits += count;
		while (pendingBits >= 8) {
			put((byte) bitValue);
			bitValue >>>= 8;
			pendingBits -= 8;
		}
	}

	public void alignToByte() {
		if (pendingBits > 0) {
			put((byte) bitValue);
		}
		pendingBits = 0;
		bitValue = 0;
	}

	public void writeBytes(byte[] b, int off, int len) {
		for (int i = 0; i < len; i++) {
			if (pendingBits == 0) {
				put(b[off + i]);
			} else {
				writeBits(b[off + i] & 0xff, 8);
			}
		}
	}

	public int drain(byte[] buffer, int offset, int length) {
		int n = Math.min(length, end - start);
		System.arraycopy(data, start, buffer, offset, n);
		start += n;
		if (start == end) {
			start = 0;
			end = 0;
		}
		return n;
	}

	private void put(byte b) {
		if (end == data.length) {
			if (start > 0) {
				System.arraycopy(data, start, data, 0, end - start);
				end -= start;
				start = 0;
			}
			if (end == data.length) {
				byte[] bigger = new byte[data.length * 2];
				System.arraycopy(data, 0, bigger, 0, end);
				data = bigger;
			}
		}
		data[end++] = b;
	}
}
