package BelraNia;

/**
 * Finds the database a statement works in: the catalog its table is qualified with (or SHOW ...
 * FROM db, USE db), else the session's current database. A statement without a table (SET, a
 * FROM-less SELECT, transactions) outside any database works in INFORMATION_SCHEMA.
 */
class StatementAnalyzer {
  private final ClientSession session;

  public StatementAnalyzer(ClientSession session) {
    this.session = session;
  }

  public Privilege analyze(Privilege info) {
    String name = info.getTargetDatabase();
    if (JsonUtil.isNullOrEmpty(name) && session.getState().currentDatabase != null) {
      name = session.getState().currentDatabase.getName();
    }
    if (JsonUtil.isNullOrEmpty(name)) {
      name = info.hasTable() ? "" : "INFORMATION_SCHEMA";
    }
    info.setDatabaseName(name);
    return info;
  }
}
