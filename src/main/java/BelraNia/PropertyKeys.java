package BelraNia;

/**
 * Names of connection properties read in several places.
 */
public final class PropertyKeys {
  /** Queries go to the source as they are written, without local planning. */
  public static final String QUERY_PASSTHROUGH = "QueryPassthrough";

  private PropertyKeys() {
  }
}
