/*
 * Column type set up by initialize(28, 1, false) and placed in category 3.
 */
package BelraNia;

class DefaultStringType extends ColumnTypeBase
{
  public DefaultStringType()
  {
    initialize(28, 1, false);
    this.category = 3;
  }
}
