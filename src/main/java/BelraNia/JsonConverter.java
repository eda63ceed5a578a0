package BelraNia;

/**
 * Changes each row read from a JSON response before it is pushed (renames, derived values ...).
 */
public interface JsonConverter {
  void convert(ConfigEntry row) throws JsonException;
}
