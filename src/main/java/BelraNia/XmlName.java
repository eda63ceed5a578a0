package BelraNia;

/**
 * The name of an XML node: prefix, namespace URI, qualified name as written (typeName) and local
 * name.
 */
public class XmlName
{
  String prefix;
  String uri;
  String typeName;
  String localName;

  public XmlName()
  {
    this("", "", "", "");
  }

  public XmlName(String prefix, String uri, String typeName, String localName)
  {
    this.prefix = prefix == null ? "" : prefix;
    this.uri = uri == null ? "" : uri;
    this.typeName = typeName == null ? "" : typeName;
    this.localName = localName == null ? "" : localName;
  }

  public XmlName(XmlName other)
  {
    this(other == null ? "" : other.prefix, other == null ? "" : other.uri,
        other == null ? "" : other.typeName, other == null ? "" : other.localName);
  }

  public XmlName(String localName, String prefix, String uri)
  {
    this(prefix, uri, (prefix == null || prefix.length() == 0) ? localName : prefix + ":" + localName, localName);
  }

  /** Sets the qualified name, e.g. "p:x" gives prefix p and local name x. */
  public void setValue(String value)
  {
    if (value == null) {
      value = "";
    }
    this.typeName = value;
    int colon = value.indexOf(':');
    if (colon > 0) {
      this.prefix = value.substring(0, colon);
      this.localName = value.substring(colon + 1);
    } else {
      this.prefix = "";
      this.localName = value;
    }
  }

  /**
   * Matches a local name, the qualified name as written, or a namespace-resolved step
   * "uri/local" (the URI with a trailing slash, then the local name or '*').
   */
  public boolean matches(String value)
  {
    if (value.equals(localName) || value.equals(typeName)) {
      return true;
    }
    int slash = value.lastIndexOf('/');
    if (slash == -1 || uri.length() == 0) {
      return false;
    }
    String u = value.substring(0, slash + 1);
    String l = value.substring(slash + 1);
    String own = uri.endsWith("/") ? uri : uri + "/";
    return u.equals(own) && (l.equals(localName) || l.equals("*"));
  }
}
