package BelraNia;

/**
 * An attribute reference of the formatter syntax: [ns:]name, name#n or name[n] (1-based), name# or
 * name[] (the value count), with an optional suffix after the closing bracket. A '*' in the name
 * or namespace makes it a value reference, which selects the matching attributes as an item.
 */
public class ParsedName
{
  public String namespace = null;
  public String localName = null;
  public boolean isArray = false;
  public int index = -1;
  public String suffix = null;
  public boolean isValueRef = false;
}
