package BelraNia;

/**
 * 
 * Represents an OtherPrimeInfo sequence in a RSA key sequence.<br/>
 * 
 *
 *
 */
class OtherPrimeInfosSequence extends AsnSequenceOf {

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
  public void encode(DerWriter derOut) throws CodedException {

    DerWriter encoder = new DerWriter();
    for (int n = 0; n < elements.size(); n++) {
      if (elements.get(n) instanceof OtherPrimeInfo == false) {
        throw new CodedException(222, 
            "Type validation error in OtherPrimeInfos.");
      }

      ((AsnEncodable) elements.get(n)).encode(encoder);
    }

    encoder.wrapInTag(tag);
    derOut.writeRaw(encoder.getEncoded());
  }

  @Override
  protected AsnNode newElement() {
    return new OtherPrimeInfo();
  }
}
