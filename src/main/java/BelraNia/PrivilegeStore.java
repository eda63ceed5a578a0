package BelraNia;

import java.util.EnumMap;

/**
 * The privilege columns of one user: each privilege is YES or NO, and NO until it is set.
 */
class PrivilegeStore implements Cloneable {
  private final String user;
  private EnumMap<PrivilegeType, YesNo> values = new EnumMap<PrivilegeType, YesNo>(PrivilegeType.class);

  public PrivilegeStore(String user) {
    this.user = user;
  }

  public void set(PrivilegeType privilege, YesNo value) {
    values.put(privilege, value);
  }

  public YesNo get(PrivilegeType privilege) {
    YesNo value = values.get(privilege);
    return value == null ? YesNo.NO : value;
  }

  @Override
  public Object clone() {
    PrivilegeStore copy = new PrivilegeStore(user);
    copy.values = new EnumMap<PrivilegeType, YesNo>(values);
    return copy;
  }
}
