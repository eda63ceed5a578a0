package BelraNia;

/**
 * A TDS data type whose values always take the same number of bytes.
 */
class FixedLengthType {
  private final byte length;

  protected FixedLengthType(byte length) {
    this.length = length;
  }

  /**
   * The number of bytes of every value of this type.
   */
  public byte getLength() {
    return length;
  }
}
