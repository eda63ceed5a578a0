package BelraNia;

/**
 * The privileges users hold on one schema: grants by flag mask or by privilege, and the objects
 * of the schema.
 */
abstract class SchemaPrivileges {
  private final String schemaName;

  protected SchemaPrivileges(String schemaName) {
    this.schemaName = schemaName;
  }

  public abstract void grant(String userName, int mask) throws Exception;

  public abstract void grant(String userName, PrivilegeType privilege) throws Exception;

  public abstract boolean hasLevel(String userName, int mask) throws Exception;

  public abstract boolean hasPrivilege(String userName, PrivilegeType privilege) throws Exception;

  public abstract String[] listObjects();
}
