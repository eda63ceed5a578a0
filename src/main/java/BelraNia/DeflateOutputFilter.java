package BelraNia;

import java.io.IOException;

/**
 * Output filter that compresses data and optionally obfuscates the
 * compressed bytes before writing them out.
 */
class DeflateOutputFilter {
	protected KeyStreamGenerator cipher = null;
	private byte[] buffer = null;
	protected StreamBase deflater = null;
	protected ByteSink output = null;

	/**
	 * Compressed output goes through a 4096-byte scratch buffer.
	 */
	public DeflateOutputFilter(ByteSink output, StreamBase deflater) {
		this.output = output;
		buffer = new byte[4096];
		this.deflater = deflater;
	}

	/**
	 * Constructor.
	 * 
	 */
	public DeflateOutputFilter(ByteSink output) {
		this(output, new StandardDeflater());
	}

	/**
	 * Sets the compression level.
	 * 
	 */
	public void setCompressionLevel(int value) {
		if (this.deflater instanceof StandardDeflater) {
			StandardDeflater sharpDeflater = (StandardDeflater) this.deflater;
			sharpDeflater.setLevel(value);
		}
	}

	// Pulls compressed bytes from the deflater and passes them on.
	private int fillBuffer() throws IOException {
		int read = this.deflater.readInto(buffer, 0, buffer.length);
		this.processOutput(buffer, read);
		return read;
	}

	/**
	 * When a cipher is set, each byte is XORed with the next key byte. The cipher is then updated
	 * with the plain byte before it is overwritten.
	 */
	public void processOutput(byte[] buffer, int len) throws IOException {
		if (this.cipher != null) {
			for (int i = 0; i < len; i++) {
				byte next = (byte) (buffer[i] ^ this.cipher.nextByte());
				this.cipher.update(buffer[i]);
				buffer[i] = next;
			}
		}

		if (len > 0) {
			this.output.write(buffer, 0, len);
		}
	}

	/**
	 * Feeds the deflater at most 1000 bytes at a time. For example, 2500 bytes go in as 1000, 1000
	 * and 500.
	 */
	public void write(byte buffer[], int off, int len) throws IOException {
		int writing = 0;

		// Chop the array into 1000-byte chunks if larger.
		while (len > 0) {
			writing = len < 1000 ? len : 1000;

			this.deflater.setInputRange(buffer, off, writing);

			while (!this.deflater.isInputExhausted()) {
				// Getting no output while input remains means the deflater is stuck, so stop
				// instead of looping forever.
				if (this.fillBuffer() <= 0
						&& !this.deflater.isInputExhausted()) {
					throw new IOException("Failed to deflate input.");
				}
			}

			len -= writing;
			off += writing;
		}
	}

	/**
	 * Drains the deflater until it reports finished, then completes the sink.
	 */
	public void finish() throws IOException {
		this.deflater.finish();

		while (!this.deflater.isFinished()) {
			this.fillBuffer();
		}

		this.output.complete();
	}

	/**
	 * Drains output until the deflater needs input. Getting no output before that point is an
	 * error.
	 */
	public void finishCompression() throws IOException {
		int read = 0;

		this.deflater.end();

		while (!this.deflater.needsInput()) {
			if (this.fillBuffer() <= 0
					&& !this.deflater.needsInput()) {
				throw new DecompressException(
						199,
						"Unable to deflate all input.");
			}
		}

		if ((read = this.deflater.flushInto(buffer, 0, buffer.length)) > 0) {
			this.output.write(buffer, 0, read);
		}

		this.output.complete();
	}

	public void flush() throws IOException {
		this.output.flush();
	}

	/**
	 * Writes little-endian. For example, 0x1234 is written as 0x34 then 0x12.
	 */
	protected void writeShort(int val) throws IOException {
		this.output.write((byte) val);
		val >>= 8;
		this.output.write((byte) val);
	}

	protected void writeInt(int val) throws IOException {
		this.writeShort(val);
		val >>= 16;
		this.writeShort(val);
	}

	protected void writeLong(long val) throws IOException {
		this.writeInt((int) val);
		val >>= 32;
		this.writeInt((int) val);
	}
}
