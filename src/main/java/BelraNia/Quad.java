/*
 * Immutable result holding two integer codes and two arbitrary values, tagged with a fixed type
 * byte.
 */
package BelraNia;

public class Quad extends ResultBase {
	public final int code;
	public final int subCode;
	public final Object value;
	public final Object extra;
	public Quad(int code, int subCode, Object value, Object extra) {
		super((byte) 0xE3);
		this.code = code;
		this.subCode = subCode;
		this.value = value;
		this.extra = extra;
	}
}
