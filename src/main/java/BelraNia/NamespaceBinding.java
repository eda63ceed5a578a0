package BelraNia;

/**
 * A namespace declaration in scope of an XML node: prefix and URI.
 */
public class NamespaceBinding
{
  private final String uri;
  private final String prefix;

  public NamespaceBinding(String uri, String prefix)
  {
    this.uri = uri == null ? "" : uri;
    this.prefix = prefix == null ? "" : prefix;
  }

  public String getPrefix()
  {
    return prefix;
  }

  public String getUri()
  {
    return uri;
  }
}
