package BelraNia;

/**
 * AlgorithmIdentifier: an object identifier followed by optional parameters whose type depends on
 * that identifier.
 */
class AlgorithmIdentifierCoder extends PacketCodecBase {
  Asn1ObjectIdentifier algorithm;
  public PacketCodecBase parameters = null;

  private boolean paramsRead = false;

  public AlgorithmIdentifierCoder() {
    this.algorithm = new Asn1ObjectIdentifier();
    this.parameters = new PacketCodecBase();

    // 48 (0x30) is the tag of a constructed SEQUENCE.
    this.tag = 48;
    this.parameters.setRequired(false);
    this.parameters.setPresent(true);
  }

  @Override
  public void encode(Asn1Reader der) throws DecodingException {
    Asn1Reader sw = new Asn1Reader();

    this.algorithm.encode(sw);

    if (this.parameters.isPresent()) {
      this.parameters.encode(sw);
    }

    sw.wrap(this.tag);
    der.write(sw.toByteArray());
  }

  @Override
  protected int decode(byte[] value, int start) {
    int index = this.algorithm.parse(value, start);

    // In indefinite-length form the end marker needs two bytes, so decoding stops until at least
    // two bytes remain past index.
    if (!this.algorithm.decoded || (this.indefiniteLength && index + 1 >= value.length)) {
      return index;
    }

    // Presence is decided once, so a resumed decode does not test it again.
    if (!this.paramsRead) {
      markParamsRead(this.algorithm.headerLength + this.algorithm.length, value, index);
    }

    if (this.parameters.isPresent()) {
      // Unlisted identifiers keep the generic PacketCodecBase parameters.
      if (this.algorithm.oid.equals("1.2.840.113549.1.1.10")) {
        this.parameters = new RsaPssParams();
      } else if (this.algorithm.oid.equals("1.2.840.10045.2.1")) {
        this.parameters = new Asn1ObjectIdentifier();
      } else if (this.algorithm.oid.equals("1.2.840.113549.1.1.7")) {
        this.parameters = new RsaOaepParams();
      } else if (this.algorithm.oid.equals("1.2.840.113549.1.1.9")) {
        this.parameters = new PSpecifiedParams();
      }

      index = this.parameters.parse(value, index);

      if (!this.parameters.decoded) return index;

      this.parameters.onDecoded();
    }

    return completeDecode(value, index);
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
