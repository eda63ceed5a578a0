/*
 * Starts in state 2, and any write sets state 0 without using the data.
 */
package BelraNia;

class ZeroFillFilter extends StateFilter {
	public ZeroFillFilter() {
		setState(2);
	}

	@Override
	public void write(byte[] bfr, int offset, int len) {
		setState(0);
	}
}
