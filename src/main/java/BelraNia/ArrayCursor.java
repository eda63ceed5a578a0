package BelraNia;

public abstract class ArrayCursor {

  /**
   * The elements.
   */
  protected CipherParamSet[] elements;

  /**
   * The current element.
   */
  protected int index;

  /**
   * Set the index.
   * 
   * @param i The new value.
   * @throws HashAlgorithmException if the elements cannot be prepared
   */
  public void setIndex(int i) throws HashAlgorithmException {
    // The elements are prepared only when the index is not yet available; the index is stored
    // either way once prepare returns without throwing.
    if (!SecureRandoms.hasIndex(elements, i)) {
      SecureRandoms.prepare(elements);
    }
    this.index = i;
  }

}
