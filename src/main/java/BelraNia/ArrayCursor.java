package BelraNia;

public abstract class ArrayCursor {

  /**
   * The elements.
   */
  protected SizeRange[] elements;

  /**
   * The current element.
   */
  protected int index;

  /**
   * Set the index.
   * 
   * @param i The new value.
   * @throws CryptoException if the elements cannot be prepared
   */
  public void setIndex(int i) throws CryptoException {
    // The elements are prepared only when the index is not yet available; the index is stored
    // either way once prepare returns without throwing.
    if (!CryptoUtils.isLegalKeySize(elements, i)) {
      CryptoUtils.reportIllegalKeySize(elements);
    }
    this.index = i;
  }

}
