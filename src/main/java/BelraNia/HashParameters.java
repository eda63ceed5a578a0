package BelraNia;

/**
 * Parameters of a hash function: its output size in bits.
 */
public class HashParameters {
	protected int bitLength;
}
