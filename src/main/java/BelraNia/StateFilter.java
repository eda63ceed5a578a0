package BelraNia;

/**
 * Output filter that keeps a state number which its writes change.
 */
abstract class StateFilter {
	protected int state;

	protected void setState(int state) {
		this.state = state;
	}

	public abstract void write(byte[] bfr, int offset, int len);
}
