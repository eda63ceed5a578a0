/*
 * Fixed-length column type whose constructor hands FixedLengthType the byte value 1.
 */
package BelraNia;

final class TinyIntType extends FixedLengthType
{
  public TinyIntType()
  {
    super((byte)1);
  }
}
