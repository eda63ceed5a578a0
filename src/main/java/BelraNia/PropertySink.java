package BelraNia;

/**
 * Receives connection properties by display name; a value is a String or an InputStream.
 */
public interface PropertySink {
  void setProperty(String name, Object value);
}
