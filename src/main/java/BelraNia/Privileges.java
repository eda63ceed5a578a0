package BelraNia;

/**
 * The privileges of a user on a schema. Privileges are given either as flag bits or one by one.
 */
abstract class Privileges implements Cloneable {
  private final String user;
  private final String schema;

  protected Privileges(String user, String schema) {
    this.user = user;
    this.schema = schema;
  }

  public String getUser() {
    return user;
  }

  public String getSchema() {
    return schema;
  }

  @Override
  public abstract Privileges clone();

  public abstract void setPrivilegeFlags(int privileges) throws Exception;

  public abstract void setPrivilege(PrivilegeType privilege) throws Exception;

  public abstract boolean hasPrivilegeFlag(int privilege) throws Exception;

  public abstract boolean hasPrivilege(PrivilegeType privilege) throws Exception;
}
