package BelraNia;

/**
 * Whether a user may run a statement on a database: the rights granted to the user on the
 * database and globally (the catalog's grants, -1 = all) must hold the right the statement needs.
 * A statement that needs no right (SET, USE, transactions) is allowed, and so is reading
 * INFORMATION_SCHEMA, which every user may read.
 */
class AccessCheck {
  private final boolean allowed;

  public AccessCheck(Catalog catalog, Database database, Privilege statement, String user) throws Exception {
    int needed = statement.getRequiredRight();
    if (needed == 0) {
      allowed = true;
    } else if (database instanceof SystemDatabase && "INFORMATION_SCHEMA".equalsIgnoreCase(database.getName()) && needed == 8) {
      allowed = true;
    } else {
      PrivilegeSet rights = new PrivilegeSet(user, database == null ? null : database.getName());
      rights.setPrivilegeFlags(catalog.getRights(database == null ? null : database.getName(), user));
      allowed = rights.hasPrivilegeFlag(needed);
    }
  }

  public boolean isAllowed() {
    return allowed;
  }
}
