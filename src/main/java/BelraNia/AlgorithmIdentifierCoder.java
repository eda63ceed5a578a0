/*
 * Encodes and decodes a DER SEQUENCE that holds an object identifier followed by optional
 * parameters. Encoding writes the identifier, then the parameters only if they are marked present,
 * and wraps both under tag 48. Decoding reads the identifier first and decides once whether
 * parameters follow. It then swaps in a parameter codec chosen by the identifier's value before
 * decoding the parameters.
 */
package BelraNia;

class AlgorithmIdentifierCoder extends CodecBase {
  Asn1ObjectIdentifier algorithm;
  public CodecBase parameters = null;

  private boolean paramsRead = false;

  public AlgorithmIdentifierCoder() {
    this.algorithm = new Asn1ObjectIdentifier();
    this.parameters = new CodecBase();

    // 48 (0x30) is the tag of a constructed SEQUENCE.
    this.tag = 48;
    this.parameters.setRequired(false);
    this.parameters.setPresent(true);
  }

  @Override
  public void encode(DerWriter der) throws DecompressException {
    DerWriter sw = new DerWriter();

    this.algorithm.encode(sw);

    if (this.parameters.isPresent()) {
      this.parameters.encode(sw);
    }

    sw.wrap(this.tag);
    der.write(sw.toByteArray());
  }

  @Override
  protected int decodeBody(byte[] value, int start) {
    int index = this.algorithm.decode(value, start);

    // Stops early if the identifier is incomplete, or if an indefinite-length encoding has fewer
    // than two bytes left after it for the end-marker check.
    if (!this.algorithm.decoded || (this.indefiniteLength && index + 1 >= value.length)) {
      return index;
    }

    if (!this.paramsRead) {
      markParamsRead(this.algorithm.headerLength + this.algorithm.length, value, index);
    }

    // Identifiers not listed here keep the generic CodecBase as their parameter codec.
    if (this.parameters.isPresent()) {
      if (this.algorithm.value.equals("1.2.840.113549.1.1.10")) {
        this.parameters = new ContextKeyBlock();
      } else if (this.algorithm.value.equals("1.2.840.10045.2.1")) {
        this.parameters = new Asn1ObjectIdentifier();
      } else if (this.algorithm.value.equals("1.2.840.113549.1.1.7")) {
        this.parameters = new RsaOaepParams();
      } else if (this.algorithm.value.equals("1.2.840.113549.1.1.9")) {
        this.parameters = new PSpecifiedParams();
      }

      index = this.parameters.decode(value, index);

      if (!this.parameters.decoded) return index;

      this.parameters.decode();
    }

    return finishDecode(value, index);
  }

  protected void markParamsRead(int valueLength, byte[] data, int index) {
    if (this.indefiniteLength) {
      // Two zero bytes end an indefinite-length encoding.
      if (readByte(data, index) == 0 && readByte(data, index + 1) == 0) {
        this.parameters.setPresent(false);
      }
    } else if (valueLength >= this.length) {
      this.parameters.setPresent(false);
    }

    this.paramsRead = true;
  }
}
