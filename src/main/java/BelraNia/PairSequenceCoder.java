/*
 * Codes a DER SEQUENCE of two generic elements. Encoding writes head then tail under tag 48.
 * Decoding reads them in the same order and calls finishDecode only when both decode.
 */
package BelraNia;

class PairSequenceCoder extends CodecBase {
  CodecBase head = null;
  CodecBase tail = null;

  public PairSequenceCoder() {
    // 48 (0x30) is the tag of a constructed SEQUENCE.
    this.tag = 48;
    this.head = new CodecBase();
    this.tail = new CodecBase();
  }

  @Override
  public void encode(DerWriter der) throws DecompressException {
    DerWriter sw = new DerWriter();

    this.head.encode(sw);
    this.tail.encode(sw);

    sw.wrap(this.tag);
    der.write(sw.toByteArray());
  }

  @Override
  protected int decodeBody(byte[] value, int start) {
    int index = this.head.decode(value, start);

    if (!this.head.decoded) return index;

    index = this.tail.decode(value, index);

    return !this.tail.decoded ? index : finishDecode(value, index);
  }
}
