package BelraNia;

/**
 * Base of the storage column types: the type code, the size in units and whether the type is
 * fixed, set once by the subclass, and the category the type belongs to.
 */
abstract class ColumnTypeBase
{
  protected int typeCode;
  protected int size;
  protected boolean fixed;
  protected int category;

  protected void initialize(int typeCode, int size, boolean fixed)
  {
    this.typeCode = typeCode;
    this.size = size;
    this.fixed = fixed;
  }
}
