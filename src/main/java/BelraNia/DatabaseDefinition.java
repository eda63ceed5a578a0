package BelraNia;

/**
 * A database a user created: its connection settings (a connection string) and its owner.
 */
class DatabaseDefinition extends Database {
  private final String settings;
  private final String owner;

  public DatabaseDefinition(String name, String settings, String owner) {
    super(name);
    this.settings = settings;
    this.owner = owner;
  }

  public String getSettings() {
    return settings;
  }

  public String getOwner() {
    return owner;
  }
}
