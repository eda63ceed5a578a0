package BelraNia;

import java.util.Hashtable;

/**
 * A table or view record of a metadata listing: catalog, schema, name, type (TABLE or VIEW), the
 * script properties, description, hidden flag and the other attributes by name.
 */
public class ProcedureInfo {
  private final String catalog;
  private final String schema;
  private final String name;
  private final String type;
  private final String properties;
  private final String description;
  private final boolean hidden;
  private final Hashtable attributes;

  public ProcedureInfo(String catalog, String schema, String name, String type, String properties,
      String description, boolean hidden, Hashtable attributes) {
    this.catalog = catalog;
    this.schema = schema;
    this.name = name;
    this.type = type;
    this.properties = properties;
    this.description = description;
    this.hidden = hidden;
    this.attributes = attributes == null ? new Hashtable() : attributes;
  }

  /** A copy of the record with the values given; the properties are kept. */
  public static ProcedureInfo copyWith(ProcedureInfo source, String catalog, String schema, String name,
      String type, String description, Hashtable attributes, boolean hidden) {
    return new ProcedureInfo(catalog, schema, name, type, source.properties, description, hidden, attributes);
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

  public String getTableName() {
    return this.name;
  }

  public String getType() {
    return this.type;
  }

  public String getTableType() {
    return this.type;
  }

  public String getProperties() {
    return this.properties;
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
