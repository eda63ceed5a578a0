package BelraNia;

import java.util.Hashtable;

/**
 * A table or view record of a metadata listing: catalog, schema, name, type (TABLE or VIEW), the
 * script properties, description, hidden flag and the other attributes by name.
 */
public class ProcedureInfo extends MetadataItem {
  private final String properties;

  public ProcedureInfo(String catalog, String schema, String name, String type, String properties,
      String description, boolean hidden, Hashtable attributes) {
    super(catalog, schema, name, type, description, hidden, attributes);
    this.properties = properties;
  }

  /** A copy of the record with the values given; the properties are kept. */
  public static ProcedureInfo copyWith(ProcedureInfo source, String catalog, String schema, String name,
      String type, String description, Hashtable attributes, boolean hidden) {
    return new ProcedureInfo(catalog, schema, name, type, source.properties, description, hidden, attributes);
  }

  public String getTableName() {
    return getName();
  }

  public String getTableType() {
    return getType();
  }

  public String getProperties() {
    return this.properties;
  }
}
