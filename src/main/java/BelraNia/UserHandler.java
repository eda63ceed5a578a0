package BelraNia;

import java.util.List;

/**
 * mysql.user as the session sees it: one row for the logged-in user and the host it connected
 * from; no row without a user.
 */
class UserHandler extends AbstractRequestHandler {
  private final SessionInfo session;

  public UserHandler(TableReference table, SessionInfo session, TableInfo[] columns) {
    super(table, null, columns);
    this.session = session;
  }

  @Override
  protected void addRows(List<ConnectionProperties> rows) throws Exception {
    if (session == null || session.user == null) {
      return;
    }
    ConnectionProperties row = RowFactory.newRow();
    row.setValue("Host", session.user.getHost());
    row.setValue("User", session.user.getName());
    rows.add(row);
  }
}
