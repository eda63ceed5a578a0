package BelraNia;

/**
 * A legal size range in bits: from min to max in steps of step (0 when min equals max).
 */
public class SizeRange {
	private int min;
	private int max;
	private int step;

	public SizeRange(int min, int max, int step) {
		this.min = min;
		this.max = max;
		this.step = step;
	}

	public int getMin() {
		return min;
	}

	public int getMax() {
		return max;
	}

	public int getStep() {
		return step;
	}

	/**
	 * True if size is reached from min by whole steps without passing max.
	 */
	public boolean contains(int size) {
		if (size < min || size > max) {
			return false;
		}
		if (step == 0) {
			return size == min;
		}
		return (size - min) % step == 0;
	}

	@Override
	public String toString() {
		return min == max ? String.valueOf(min) : min + "-" + max + " (step " + step + ")";
	}
}
