package BelraNia;

/**
 * A JDBC driver the provider loads by class name, such as the one behind the SQLite cache
 * database.
 */
public class DriverEntry {
  private final String name;
  private final String driverClassName;

  public DriverEntry(String name, String driverClassName) {
    this.name = name;
    this.driverClassName = driverClassName;
  }

  public String getName() {
    return this.name;
  }

  public String getDriverClassName() {
    return this.driverClassName;
  }
}
