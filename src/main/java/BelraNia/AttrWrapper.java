package BelraNia;

/**
 * The item a value or URL formatter formats.
 */
public class AttrWrapper
{
  private final MetaAttributes item;

  public AttrWrapper(MetaAttributes item)
  {
    this.item = item;
  }

  public MetaAttributes getItem()
  {
    return item;
  }
}
