package BelraNia;

/**
 * Parameters of id-pSpecified (1.2.840.113549.1.1.9): the encoding parameters label as an OCTET
 * STRING, empty by default.
 */
class PSpecifiedParams extends CodecBase {
	public PSpecifiedParams() {
		this.tag = 0x04;
		this.content = new byte[0];
	}
}
