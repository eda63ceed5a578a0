package BelraNia;

/**
 * Changes each row read from an XML response before it is pushed (renames, derived values ...).
 */
public interface XmlConverter {
  void convert(ConfigEntry row) throws JsonException;
}
