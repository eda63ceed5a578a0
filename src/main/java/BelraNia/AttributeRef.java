package BelraNia;

/**
 * A parsed attribute name of a script item: [prefix:]name[#index]. An index of -1 with indexed set
 * means "name#", which counts the values when read and appends when written; a name or prefix with
 * '*' or '?' is a wildcard (meta) name that matches names instead of naming one.
 */
public class AttributeRef
{
  public String prefix = null;
  public String name = null;
  public String fullName = null;
  public boolean indexed = false;
  public int index = -1;
  public boolean wildcard = false;
}
