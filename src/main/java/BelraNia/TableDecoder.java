package BelraNia;

class TableDecoder extends BlockDecoder {
	private int[] table = new int[40];
	private int[] enc = new int[1024];

	/**
	 * Tables are built from the key once here; process then reuses them for every buffer.
	 */
	TableDecoder(byte[] key, byte[] data, int start, int length, int chksm) {
		super(data, 16, 16, start, length, chksm);
		TableBuilder.build(key, this.table, this.enc);
		this.ready = true;
		this.done = true;
	}

	@Override
	protected void process() throws Exception {
		TableBuilder.process(this.buffer, this.table, this.enc);
	}
}
