package BelraNia;

/**
 * Implementation of the Privileges class that processes the set of user
 * privileges
 */

final class PrivilegeSet extends Privileges {
  
  /**
   * The object used to test and query individual privileges
   */
  private final PrivilegeStore privilegeStore;

  /**
   * Creates an instance for the specified user
   */
  public PrivilegeSet(String user, String schema) {
    // Null user and schema are stored as empty strings, but the store is keyed by the raw user
    // value.
    super(JsonUtil.valueOrDefault(user, ""),
          JsonUtil.valueOrDefault(schema, ""));
    privilegeStore = new PrivilegeStore(user);
  }

  /**
   * Creates an instance backed by the given privilege store
   */
  private PrivilegeSet(PrivilegeStore privileges) {
    // Only used by clone, where the wrapping DelegatingPrivileges supplies the user.
    super(null, null);
    
    privilegeStore = privileges;
  }

  /**
   * Creates a copy of this set of privileges
   */
  @Override
public Privileges clone() {
    // The store is cloned so that grants on the copy do not reach this set.
    return new DelegatingPrivileges(getUser(),
                   new PrivilegeSet((PrivilegeStore) privilegeStore.clone()));
  }

  /**
   * Sets the specified privileges for this set
   */
  @Override
public void setPrivilegeFlags(int privileges) throws Exception {
    // Flags only ever add privileges here; a bit that is clear never revokes an existing grant.
    if ((CREATE_MASK & privileges) > 0) {
      privilegeStore.set(PrivilegeType.Create_priv, YesNo.YES);
    }
    if ((DROP_MASK & privileges) > 0) {
      privilegeStore.set(PrivilegeType.Drop_priv, YesNo.YES);
    }
    if ((GRANT_MASK & privileges) > 0) {
      privilegeStore.set(PrivilegeType.Grant_priv, YesNo.YES);
    }
    // The low bits 1, 2, 4, 8 and 16 map to insert, update, delete, select and show; create, drop
    // and grant sit at bits 5 to 7.
    if ((1 & privileges) > 0) {
      privilegeStore.set(PrivilegeType.Insert_priv, YesNo.YES);
    }
    if ((2 & privileges) > 0) {
      privilegeStore.set(PrivilegeType.Update_priv, YesNo.YES);
    }
    if ((4 & privileges) > 0) {
      privilegeStore.set(PrivilegeType.Delete_priv, YesNo.YES);
    }
    if ((8 & privileges) > 0) {
      privilegeStore.set(PrivilegeType.Select_priv, YesNo.YES);
    }
    // One flag grants both show database and show view.
    if ((0x10 & privileges) > 0) {
      privilegeStore.set(PrivilegeType.Show_db_priv, YesNo.YES);
      privilegeStore.set(PrivilegeType.Show_view_priv, YesNo.YES);
    }
  }

  /**
   * Grants the privilege of the specified priv_type
   */
  @Override
public void setPrivilege(PrivilegeType priv_type) throws Exception {
    privilegeStore.set(priv_type, YesNo.YES);
  }

  /**
   * Returns <CODE>true</CODE> if the specified privilege flag is active for
   * this set of privileges
   */
  @Override
public boolean hasPrivilegeFlag(int privilege) throws Exception {
    YesNo result = YesNo.NO;
    
    // Only a single flag value matches; a combined value such as 3 falls through to NO.
    if (1 == privilege) {
      result = privilegeStore.get(PrivilegeType.Insert_priv);
    }
    else if (2 == privilege) {
      result = privilegeStore.get(PrivilegeType.Update_priv);
    }
    else if (4 == privilege) {
      result = privilegeStore.get(PrivilegeType.Delete_priv);
    }
    else if (8 == privilege) {
      result = privilegeStore.get(PrivilegeType.Select_priv);
    }
    else if (16 == privilege) {
      // Querying flag 16 checks only Show_db_priv, even though setting it also grants
      // Show_view_priv.
      result = privilegeStore.get(PrivilegeType.Show_db_priv);
    }
    else if (CREATE_MASK == privilege) {
      result = privilegeStore.get(PrivilegeType.Create_priv);
    }
    else if (DROP_MASK == privilege) {
      result = privilegeStore.get(PrivilegeType.Drop_priv);
    }
    else if (GRANT_MASK == privilege) {
      result = privilegeStore.get(PrivilegeType.Grant_priv);
    }
    
    return result == YesNo.YES;
  }

  /**
   * Returns <CODE>true</CODE> if the specified privilege is active for this
   * set of privileges
   */
  @Override
public boolean hasPrivilege(PrivilegeType privilege) throws Exception {
    return privilegeStore.get(privilege) == YesNo.YES;
  }

  /**
   * A flag that indicates the user has the privilege to create objects
   */
  public static final int CREATE_MASK = 1 << 5;

  /**
   * A flag that indicates the user has the privilege to drop objects
   */
  public static final int DROP_MASK = 1 << 6;

  /**
   * A flag that indicates the user has the privilege to grant privileges to
   * other users
   */
  public static final int GRANT_MASK = 1 << 7;
  
}
