package BelraNia;

/**
 * An object key of an S3 object list, such as one part of a compose request.
 */
public class ObjectKeyEntry implements ClientHeaderFactory {

  private String key = "";

  public ObjectKeyEntry() {
  }

  public ObjectKeyEntry(String key) {
    this.key = key == null ? "" : key;
  }

  public String getKey() {
    return this.key;
  }
}
