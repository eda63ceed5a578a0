package BelraNia;

import java.util.Hashtable;

/**
 * A stored procedure record of a metadata listing: catalog, schema, name, type, hidden flag,
 * description and the other attributes by name.
 */
public class PrimaryKeyInfo {
  private final String catalog;
  private final String schema;
  private final String name;
  private final String type;
  private final boolean hidden;
  private final String description;
  private final Hashtable attributes;

  public PrimaryKeyInfo(String catalog, String schema, String name, String type, boolean hidden,
      String description, Hashtable attributes) {
    this.catalog = catalog;
    this.schema = schema;
    this.name = name;
    this.type = type;
    this.hidden = hidden;
    this.description = description;
    this.attributes = attributes == null ? new Hashtable() : attributes;
  }

  /** A copy of the record with the values given; the type is kept. */
  public static PrimaryKeyInfo copyWith(PrimaryKeyInfo source, String catalog, String schema, String name,
      String description, boolean hidden, Hashtable attributes) {
    return new PrimaryKeyInfo(catalog, schema, name, source.type, hidden, description, attributes);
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

  public String getProcedureName() {
    return this.name;
  }

  public String getType() {
    return this.type;
  }

  public boolean isHidden() {
    return this.hidden;
  }

  public String getDescription() {
    return this.description;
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
