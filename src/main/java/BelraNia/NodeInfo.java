package BelraNia;

/**
 * One node of a parsed JSON document as listed for a script: name, type name, text and XPath.
 */
public class NodeInfo
{
  private String name;
  private String type;
  private String value;
  private String path;

  public String getName() { return name; }

  public void setName(String name) { this.name = name; }

  public String getType() { return type; }

  public void setType(String type) { this.type = type; }

  public String getValue() { return value; }

  public void setValue(String value) { this.value = value; }

  public String getPath() { return path; }

  public void setPath(String path) { this.path = path; }
}
