package BelraNia;

/**
 * Privileges of the given user that hand every question and grant on to another set.
 */
final class DelegatingPrivileges extends Privileges {
  private final Privileges target;

  public DelegatingPrivileges(String user, Privileges target) {
    super(user, target.getSchema());
    this.target = target;
  }

  @Override
  public Privileges clone() {
    return new DelegatingPrivileges(getUser(), target.clone());
  }

  @Override
  public void setPrivilegeFlags(int privileges) throws Exception {
    target.setPrivilegeFlags(privileges);
  }

  @Override
  public void setPrivilege(PrivilegeType privilege) throws Exception {
    target.setPrivilege(privilege);
  }

  @Override
  public boolean hasPrivilegeFlag(int privilege) throws Exception {
    return target.hasPrivilegeFlag(privilege);
  }

  @Override
  public boolean hasPrivilege(PrivilegeType privilege) throws Exception {
    return target.hasPrivilege(privilege);
  }
}
