package BelraNia;

/**
 * Selects elements by an attribute: "[parent/]attr[=value]". An element matches when it has the
 * attribute (with that value, when one is given) and, when a parent element name is given, its
 * parent element has that name.
 */
public class AttributeFilter
{
  private String text = "";
  private String parentName = null;
  private String attribute = "";
  private String value = null;
  private boolean parentMatches = true;

  public void parse(String filter)
  {
    this.text = filter.trim();
    String s = this.text;
    int slash = s.lastIndexOf('/');
    parentName = null;
    if (slash != -1) {
      parentName = s.substring(0, slash).trim();
      s = s.substring(slash + 1);
    }
    int eq = s.indexOf('=');
    if (eq != -1) {
      value = s.substring(eq + 1).trim();
      if (value.length() >= 2 && (value.charAt(0) == '\'' || value.charAt(0) == '"')
          && value.charAt(value.length() - 1) == value.charAt(0)) {
        value = value.substring(1, value.length() - 1);
      }
      s = s.substring(0, eq);
    } else {
      value = null;
    }
    attribute = s.trim();
    if (attribute.startsWith("@")) {
      attribute = attribute.substring(1);
    }
  }

  /** Takes the scopes of the element being started and of its parent (null at the root). */
  public void update(NamespaceScope parent, NamespaceScope scope)
  {
    parentMatches = parentName == null
        || (parent != null && parent.getElementName().equals(parentName));
  }

  public boolean matches(NamespaceScope scope)
  {
    if (!parentMatches) {
      return false;
    }
    String v = scope.getAttribute(attribute);
    return v != null && (value == null || value.equals(v));
  }

  /** The filter as it was given. */
  public String getText()
  {
    return text;
  }
}
