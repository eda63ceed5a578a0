package BelraNia;

/**
 * 
 * Represents an OtherPrimeInfo sequence in a RSA key sequence.<br/>
 * 
 *
 *
 */
class OtherPrimeInfosSequence extends SequenceTypeBase {

  /**
   * Instantiates a new OtherPrimeInfos sequence.<br/>
   */
  public OtherPrimeInfosSequence() {
    tag = 48;
  }

  /**
   * Write the tree to the DER encoder.<br/>
   *
   * @param derOut
   *          The DER encoder.
   *
   * @exception CodedException
   *              If an element is not an OtherPrimeInfo.
   */
  @Override
  public void encode(DerWriter derOut) throws DecompressException {

    DerWriter encoder = new DerWriter();
    for (int n = 0; n < elements.size(); n++) {
      if (elements.get(n) instanceof OtherPrimeInfo == false) {
        throw new DecompressException(222, 
            "Type validation error in OtherPrimeInfos.");
      }

      ((CodecBase) elements.get(n)).encode(encoder);
    }

    encoder.wrap(tag);
    derOut.write(encoder.toByteArray());
  }

  @Override
  protected CodecBase createElement() {
    return new OtherPrimeInfo();
  }
}
