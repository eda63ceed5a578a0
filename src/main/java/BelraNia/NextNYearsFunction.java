/*
 * Defines NEXT_N_YEARS as a range of whole years after the current one. Both bounds use DateTime
 * fields 1,1,0,0,0 and go through the connection's date converter. For current year Y and count 2,
 * the lower bound uses year Y+1 and the upper bound year Y+3.
 */
package BelraNia;

class NextNYearsFunction extends AbstractFunction {
  public NextNYearsFunction (JsonConnection conn) {
    super(conn);
  }

  @Override
  public String getName() {
    return "NEXT_N_YEARS";
  }

  @Override
  public TypedValue getLowerBound() {
    DateTime dt = new DateTime();
    dt.addYears(1);
    DateTime dtFirst = new DateTime(dt.getYear(), 1, 1, 0, 0, 0);
    return new TypedValue(DataType.DATETIME, ((JsonConnection) connection).getDateConverter().convert(dtFirst));
  }
  
  @Override
  public TypedValue getUpperBound() {
    DateTime dt = new DateTime();
    dt.addYears(1+count);
    DateTime dtFirst = new DateTime(dt.getYear(), 1, 1, 0, 0, 0);
    return new TypedValue(DataType.DATETIME, ((JsonConnection) connection).getDateConverter().convert(dtFirst));
  }
}
