package BelraNia;

import java.util.Hashtable;

/**
 * A record of a metadata listing (a table or view, a stored procedure): catalog, schema, name,
 * type, description, hidden flag and the other attributes by name.
 */
public class MetadataItem {
  private final String catalog;
  private final String schema;
  private final String name;
  private final String type;
  private final String description;
  private final boolean hidden;
  private final Hashtable attributes;

  protected MetadataItem(String catalog, String schema, String name, String type, String description,
      boolean hidden, Hashtable attributes) {
    this.catalog = catalog;
    this.schema = schema;
    this.name = name;
    this.type = type;
    this.description = description;
    this.hidden = hidden;
    this.attributes = attributes == null ? new Hashtable() : attributes;
  }

  public String getCatalog() {
    return this.catalog;
  }

  public String getSchema() {
    return this.schema;
  }

  public String getName() {
    return this.name;
  }

  public String getType() {
    return this.type;
  }

  public String getDescription() {
    return this.description;
  }

  public boolean isHidden() {
    return this.hidden;
  }

  public Hashtable getAttributes() {
    return this.attributes;
  }

  /** The attribute of the name, or null. */
  public String getAttribute(String name) {
    Object value = name == null ? null : this.attributes.get(name);
    return value == null ? null : value.toString();
  }
}
