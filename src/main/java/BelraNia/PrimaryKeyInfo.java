package BelraNia;

import java.util.Hashtable;

/**
 * A stored procedure record of a metadata listing: catalog, schema, name, type, hidden flag,
 * description and the other attributes by name.
 */
public class PrimaryKeyInfo extends MetadataItem {

  public PrimaryKeyInfo(String catalog, String schema, String name, String type, boolean hidden,
      String description, Hashtable attributes) {
    super(catalog, schema, name, type, description, hidden, attributes);
  }

  /** A copy of the record with the values given; the type is kept. */
  public static PrimaryKeyInfo copyWith(PrimaryKeyInfo source, String catalog, String schema, String name,
      String description, boolean hidden, Hashtable attributes) {
    return new PrimaryKeyInfo(catalog, schema, name, source.getType(), hidden, description, attributes);
  }

  public String getProcedureName() {
    return getName();
  }
}
