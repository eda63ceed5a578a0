package BelraNia;

class ShortTableDecoder extends WordBlockDecoder {
	private short[] table = new short[52];

	/**
	 * The table is built from the key once; process reuses it for every buffer.
	 */
	ShortTableDecoder(byte[] key, byte[] data, int start, int length, int chksm) {
		super(data, 8, 8, start, length, chksm);
		ShortTableBuilder.build(key, this.table);
		this.ready = true;
		this.done = true;
	}

	@Override
	protected void process() throws Exception {
		ShortTableBuilder.process(this.buffer, this.table);
	}
}
