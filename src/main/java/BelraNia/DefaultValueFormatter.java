package BelraNia;

/**
 * The formatter of a value reference without a function: the selected attributes, one
 * "name=values" line each.
 */
public class DefaultValueFormatter implements ValueFormatter
{
  @Override
  public String format(AttrWrapper item, String[] params)
  {
    return item.getItem() == null ? "" : item.getItem().toString();
  }
}
