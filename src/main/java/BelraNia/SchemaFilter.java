package BelraNia;

/**
 * Decides which schemas of the source a connection shows: a schema is listed when accept gives
 * true for its catalog and name.
 */
public interface SchemaFilter {

  boolean accept(String catalog, String schema);
}
