/*
 * SQL function TODAY whose bounds span one calendar day. The lower bound is midnight of a
 * no-argument DateTime's date and the upper bound is midnight of the following day, each converted
 * by the connection's date converter.
 */
package BelraNia;

class TodayFunction extends AbstractFunction
{
  public TodayFunction(JsonConnection connection)
  {
    super(connection);
  }

  @Override
  public String getName() {
    return "TODAY";
  }

  @Override
  public TypedValue getLowerBound() {
    DateTime dateTime = new DateTime();
    DateTime newDate = new DateTime(dateTime.getYear(), dateTime.getMonth(), dateTime.getDay(), 0, 0, 0);
    return new TypedValue(DataType.DATETIME, ((JsonConnection)this.connection).getDateConverter().convert(newDate));
  }

  @Override
  public TypedValue getUpperBound()
  {
    DateTime dateTime = new DateTime();
    // The day is added before the fields are read, so month and year rollover is left to
    // DateTime.addDays.
    dateTime.addDays(1);
    DateTime newDate = new DateTime(dateTime.getYear(), dateTime.getMonth(), dateTime.getDay(), 0, 0, 0);
    return new TypedValue(DataType.DATETIME, ((JsonConnection)this.connection).getDateConverter().convert(newDate));
  }
}
