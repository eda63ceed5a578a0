package BelraNia;

/**
 * A driver cannot give the metadata asked for (for example it has no indexes); the connection then
 * goes on without it.
 */
public class MetadataException extends JsonException {

  public MetadataException(String category, String message) {
    super(category, message);
  }
}
