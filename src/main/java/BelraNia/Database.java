package BelraNia;

/**
 * A database of the remoting server's catalog.
 */
abstract class Database {
  private final String name;

  protected Database(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }
}
