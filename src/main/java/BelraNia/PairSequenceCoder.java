package BelraNia;

/**
 * Encodes a SEQUENCE of exactly two values, head then tail.
 */
class PairSequenceCoder extends Asn1Codec {
  Asn1Value head = null;
  Asn1Value tail = null;

  public PairSequenceCoder() {
    // 48 (0x30) is the tag of a constructed SEQUENCE.
    this.tag = 48;
    this.head = new Asn1Value();
    this.tail = new Asn1Value();
  }

  @Override
  public void encode(DerWriter der) throws ExceptionFormatter {
    DerWriter sw = new DerWriter();

    this.head.encode(sw);
    this.tail.encode(sw);

    sw.wrap(this.tag);
    der.write(sw.toByteArray());
  }

  @Override
  protected int decode(byte[] value, int start) {
    int index = this.head.parse(value, start);

    // A partial head returns its index so decoding can resume with more bytes.
    if (!this.head.decoded) return index;

    index = this.tail.parse(value, index);

    return !this.tail.decoded ? index : completeDecode(value, index);
  }
}
