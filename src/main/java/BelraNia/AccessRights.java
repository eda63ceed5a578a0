package BelraNia;

/**
 * A set of access rights as bit flags; -1 grants all.
 */
class AccessRights {
  private final int bits;

  public AccessRights(int bits) {
    this.bits = bits;
  }

  public int getBits() {
    return bits;
  }
}
