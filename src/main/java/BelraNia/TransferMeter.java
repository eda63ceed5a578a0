package BelraNia;

/**
 * Knows the size of one transfer and turns the bytes moved so far into a percent.
 */
class TransferMeter {
	private long total;

	void start(long total) {
		this.total = total;
	}

	/** done as a percent of the total, 0 when the total is unknown, at most 100. */
	int percent(long done) {
		if (total <= 0) {
			return 0;
		}
		return (int) Math.min(100, done * 100 / total);
	}
}
