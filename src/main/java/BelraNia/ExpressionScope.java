package BelraNia;

/**
 * What a query's expressions can call by name (MetadataSource.lookup): the functions of the
 * connection.
 */
public interface ExpressionScope {
  /**
   * The function called by name, matched without regard to case; an unknown name is refused
   * with a JsonException.
   */
  EventHandler find(String name) throws JsonException;
}
