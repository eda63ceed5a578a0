package BelraNia;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * java.sql.PreparedStatement: the text is parsed once when the statement is made (so its flags are
 * known to the licence rule) and run with the parameters set, handed to the core in marker order
 * as TypedValue2 (no name, the java.sql.Types code, the value). Batches run the statement once per
 * parameter set.
 */
public class PreparedStatementImpl extends StatementImpl implements PreparedStatement {
  protected final String sql;
  /** The parameters by 1-based marker index. */
  protected final TreeMap<Integer, TypedValue2> parameters = new TreeMap<Integer, TypedValue2>();
  private final List<QueryParams> batches = new ArrayList<QueryParams>();

  public PreparedStatementImpl(String sql, ConnectionImpl connection, int resultSetType, int resultSetConcurrency,
      int resultSetHoldability) throws SQLException {
    this(sql, connection, resultSetType, resultSetConcurrency, resultSetHoldability, COMMAND_SQL);
  }

  protected PreparedStatementImpl(String sql, ConnectionImpl connection, int resultSetType,
      int resultSetConcurrency, int resultSetHoldability, int commandType) throws SQLException {
    super(connection, resultSetType, resultSetConcurrency, resultSetHoldability);
    this.sql = sql;
    this.statement = createStatement(commandType, sql);
    try {
      this.statement.prepare();
    } catch (Exception e) {
      throw JdbcException.from(e);
    }
  }

  /** The parameters to run with, in marker order; a gap in the indexes set is an error. */
  protected QueryParams buildParameters() throws SQLException {
    QueryParams params = new QueryParams();
    int expected = 1;
    for (Map.Entry<Integer, TypedValue2> e : parameters.entrySet()) {
      if (e.getKey() != expected) {
        throw new JdbcException("No value was set for the parameter " + expected + ".");
      }
      params.add(e.getValue());
      expected++;
    }
    return params;
  }

  /** The number of parameter markers the parser found. */
  protected int markerCount() {
    ParsedQuery q = statement == null ? null : statement.getQuery();
    FromClause from = q == null ? null : q.getStatement();
    return from == null || from.getParameters() == null ? 0 : from.getParameters().size();
  }

  protected void bind(int parameterIndex, int sqlType, Object value) throws SQLException {
    checkOpen();
    if (parameterIndex < 1) {
      throw new JdbcException("The parameter index " + parameterIndex + " is out of range.");
    }
    parameters.put(parameterIndex, new TypedValue2(null, sqlType, value));
  }

  @Override
  public boolean execute() throws SQLException {
    return run(statement, buildParameters());
  }

  @Override
  public ResultSet executeQuery() throws SQLException {
    if (!execute()) {
      throw new JdbcException("The statement did not return a result set.");
    }
    return resultSet;
  }

  @Override
  public int executeUpdate() throws SQLException {
    if (execute()) {
      closeResult();
      throw new JdbcException("The statement returned a result set, not an update count.");
    }
    return updateCount;
  }

  @Override
  public long executeLargeUpdate() throws SQLException {
    return executeUpdate();
  }

  private static SQLException textNotAllowed() {
    return new JdbcException("A prepared statement runs its own text; this method takes no SQL text.");
  }

  @Override
  public boolean execute(String sql) throws SQLException {
    throw textNotAllowed();
  }

  @Override
  public ResultSet executeQuery(String sql) throws SQLException {
    throw textNotAllowed();
  }

  @Override
  public int executeUpdate(String sql) throws SQLException {
    throw textNotAllowed();
  }

  @Override
  public void addBatch(String sql) throws SQLException {
    throw textNotAllowed();
  }

  @Override
  public void addBatch() throws SQLException {
    checkOpen();
    QueryParams copy = new QueryParams();
    for (TypedValue2 p : buildParameters()) {
      copy.add((TypedValue2) p.clone());
    }
    batches.add(copy);
  }

  @Override
  public void clearBatch() throws SQLException {
    checkOpen();
    batches.clear();
  }

  /** Runs the statement once per parameter set; a failure stops the batch and reports the counts so far. */
  @Override
  public int[] executeBatch() throws SQLException {
    checkOpen();
    List<QueryParams> sets = new ArrayList<QueryParams>(batches);
    batches.clear();
    int[] counts = new int[sets.size()];
    for (int i = 0; i < sets.size(); i++) {
      try {
        counts[i] = batchCount(run(statement, sets.get(i)));
      } catch (SQLException e) {
        throw batchFailure(e, counts, i);
      }
    }
    return counts;
  }

  @Override
  public void clearParameters() throws SQLException {
    checkOpen();
    parameters.clear();
  }

  /**
   * The columns of the last result; before a run, a query is run for its columns only
   * (ModeUtil.SCHEMA_ONLY, unset parameters as NULL). Other statements give no columns (null).
   */
  @Override
  public ResultSetMetaData getMetaData() throws SQLException {
    checkOpen();
    if (resultSet != null) {
      return resultSet.getMetaData();
    }
    ParsedQuery q = statement.getQuery();
    if (q == null || q.getSelect() == null) {
      return null;
    }
    checkLicense(statement);
    int limit = statement.getLimit();
    ResultSetWrapper rows = null;
    try {
      statement.setLimit(ModeUtil.SCHEMA_ONLY);
      rows = statement.execute(markerParameters());
      return connection.getClassFactory().createResultSetMetaData(connection, rows.getColumns(), q.getStatement());
    } catch (Exception e) {
      throw JdbcException.from(e);
    } finally {
      statement.setLimit(limit);
      if (rows != null) {
        try {
          rows.close();
        } catch (Exception e) {
          // the columns are read; a cursor that fails to close holds no rows
        }
      }
    }
  }

  /** One parameter per marker: the value set, or an unset VARCHAR (NULL). */
  protected List<TypedValue2> markerList() {
    int count = Math.max(markerCount(), parameters.isEmpty() ? 0 : parameters.lastKey());
    List<TypedValue2> list = new ArrayList<TypedValue2>();
    for (int i = 1; i <= count; i++) {
      TypedValue2 p = parameters.get(i);
      list.add(p != null ? p : new TypedValue2(null, Types.VARCHAR, null));
    }
    return list;
  }

  private QueryParams markerParameters() {
    QueryParams params = new QueryParams();
    params.addAll(markerList());
    return params;
  }

  /**
   * One entry per marker (the value set, or an unset VARCHAR), described against the columns of
   * the statement's table where the parameter is named after one.
   */
  @Override
  public ParameterMetaData getParameterMetaData() throws SQLException {
    checkOpen();
    List<TypedValue2> list = markerList();
    ContinuationToken columns = new ContinuationToken();
    FromClause from = statement.getQuery() == null ? null : statement.getQuery().getStatement();
    String table = from == null ? "" : from.getTableName();
    if (!table.isEmpty()) {
      try {
        columns = conn.getColumnList(null, null, table);
      } catch (Exception e) {
        throw JdbcException.from(e);
      }
    }
    return connection.getClassFactory().createPreparedParameterMetaData(list, columns);
  }

  // ---- values

  static String readAll(Reader reader, long length) throws SQLException {
    if (reader == null) {
      return null;
    }
    StringBuilder sb = new StringBuilder();
    char[] buf = new char[8192];
    try {
      int n;
      while ((length < 0 || sb.length() < length)
          && (n = reader.read(buf, 0, length < 0 ? buf.length : (int) Math.min(buf.length, length - sb.length()))) > 0) {
        sb.append(buf, 0, n);
      }
    } catch (IOException e) {
      throw new JdbcException("The stream could not be read: " + e.getMessage(), e);
    }
    return sb.toString();
  }

  static byte[] readAll(InputStream in, long length) throws SQLException {
    if (in == null) {
      return null;
    }
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buf = new byte[8192];
    try {
      int n;
      while ((length < 0 || out.size() < length)
          && (n = in.read(buf, 0, length < 0 ? buf.length : (int) Math.min(buf.length, length - out.size()))) > 0) {
        out.write(buf, 0, n);
      }
    } catch (IOException e) {
      throw new JdbcException("The stream could not be read: " + e.getMessage(), e);
    }
    return out.toByteArray();
  }

  /** The java.sql.Types code of a Java value. */
  static int typeOf(Object x) {
    if (x == null) {
      return Types.NULL;
    }
    if (x instanceof String || x instanceof Character) {
      return Types.VARCHAR;
    }
    if (x instanceof Integer) {
      return Types.INTEGER;
    }
    if (x instanceof Long || x instanceof java.math.BigInteger) {
      return Types.BIGINT;
    }
    if (x instanceof Short) {
      return Types.SMALLINT;
    }
    if (x instanceof Byte) {
      return Types.TINYINT;
    }
    if (x instanceof Double) {
      return Types.DOUBLE;
    }
    if (x instanceof Float) {
      return Types.REAL;
    }
    if (x instanceof BigDecimal) {
      return Types.DECIMAL;
    }
    if (x instanceof Boolean) {
      return Types.BOOLEAN;
    }
    if (x instanceof byte[]) {
      return Types.VARBINARY;
    }
    if (x instanceof Date || x instanceof LocalDate) {
      return Types.DATE;
    }
    if (x instanceof Time || x instanceof LocalTime) {
      return Types.TIME;
    }
    if (x instanceof java.util.Date || x instanceof LocalDateTime) {
      return Types.TIMESTAMP;
    }
    return Types.JAVA_OBJECT;
  }

  /** The value as JDBC types hold it: java.time values become their java.sql forms, LOBs their content. */
  static Object normalize(Object x) throws SQLException {
    if (x instanceof LocalDate) {
      return Date.valueOf((LocalDate) x);
    }
    if (x instanceof LocalTime) {
      return Time.valueOf((LocalTime) x);
    }
    if (x instanceof LocalDateTime) {
      return Timestamp.valueOf((LocalDateTime) x);
    }
    if (x instanceof Character) {
      return x.toString();
    }
    if (x instanceof Blob) {
      Blob b = (Blob) x;
      return b.getBytes(1, (int) b.length());
    }
    if (x instanceof Clob) {
      Clob c = (Clob) x;
      return c.getSubString(1, (int) c.length());
    }
    return x;
  }

  /** The wall-clock time of the instant in the calendar's time zone. */
  static Timestamp fromZone(java.util.Date t, Calendar cal) {
    if (t == null) {
      return null;
    }
    if (cal == null) {
      return new Timestamp(t.getTime());
    }
    return Timestamp.valueOf(LocalDateTime.ofInstant(t.toInstant(), cal.getTimeZone().toZoneId()));
  }

  @Override
  public void setNull(int parameterIndex, int sqlType) throws SQLException {
    bind(parameterIndex, sqlType, null);
  }

  @Override
  public void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException {
    bind(parameterIndex, sqlType, null);
  }

  @Override
  public void setBoolean(int parameterIndex, boolean x) throws SQLException {
    bind(parameterIndex, Types.BOOLEAN, x);
  }

  @Override
  public void setByte(int parameterIndex, byte x) throws SQLException {
    bind(parameterIndex, Types.TINYINT, x);
  }

  @Override
  public void setShort(int parameterIndex, short x) throws SQLException {
    bind(parameterIndex, Types.SMALLINT, x);
  }

  @Override
  public void setInt(int parameterIndex, int x) throws SQLException {
    bind(parameterIndex, Types.INTEGER, x);
  }

  @Override
  public void setLong(int parameterIndex, long x) throws SQLException {
    bind(parameterIndex, Types.BIGINT, x);
  }

  @Override
  public void setFloat(int parameterIndex, float x) throws SQLException {
    bind(parameterIndex, Types.REAL, x);
  }

  @Override
  public void setDouble(int parameterIndex, double x) throws SQLException {
    bind(parameterIndex, Types.DOUBLE, x);
  }

  @Override
  public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException {
    bind(parameterIndex, Types.DECIMAL, x);
  }

  @Override
  public void setString(int parameterIndex, String x) throws SQLException {
    bind(parameterIndex, Types.VARCHAR, x);
  }

  @Override
  public void setNString(int parameterIndex, String x) throws SQLException {
    bind(parameterIndex, Types.NVARCHAR, x);
  }

  @Override
  public void setBytes(int parameterIndex, byte[] x) throws SQLException {
    bind(parameterIndex, Types.VARBINARY, x);
  }

  @Override
  public void setDate(int parameterIndex, Date x) throws SQLException {
    bind(parameterIndex, Types.DATE, x);
  }

  @Override
  public void setTime(int parameterIndex, Time x) throws SQLException {
    bind(parameterIndex, Types.TIME, x);
  }

  @Override
  public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException {
    bind(parameterIndex, Types.TIMESTAMP, x);
  }

  @Override
  public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException {
    Timestamp t = fromZone(x, cal);
    bind(parameterIndex, Types.DATE, t == null ? null : Date.valueOf(t.toLocalDateTime().toLocalDate()));
  }

  @Override
  public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException {
    Timestamp t = fromZone(x, cal);
    bind(parameterIndex, Types.TIME, t == null ? null : Time.valueOf(t.toLocalDateTime().toLocalTime()));
  }

  @Override
  public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException {
    bind(parameterIndex, Types.TIMESTAMP, fromZone(x, cal));
  }

  @Override
  public void setObject(int parameterIndex, Object x) throws SQLException {
    Object v = normalize(x);
    bind(parameterIndex, typeOf(v), v);
  }

  @Override
  public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException {
    bind(parameterIndex, targetSqlType, normalize(x));
  }

  @Override
  public void setObject(int parameterIndex, Object x, int targetSqlType, int scaleOrLength) throws SQLException {
    Object v = normalize(x);
    if (v instanceof BigDecimal && (targetSqlType == Types.DECIMAL || targetSqlType == Types.NUMERIC)) {
      v = ((BigDecimal) v).setScale(scaleOrLength, java.math.RoundingMode.HALF_UP);
    }
    bind(parameterIndex, targetSqlType, v);
  }

  @Override
  public void setURL(int parameterIndex, URL x) throws SQLException {
    bind(parameterIndex, Types.VARCHAR, x == null ? null : x.toString());
  }

  @Override
  public void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException {
    setAsciiStream(parameterIndex, x, (long) length);
  }

  @Override
  public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException {
    byte[] b = readAll(x, length);
    bind(parameterIndex, Types.LONGVARCHAR, b == null ? null : new String(b, StandardCharsets.US_ASCII));
  }

  @Override
  public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException {
    setAsciiStream(parameterIndex, x, -1L);
  }

  @Override
  @Deprecated
  public void setUnicodeStream(int parameterIndex, InputStream x, int length) throws SQLException {
    byte[] b = readAll(x, length);
    bind(parameterIndex, Types.LONGVARCHAR, b == null ? null : new String(b, StandardCharsets.UTF_8));
  }

  @Override
  public void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException {
    setBinaryStream(parameterIndex, x, (long) length);
  }

  @Override
  public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException {
    bind(parameterIndex, Types.LONGVARBINARY, readAll(x, length));
  }

  @Override
  public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException {
    setBinaryStream(parameterIndex, x, -1L);
  }

  @Override
  public void setCharacterStream(int parameterIndex, Reader reader, int length) throws SQLException {
    setCharacterStream(parameterIndex, reader, (long) length);
  }

  @Override
  public void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException {
    bind(parameterIndex, Types.LONGVARCHAR, readAll(reader, length));
  }

  @Override
  public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException {
    setCharacterStream(parameterIndex, reader, -1L);
  }

  @Override
  public void setNCharacterStream(int parameterIndex, Reader value, long length) throws SQLException {
    bind(parameterIndex, Types.LONGNVARCHAR, readAll(value, length));
  }

  @Override
  public void setNCharacterStream(int parameterIndex, Reader value) throws SQLException {
    setNCharacterStream(parameterIndex, value, -1L);
  }

  @Override
  public void setBlob(int parameterIndex, Blob x) throws SQLException {
    bind(parameterIndex, Types.VARBINARY, normalize(x));
  }

  @Override
  public void setBlob(int parameterIndex, InputStream inputStream, long length) throws SQLException {
    setBinaryStream(parameterIndex, inputStream, length);
  }

  @Override
  public void setBlob(int parameterIndex, InputStream inputStream) throws SQLException {
    setBinaryStream(parameterIndex, inputStream, -1L);
  }

  @Override
  public void setClob(int parameterIndex, Clob x) throws SQLException {
    bind(parameterIndex, Types.LONGVARCHAR, normalize(x));
  }

  @Override
  public void setClob(int parameterIndex, Reader reader, long length) throws SQLException {
    setCharacterStream(parameterIndex, reader, length);
  }

  @Override
  public void setClob(int parameterIndex, Reader reader) throws SQLException {
    setCharacterStream(parameterIndex, reader, -1L);
  }

  @Override
  public void setNClob(int parameterIndex, NClob value) throws SQLException {
    bind(parameterIndex, Types.LONGNVARCHAR, normalize(value));
  }

  @Override
  public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException {
    setNCharacterStream(parameterIndex, reader, length);
  }

  @Override
  public void setNClob(int parameterIndex, Reader reader) throws SQLException {
    setNCharacterStream(parameterIndex, reader, -1L);
  }

  @Override
  public void setArray(int parameterIndex, Array x) throws SQLException {
    throw new SQLFeatureNotSupportedException("ARRAY parameters are not supported.");
  }

  @Override
  public void setRef(int parameterIndex, Ref x) throws SQLException {
    throw new SQLFeatureNotSupportedException("REF parameters are not supported.");
  }

  @Override
  public void setRowId(int parameterIndex, RowId x) throws SQLException {
    throw new SQLFeatureNotSupportedException("ROWID parameters are not supported.");
  }

  @Override
  public void setSQLXML(int parameterIndex, SQLXML xmlObject) throws SQLException {
    throw new SQLFeatureNotSupportedException("SQLXML parameters are not supported.");
  }
}
