package BelraNia;

/**
 * What an attribute name says about itself: its namespace prefix (null when it has none) and the
 * label to show for it (its local name).
 */
public class AttrDef
{
  public String prefix;
  public String label;

  public AttrDef(String prefix, String label)
  {
    this.prefix = prefix;
    this.label = label;
  }
}
