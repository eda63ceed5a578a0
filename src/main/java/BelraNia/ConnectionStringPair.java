package BelraNia;

/**
 * One name=value pair of a connection string; the name is lower-cased, the value unquoted.
 */
public class ConnectionStringPair {
  public final String name;
  public final String value;

  public ConnectionStringPair(String name, String value) {
    this.name = name;
    this.value = value;
  }
}
