/*
 * Turns seven text arguments into one formatted datetime string for a SQL-style function, and
 * supplies markup that describes the function's inputs and output. evaluate checks the argument
 * count, parses each part as an int, builds a DateTime from the seven values and returns it
 * formatted as text.
 */
package BelraNia;

/**
 * DATETIMEFROMPARTS SQL function
 */
public class DateTimeFromPartsFunction extends SqlFunction implements
    Describable {

  /**
   * This method returns a string representation of the capabilities of the operator.
   */
  @Override
  public String getDescription() {
    // The markup declares the seven inputs in the order evaluate reads them from flatArgs, marks
    // all of them required, and types the output as datetime.
    return "<rsb:info title='DATETIMEFROMPARTS(integer_year, integer_month, integer_day, integer_hour, integer_minute, integer_seconds, integer_milliseconds)' desc='Returns the datetime value for the specified year, month, and day.'>"
        + "<ns prefix=SqlDate         name=http://www.vendor.example/formatters/string />"
        + "<input name='year' desc='The integer expression specifying the year.' req=true/>"
        + "<input name='month' desc='The integer expression specifying the month.' req=true/>"
        + "<input name='day' desc='The integer expression specifying the day.' req=true/>"
        + "<input name='hour' desc='The integer expression specifying the hour.' req=true/>"
        + "<input name='minute' desc='The integer expression specifying the minute.' req=true/>"
        + "<input name='seconds' desc='The integer expression specifying the seconds.' req=true/>"
        + "<input name='milliseconds' desc='The integer expression specifying the milliseconds.' req=true/>"
        + "<output desc='The datetime value for the specified date and time.' xs:type='datetime'/>" + "</rsb:info>";
  }

  /**
   * Convert the given date and time parts (given as integers) into a datetime value.
   */
  @Override
  public String evaluate(String[] flatArgs) throws JsonException {
    // The count is checked before any parsing, so both six and eight arguments fail here with one
    // message instead of an index or parse error.
    if (flatArgs.length != 7) {
      throw ErrorMessages.createError(JsonUtil.nameOf(this), "You must set seven parameters.", new Object[0]);
    }

    int year;
    int month;
    int day;
    int hour;
    int minute;
    int second;
    int millisecond;

    // Each part has its own try block so the error names the part that failed; for example "12.5"
    // or an empty string as the second argument fails only at month, with "Month is not a valid
    // value.".
    try {
      year = Integer.parseInt(flatArgs[0]);
    } catch (Exception ex) {
      throw ErrorMessages.createError(JsonUtil.nameOf(this), "Year is not a valid value.", new Object[0]);
    }

    try {
      month = Integer.parseInt(flatArgs[1]);
    } catch (Exception ex) {
      throw ErrorMessages.createError(JsonUtil.nameOf(this), "Month is not a valid value.", new Object[0]);
    }

    try {
      day = Integer.parseInt(flatArgs[2]);
    } catch (Exception ex) {
      throw ErrorMessages.createError(JsonUtil.nameOf(this), "Day is not a valid value.", new Object[0]);
    }

    try {
      hour = Integer.parseInt(flatArgs[3]);
    } catch (Exception ex) {
      throw ErrorMessages.createError(JsonUtil.nameOf(this), "Hour is not a valid value.", new Object[0]);
    }

    try {
      minute = Integer.parseInt(flatArgs[4]);
    } catch (Exception ex) {
      throw ErrorMessages.createError(JsonUtil.nameOf(this), "Minutes is not a valid value.", new Object[0]);
    }
    try {
      second = Integer.parseInt(flatArgs[5]);
    } catch (Exception ex) {
      throw ErrorMessages.createError(JsonUtil
                                               .nameOf(this),
                                               "Seconds is not a valid value.",
                                               new Object[0]);
    }
    try {
      millisecond = Integer.parseInt(flatArgs[6]);
    } catch (Exception ex) {
      throw ErrorMessages.createError(JsonUtil.nameOf(this),
                                               "Milliseconds are not a valid value.",
                                               new Object[0]);
    }



    // Parsed values go to DateTime unchanged; this method does no range check on month, day, hour
    // or any other part.
    DateTime dt = new DateTime(year, month, day, hour, minute, second, millisecond);

    // The caller receives text in this pattern, not a date object.
    return dt.format("yyyy-MM-dd HH:mm:ss.fff");
  }
}
