package BelraNia;

/**
 * The formatter of a plain [attr] reference: the value itself, several values joined by commas,
 * and "" for a missing value.
 */
public class DefaultDescribable implements Describable
{
  @Override
  public String getDescription()
  {
    return "<rsb:info title='default' desc='Gives the value of the attribute.'/>";
  }

  @Override
  public String evaluate(String[] values, String[] params)
  {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; values != null && i < values.length; i++) {
      if (i > 0) {
        sb.append(',');
      }
      if (values[i] != null) {
        sb.append(values[i]);
      }
    }
    return sb.toString();
  }
}
