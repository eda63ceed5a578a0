package BelraNia;

/**
 * [attr | contains(substring, iftrue, iffalse)]: iftrue when the value contains the substring,
 * iffalse otherwise.
 */
public class ContainsFormatter extends AttributeFormatter {

  @Override
  public String formatValue(String value, String[] params) throws JsonException {
    return value.contains(params[0]) ? params[1] : params[2];
  }
}
