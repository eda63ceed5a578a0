package BelraNia;

import java.util.Hashtable;

/**
 * A column added to a select list whose first item reads no table (a constant or an expression),
 * so that the source still returns the rows of the table: the first column of the table, qualified
 * by it, as the provider finds it in the metadata it was bound to.
 */
public class GenericColumn extends ColumnRef {
  public GenericColumn(MetadataSource connection, ColumnProvider provider, String catalog, String schema, String table,
      Hashtable<String, ContinuationToken> metadata) throws JsonException {
    super(new TableReference(catalog, schema, table), columnOf(provider, table));
  }

  private static String columnOf(ColumnProvider provider, String table) throws JsonException {
    String name = provider.firstColumn(table);
    return name == null ? "*" : name;
  }
}
