package BelraNia;

/**
 * The result of a SELECT without a table (SELECT 1, functions) read over the one dummy row of
 * source: the engine computes the select list; the source is closed with the result.
 */
class DualResultSet implements ResultSetWrapper {
  private final ResultSetWrapper source;
  private final FromClause statement;
  private final JsonConnection connection;
  private ResultSetWrapper result;

  public DualResultSet(ResultSetWrapper source, FromClause statement, JsonConnection connection) {
    this.source = source;
    this.statement = statement;
    this.connection = connection;
  }

  private ResultSetWrapper result() throws Exception {
    if (result == null) {
      RowQuery query = new RowQuery(ParsedQuery.parse(statement.toSql()), 1);
      result = ExecModel.execute(connection.getDriver(), connection, query, new QueryParams(), 0);
    }
    return result;
  }

  @Override
  public boolean next() throws Exception {
    return result().next();
  }

  @Override
  public boolean previous() throws Exception {
    return result().previous();
  }

  @Override
  public boolean isBeforeCurrent(int row) throws Exception {
    return result().isBeforeCurrent(row);
  }

  @Override
  public void reset() throws Exception {
    result().reset();
  }

  @Override
  public TableInfo[] getColumns() throws Exception {
    return result().getColumns();
  }

  @Override
  public Object getValue(int columnOrdinal) throws Exception {
    return result().getValue(columnOrdinal);
  }

  @Override
  public Object getConvertedValue(int columnOrdinal, int columnType) throws Exception {
    return result().getConvertedValue(columnOrdinal, columnType);
  }

  @Override
  public int getColumnCount() {
    try {
      return result().getColumnCount();
    } catch (Exception ex) {
      return 0;
    }
  }

  @Override
  public int getRowCount() {
    try {
      return result().getRowCount();
    } catch (Exception ex) {
      return 0;
    }
  }

  @Override
  public void setConnection(ConnectionService connection) {
    source.setConnection(connection);
  }

  @Override
  public void close() throws Exception {
    try {
      if (result != null) {
        result.close();
      }
    } finally {
      source.close();
    }
  }
}
