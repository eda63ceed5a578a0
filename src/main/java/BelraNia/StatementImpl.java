package BelraNia;

import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * java.sql.Statement: each SQL text is made into the core's statement by the connection's command
 * (command type 1 = SQL, 4 = stored procedure call) and run with its parameters; a cursor of rows
 * becomes the ResultSet, an update count stays a count. The refusal of the licence check stored on
 * the connection is raised where a statement runs, as JSONConnection.checkStatementLicense rules.
 */
public class StatementImpl extends JdbcWrapper implements Statement {
  /** Command type of SQL text. */
  public static final int COMMAND_SQL = 1;
  /** Command type of a stored procedure call. */
  public static final int COMMAND_CALL = 4;

  protected final ConnectionImpl connection;
  protected final JsonConnection conn;
  protected final int resultSetType;
  protected final int resultSetConcurrency;
  protected final int resultSetHoldability;
  /** The core statement last made; null before the first run of a plain Statement. */
  protected AbstractStatement statement;
  protected ResultSet resultSet;
  protected int updateCount = -1;
  private int maxRows;
  private int maxFieldSize;
  private int queryTimeout;
  private int fetchSize;
  private int fetchDirection = ResultSet.FETCH_FORWARD;
  private boolean closed;
  private boolean closeOnCompletion;
  private boolean poolable;
  private final List<String> batch = new ArrayList<String>();
  private SQLWarning warnings;

  public StatementImpl(ConnectionImpl connection, int resultSetType, int resultSetConcurrency,
      int resultSetHoldability) throws SQLException {
    this.connection = connection;
    this.conn = connection.connection;
    this.resultSetType = resultSetType;
    this.resultSetConcurrency = resultSetConcurrency;
    this.resultSetHoldability = resultSetHoldability;
  }

  /** The parsed core statement (its flags decide whether a stored licence error is raised). */
  public AbstractStatement getStatement() {
    return statement;
  }

  protected void checkOpen() throws SQLException {
    if (closed) {
      throw new JdbcException("The statement is closed.");
    }
    if (connection.isClosed()) {
      throw new JdbcException("The connection is closed.");
    }
  }

  /** Makes the core statement of the text for the command type. */
  protected AbstractStatement createStatement(int commandType, String sql) throws SQLException {
    checkOpen();
    try {
      return conn.createCommand().createStatement(conn, commandType, sql);
    } catch (Exception e) {
      throw JdbcException.from(e);
    }
  }

  /**
   * The licence rule of JSONConnection.checkStatementLicense: a stored licence error is thrown
   * unless the parsed statement's flags have bit 2 clear.
   */
  protected void checkLicense(AbstractStatement s) {
    RuntimeException error = connection.licenseError;
    if (error != null) {
      boolean skip = s != null && (s.getFlags() & 2) == 0;
      if (!skip) {
        throw error;
      }
    }
  }

  /** Runs the core statement; true when it gave rows (then resultSet is set), false for an update count. */
  protected boolean run(AbstractStatement s, QueryParams params) throws SQLException {
    checkOpen();
    closeResult();
    updateCount = -1;
    if (statement != null && statement != s) {
      try {
        statement.close();
      } catch (Exception e) {
        throw JdbcException.from(e);
      }
    }
    statement = s;
    checkLicense(s);
    ResultSetWrapper rows;
    int count;
    try {
      s.setLimit(maxRows);
      rows = s.execute(params == null ? new QueryParams() : params);
      count = rows == null ? 0 : rows.getUpdateCount();
    } catch (Exception e) {
      throw JdbcException.from(e);
    }
    if (count >= 0) {
      updateCount = count;
      if (rows != null) {
        try {
          rows.close();
        } catch (Exception e) {
          throw JdbcException.from(e);
        }
      }
      return false;
    }
    resultSet = wrap(rows);
    if (resultSet instanceof ResultSetImpl) {
      FromClause from = s.getQuery() == null ? null : s.getQuery().getStatement();
      ((ResultSetImpl) resultSet).attach(this, from, maxRows, resultSetType, resultSetConcurrency,
          resultSetHoldability, fetchSize);
    }
    return true;
  }

  /** The ResultSet of the rows a statement gave. */
  protected ResultSet wrap(ResultSetWrapper rows) throws SQLException {
    return connection.getClassFactory().createResultSet(rows, connection);
  }

  protected void closeResult() throws SQLException {
    if (resultSet != null) {
      ResultSet rs = resultSet;
      resultSet = null;
      rs.close();
    }
  }

  /** Called by a result set of this statement when it closes. */
  void resultSetClosed(ResultSet rs) throws SQLException {
    if (rs == resultSet) {
      resultSet = null;
      if (closeOnCompletion) {
        close();
      }
    }
  }

  @Override
  public boolean execute(String sql) throws SQLException {
    return run(createStatement(COMMAND_SQL, sql), new QueryParams());
  }

  @Override
  public ResultSet executeQuery(String sql) throws SQLException {
    if (!execute(sql)) {
      throw new JdbcException("The statement did not return a result set.");
    }
    return resultSet;
  }

  @Override
  public int executeUpdate(String sql) throws SQLException {
    if (execute(sql)) {
      closeResult();
      throw new JdbcException("The statement returned a result set, not an update count.");
    }
    return updateCount;
  }

  @Override
  public long executeLargeUpdate(String sql) throws SQLException {
    return executeUpdate(sql);
  }

  /** Keys made by the source are not reported, so the flag does not change the run. */
  @Override
  public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException {
    return executeUpdate(sql);
  }

  @Override
  public int executeUpdate(String sql, int[] columnIndexes) throws SQLException {
    return executeUpdate(sql);
  }

  @Override
  public int executeUpdate(String sql, String[] columnNames) throws SQLException {
    return executeUpdate(sql);
  }

  @Override
  public boolean execute(String sql, int autoGeneratedKeys) throws SQLException {
    return execute(sql);
  }

  @Override
  public boolean execute(String sql, int[] columnIndexes) throws SQLException {
    return execute(sql);
  }

  @Override
  public boolean execute(String sql, String[] columnNames) throws SQLException {
    return execute(sql);
  }

  @Override
  public ResultSet getGeneratedKeys() throws SQLException {
    throw new SQLFeatureNotSupportedException("Generated keys are not reported by this driver.");
  }

  @Override
  public ResultSet getResultSet() throws SQLException {
    checkOpen();
    return resultSet;
  }

  @Override
  public int getUpdateCount() throws SQLException {
    checkOpen();
    return updateCount;
  }

  /** A statement gives one result: the next one is none. */
  @Override
  public boolean getMoreResults() throws SQLException {
    return getMoreResults(Statement.CLOSE_CURRENT_RESULT);
  }

  @Override
  public boolean getMoreResults(int current) throws SQLException {
    checkOpen();
    if (current == Statement.KEEP_CURRENT_RESULT) {
      resultSet = null;
    } else {
      closeResult();
    }
    updateCount = -1;
    return false;
  }

  @Override
  public void addBatch(String sql) throws SQLException {
    checkOpen();
    batch.add(sql);
  }

  @Override
  public void clearBatch() throws SQLException {
    checkOpen();
    batch.clear();
  }

  /** Runs the texts in order; a failure stops the batch and reports the counts so far. */
  @Override
  public int[] executeBatch() throws SQLException {
    checkOpen();
    List<String> texts = new ArrayList<String>(batch);
    batch.clear();
    int[] counts = new int[texts.size()];
    for (int i = 0; i < texts.size(); i++) {
      try {
        counts[i] = batchCount(run(createStatement(COMMAND_SQL, texts.get(i)), new QueryParams()));
      } catch (SQLException e) {
        throw batchFailure(e, counts, i);
      }
    }
    return counts;
  }

  /** The failure of batch item i, with the counts of the items run before it. */
  static BatchUpdateException batchFailure(SQLException e, int[] counts, int i) {
    return new BatchUpdateException(e.getMessage(), e.getSQLState(), e.getErrorCode(), Arrays.copyOf(counts, i), e);
  }

  /** The count of one batch item: its update count, or SUCCESS_NO_INFO when it gave rows. */
  protected int batchCount(boolean gaveRows) throws SQLException {
    if (gaveRows) {
      closeResult();
      return Statement.SUCCESS_NO_INFO;
    }
    return updateCount;
  }

  @Override
  public void close() throws SQLException {
    if (closed) {
      return;
    }
    try {
      closeResult();
      if (statement != null) {
        statement.close();
      }
    } catch (Exception e) {
      throw JdbcException.from(e);
    } finally {
      closed = true;
      statement = null;
    }
  }

  @Override
  public boolean isClosed() throws SQLException {
    return closed;
  }

  @Override
  public void cancel() throws SQLException {
    checkOpen();
    try {
      conn.cancelActiveRequests();
    } catch (Exception e) {
      throw JdbcException.from(e);
    }
  }

  @Override
  public Connection getConnection() throws SQLException {
    return connection;
  }

  @Override
  public int getMaxFieldSize() throws SQLException {
    return maxFieldSize;
  }

  @Override
  public void setMaxFieldSize(int max) throws SQLException {
    if (max < 0) {
      throw new JdbcException("The maximum field size must not be negative.");
    }
    maxFieldSize = max;
  }

  @Override
  public int getMaxRows() throws SQLException {
    return maxRows;
  }

  /** A positive limit caps the rows of the next runs (0: no limit). */
  @Override
  public void setMaxRows(int max) throws SQLException {
    if (max < 0) {
      throw new JdbcException("The maximum row count must not be negative.");
    }
    maxRows = max;
  }

  @Override
  public void setEscapeProcessing(boolean enable) throws SQLException {
    checkOpen();
  }

  @Override
  public int getQueryTimeout() throws SQLException {
    return queryTimeout;
  }

  @Override
  public void setQueryTimeout(int seconds) throws SQLException {
    if (seconds < 0) {
      throw new JdbcException("The query timeout must not be negative.");
    }
    queryTimeout = seconds;
  }

  @Override
  public SQLWarning getWarnings() throws SQLException {
    return warnings;
  }

  @Override
  public void clearWarnings() throws SQLException {
    warnings = null;
  }

  @Override
  public void setCursorName(String name) throws SQLException {
    throw new SQLFeatureNotSupportedException("Named cursors are not supported.");
  }

  @Override
  public void setFetchDirection(int direction) throws SQLException {
    fetchDirection = direction;
  }

  @Override
  public int getFetchDirection() throws SQLException {
    return fetchDirection;
  }

  @Override
  public void setFetchSize(int rows) throws SQLException {
    if (rows < 0) {
      throw new JdbcException("The fetch size must not be negative.");
    }
    fetchSize = rows;
  }

  @Override
  public int getFetchSize() throws SQLException {
    return fetchSize;
  }

  @Override
  public int getResultSetConcurrency() throws SQLException {
    return resultSetConcurrency;
  }

  @Override
  public int getResultSetType() throws SQLException {
    return resultSetType;
  }

  @Override
  public int getResultSetHoldability() throws SQLException {
    return resultSetHoldability;
  }

  @Override
  public void setPoolable(boolean poolable) throws SQLException {
    this.poolable = poolable;
  }

  @Override
  public boolean isPoolable() throws SQLException {
    return poolable;
  }

  @Override
  public void closeOnCompletion() throws SQLException {
    closeOnCompletion = true;
  }

  @Override
  public boolean isCloseOnCompletion() throws SQLException {
    return closeOnCompletion;
  }
}
