package BelraNia;

/**
 * Helpers for attribute names and values in script output.
 */
public class AttrParser
{
  /**
   * The definition of a plain attribute name ([prefix:]name[#n]); null for a name that is not one,
   * such as a wildcard or an invalid name.
   */
  public static AttrDef lookup(String name)
  {
    AttributeRef ref = NameUtil2.parseName(name, true);
    if (ref == null || ref.wildcard) {
      return null;
    }
    return new AttrDef(ref.prefix, ref.name);
  }

  /** Puts the escape character before each of the given characters and before itself. */
  public static String escape(String value, char[] chars, char escape)
  {
    if (value == null) {
      return null;
    }
    StringBuilder sb = new StringBuilder(value.length());
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      boolean special = c == escape;
      for (int k = 0; k < chars.length && !special; k++) {
        special = c == chars[k];
      }
      if (special) {
        sb.append(escape);
      }
      sb.append(c);
    }
    return sb.toString();
  }
}
