package BelraNia;

import java.util.Vector;

/**
 * The scope of one open XML element: its name, its namespace declarations (xmlns, xmlns:p), its
 * other attributes and whether an attribute filter matched it.
 */
public class NamespaceScope
{
  private String elementName = "";
  private final Vector declarations = new Vector();
  private final Vector attributes = new Vector();
  private boolean matched;

  public void setElementName(String name)
  {
    this.elementName = name;
  }

  public String getElementName()
  {
    return elementName;
  }

  /** Adds a declaration: qname "xmlns" (default namespace) or "xmlns:p". */
  public void declare(String qname, String uri)
  {
    declarations.add(new String[] { qname, uri });
  }

  public void addAttribute(String qname, String value)
  {
    attributes.add(new String[] { qname, value });
  }

  /** The value of the attribute, or null when the element does not have it. */
  public String getAttribute(String qname)
  {
    for (int i = 0; i < attributes.size(); i++) {
      String[] a = (String[]) attributes.get(i);
      if (a[0].equals(qname)) {
        return a[1];
      }
    }
    return null;
  }

  /**
   * Looks a namespace up by its declaration name ("xmlns", "xmlns:p") or by prefix ("" for the
   * default). Writes the URI to out and returns true when this scope declares it.
   */
  public boolean lookup(String name, PayloadBuilder out)
  {
    String key = name.equals("xmlns") || name.startsWith("xmlns:") ? name
        : (name.length() == 0 ? "xmlns" : "xmlns:" + name);
    for (int i = declarations.size() - 1; i >= 0; i--) {
      String[] d = (String[]) declarations.get(i);
      if (d[0].equals(key)) {
        out.set(d[1]);
        return true;
      }
    }
    return false;
  }

  /**
   * Writes the name to out with its prefix replaced by the namespace URI this scope declares for
   * it ("p:x" with xmlns:p="u" gives "u/x"); names this scope does not resolve are written as they
   * are. Returns whether the name was resolved.
   */
  public boolean translate(String qName, PayloadBuilder out)
  {
    int colon = qName.indexOf(':');
    String prefix = colon == -1 ? "" : qName.substring(0, colon);
    PayloadBuilder uri = new PayloadBuilder();
    if (lookup(prefix, uri) && uri.length() > 0) {
      String u = uri.getText();
      out.set((u.endsWith("/") ? u : u + "/") + qName.substring(colon + 1));
      return true;
    }
    out.set(qName);
    return false;
  }

  /**
   * Resolves each name of the list this scope can resolve. With prefixedOnly, unprefixed names are
   * left alone (the default namespace does not apply to them).
   */
  public void translateAll(StringList names, boolean prefixedOnly)
  {
    PayloadBuilder out = new PayloadBuilder();
    for (int i = 0; i < names.size(); i++) {
      String name = names.getItem(i);
      if (prefixedOnly && name.indexOf(':') == -1) {
        continue;
      }
      if (translate(name, out)) {
        names.setItem(i, out.getText());
      }
    }
  }

  public void setMatched(boolean matched)
  {
    this.matched = matched;
  }

  public boolean isMatched()
  {
    return matched;
  }
}
