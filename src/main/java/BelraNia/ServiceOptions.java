package BelraNia;

/**
 * Output options of a script run: items as table columns, and the column width.
 */
public class ServiceOptions
{
  public boolean tableMode = false;
  public String columnWidth = null;
}
