package BelraNia;

/**
 * A database the server itself keeps (INFORMATION_SCHEMA, mysql); it cannot be dropped.
 */
class SystemDatabase extends Database {
  public SystemDatabase() {
    this("INFORMATION_SCHEMA");
  }

  public SystemDatabase(String name) {
    super(name);
  }
}
