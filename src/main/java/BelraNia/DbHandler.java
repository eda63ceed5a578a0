package BelraNia;

import java.util.List;

/**
 * mysql.db as the session sees it: one row for the logged-in user's host, the database the
 * session works in and the user; no row without a user or a database.
 */
class DbHandler extends AbstractRequestHandler {
  private final SessionInfo session;

  public DbHandler(TableReference table, SessionInfo session, TableInfo[] columns) {
    super(table, null, columns);
    this.session = session;
  }

  @Override
  protected void addRows(List<ConnectionProperties> rows) throws Exception {
    if (session == null || session.user == null || session.currentDatabase == null) {
      return;
    }
    ConnectionProperties row = RowFactory.newRow();
    row.setValue("Host", session.user.getHost());
    row.setValue("Db", session.currentDatabase.getName());
    row.setValue("User", session.user.getName());
    rows.add(row);
  }
}
