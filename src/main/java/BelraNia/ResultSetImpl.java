package BelraNia;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZonedDateTime;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * java.sql.ResultSet over a row cursor (ResultSetWrapper). Columns are found by index (1-based) or
 * by label without regard to case; values are read as the cursor converts them to the SQL type of
 * the getter, then turned into the Java type the getter returns. The rows are read only.
 */
public class ResultSetImpl extends JdbcWrapper implements ResultSet {
  protected final ResultSetWrapper results;
  protected final ConnectionImpl connection;
  protected final TableInfo[] columns;
  private final Map<String, Integer> columnIndexes = new HashMap<String, Integer>();
  private StatementImpl statement;
  private FromClause from;
  private int maxRows;
  private int type = ResultSet.TYPE_FORWARD_ONLY;
  private int concurrency = ResultSet.CONCUR_READ_ONLY;
  private int holdability = ResultSet.HOLD_CURSORS_OVER_COMMIT;
  private int fetchSize;
  private int fetchDirection = ResultSet.FETCH_FORWARD;
  /** The current row, 1-based; 0 before the first row. */
  private int row;
  private boolean afterLast;
  private boolean wasNull;
  private boolean closed;
  private SQLWarning warnings;

  public ResultSetImpl(ResultSetWrapper results, ConnectionImpl connection) throws SQLException {
    this.results = results;
    this.connection = connection;
    try {
      TableInfo[] cols = results.getColumns();
      this.columns = cols == null ? new TableInfo[0] : cols;
    } catch (Exception e) {
      throw JdbcException.from(e);
    }
    for (int i = 0; i < columns.length; i++) {
      String name = columns[i].getColumnName();
      if (name != null && !columnIndexes.containsKey(name.toLowerCase())) {
        columnIndexes.put(name.toLowerCase(), i + 1);
      }
    }
  }

  /** Ties the result set to the statement that produced it, the parsed query and the statement's options. */
  void attach(StatementImpl statement, FromClause from, int maxRows, int type, int concurrency, int holdability,
      int fetchSize) {
    this.statement = statement;
    this.from = from;
    this.maxRows = maxRows;
    this.type = type;
    this.concurrency = concurrency;
    this.holdability = holdability;
    this.fetchSize = fetchSize;
  }

  public ResultSetWrapper getResults() {
    return results;
  }

  private void checkOpen() throws SQLException {
    if (closed) {
      throw new JdbcException("The result set is closed.");
    }
  }

  protected boolean onRow() {
    return row > 0 && !afterLast;
  }

  /** The value of the column in the current row as the cursor gives it. */
  protected Object value(int columnIndex) throws SQLException {
    checkColumn(columnIndex);
    Object v;
    try {
      v = results.getValue(columnIndex - 1);
    } catch (Exception e) {
      throw JdbcException.from(e);
    }
    wasNull = v == null;
    return v;
  }

  /**
   * The value of the column converted by the cursor to the SQL type; a cursor that cannot convert
   * it gives the value as it is, which the getter then converts itself.
   */
  protected Object value(int columnIndex, int sqlType) throws SQLException {
    checkColumn(columnIndex);
    Object v;
    try {
      v = results.getConvertedValue(columnIndex - 1, sqlType);
    } catch (Exception e) {
      try {
        v = results.getValue(columnIndex - 1);
      } catch (Exception e2) {
        throw JdbcException.from(e);
      }
    }
    wasNull = v == null;
    return v;
  }

  private void checkColumn(int columnIndex) throws SQLException {
    checkOpen();
    if (columnIndex < 1 || columnIndex > columns.length) {
      throw new JdbcException("The column index " + columnIndex + " is out of range (1 to " + columns.length + ").");
    }
    if (!onRow()) {
      throw new JdbcException("The result set is not on a row.");
    }
  }

  @Override
  public boolean next() throws SQLException {
    checkOpen();
    if (afterLast) {
      return false;
    }
    try {
      boolean more = results.next();
      if (!more || (maxRows > 0 && row >= maxRows)) {
        afterLast = true;
        row++;
        return false;
      }
    } catch (Exception e) {
      throw JdbcException.from(e);
    }
    row++;
    return true;
  }

  @Override
  public boolean previous() throws SQLException {
    checkOpen();
    if (row == 0) {
      return false;
    }
    try {
      boolean ok = results.previous();
      afterLast = false;
      row--;
      return ok && row > 0;
    } catch (Exception e) {
      throw JdbcException.from(e);
    }
  }

  @Override
  public void beforeFirst() throws SQLException {
    checkOpen();
    try {
      results.reset();
    } catch (Exception e) {
      throw JdbcException.from(e);
    }
    row = 0;
    afterLast = false;
  }

  @Override
  public void afterLast() throws SQLException {
    while (next()) {
      // moves to the end
    }
  }

  @Override
  public boolean first() throws SQLException {
    beforeFirst();
    return next();
  }

  @Override
  public boolean last() throws SQLException {
    afterLast();
    return previous();
  }

  @Override
  public boolean absolute(int rowNumber) throws SQLException {
    if (rowNumber >= 0) {
      beforeFirst();
      for (int i = 0; i < rowNumber; i++) {
        if (!next()) {
          return false;
        }
      }
      return onRow();
    }
    afterLast();
    for (int i = 0; i < -rowNumber; i++) {
      if (!previous()) {
        return false;
      }
    }
    return onRow();
  }

  @Override
  public boolean relative(int rows) throws SQLException {
    for (int i = 0; i < rows; i++) {
      if (!next()) {
        return false;
      }
    }
    for (int i = 0; i < -rows; i++) {
      if (!previous()) {
        return false;
      }
    }
    return onRow();
  }

  @Override
  public boolean isBeforeFirst() throws SQLException {
    checkOpen();
    return row == 0 && results.getRowCount() != 0;
  }

  @Override
  public boolean isAfterLast() throws SQLException {
    checkOpen();
    return afterLast && row > 1;
  }

  @Override
  public boolean isFirst() throws SQLException {
    checkOpen();
    return row == 1 && !afterLast;
  }

  /** Looks one row ahead and comes back. */
  @Override
  public boolean isLast() throws SQLException {
    checkOpen();
    if (!onRow()) {
      return false;
    }
    if (maxRows > 0 && row >= maxRows) {
      return true;
    }
    try {
      boolean more = results.next();
      results.previous();
      return !more;
    } catch (Exception e) {
      throw JdbcException.from(e);
    }
  }

  @Override
  public int getRow() throws SQLException {
    checkOpen();
    return onRow() ? row : 0;
  }

  @Override
  public void close() throws SQLException {
    if (closed) {
      return;
    }
    closed = true;
    try {
      results.close();
    } catch (Exception e) {
      throw JdbcException.from(e);
    } finally {
      if (statement != null) {
        statement.resultSetClosed(this);
      }
    }
  }

  @Override
  public boolean isClosed() throws SQLException {
    return closed;
  }

  @Override
  public boolean wasNull() throws SQLException {
    return wasNull;
  }

  @Override
  public int findColumn(String columnLabel) throws SQLException {
    checkOpen();
    Integer index = columnLabel == null ? null : columnIndexes.get(columnLabel.toLowerCase());
    if (index == null) {
      throw new JdbcException("The column [" + columnLabel + "] does not exist.");
    }
    return index;
  }

  @Override
  public ResultSetMetaData getMetaData() throws SQLException {
    checkOpen();
    return connection.getClassFactory().createResultSetMetaData(connection, columns, from);
  }

  @Override
  public Statement getStatement() throws SQLException {
    return statement;
  }

  // ---- values by index

  @Override
  public Object getObject(int columnIndex) throws SQLException {
    return value(columnIndex);
  }

  @Override
  public String getString(int columnIndex) throws SQLException {
    return toText(value(columnIndex));
  }

  @Override
  public boolean getBoolean(int columnIndex) throws SQLException {
    Object v = value(columnIndex, Types.BOOLEAN);
    return v != null && toBoolean(v);
  }

  @Override
  public byte getByte(int columnIndex) throws SQLException {
    return numberOrZero(value(columnIndex, Types.TINYINT)).byteValue();
  }

  @Override
  public short getShort(int columnIndex) throws SQLException {
    return numberOrZero(value(columnIndex, Types.SMALLINT)).shortValue();
  }

  @Override
  public int getInt(int columnIndex) throws SQLException {
    return numberOrZero(value(columnIndex, Types.INTEGER)).intValue();
  }

  @Override
  public long getLong(int columnIndex) throws SQLException {
    return numberOrZero(value(columnIndex, Types.BIGINT)).longValue();
  }

  @Override
  public float getFloat(int columnIndex) throws SQLException {
    return numberOrZero(value(columnIndex, Types.REAL)).floatValue();
  }

  @Override
  public double getDouble(int columnIndex) throws SQLException {
    return numberOrZero(value(columnIndex, Types.DOUBLE)).doubleValue();
  }

  @Override
  public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
    return toBigDecimal(value(columnIndex, Types.DECIMAL));
  }

  @Override
  @Deprecated
  public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException {
    BigDecimal d = getBigDecimal(columnIndex);
    return d == null ? null : d.setScale(scale, RoundingMode.HALF_UP);
  }

  @Override
  public byte[] getBytes(int columnIndex) throws SQLException {
    return toBytes(value(columnIndex, Types.VARBINARY));
  }

  @Override
  public Date getDate(int columnIndex) throws SQLException {
    return toDate(value(columnIndex, Types.DATE));
  }

  @Override
  public Time getTime(int columnIndex) throws SQLException {
    return toTime(value(columnIndex, Types.TIME));
  }

  @Override
  public Timestamp getTimestamp(int columnIndex) throws SQLException {
    return toTimestamp(value(columnIndex, Types.TIMESTAMP));
  }

  /** The calendar's time zone reads the stored wall-clock time. */
  @Override
  public Date getDate(int columnIndex, Calendar cal) throws SQLException {
    Timestamp t = inZone(getTimestamp(columnIndex), cal);
    return t == null ? null : new Date(t.getTime());
  }

  @Override
  public Time getTime(int columnIndex, Calendar cal) throws SQLException {
    Timestamp t = inZone(getTimestamp(columnIndex), cal);
    return t == null ? null : new Time(t.getTime());
  }

  @Override
  public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException {
    return inZone(getTimestamp(columnIndex), cal);
  }

  @Override
  public InputStream getAsciiStream(int columnIndex) throws SQLException {
    String s = getString(columnIndex);
    return s == null ? null : new ByteArrayInputStream(s.getBytes(StandardCharsets.US_ASCII));
  }

  @Override
  @Deprecated
  public InputStream getUnicodeStream(int columnIndex) throws SQLException {
    String s = getString(columnIndex);
    return s == null ? null : new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_16BE));
  }

  @Override
  public InputStream getBinaryStream(int columnIndex) throws SQLException {
    byte[] b = getBytes(columnIndex);
    return b == null ? null : new ByteArrayInputStream(b);
  }

  @Override
  public Reader getCharacterStream(int columnIndex) throws SQLException {
    String s = getString(columnIndex);
    return s == null ? null : new StringReader(s);
  }

  @Override
  public Reader getNCharacterStream(int columnIndex) throws SQLException {
    return getCharacterStream(columnIndex);
  }

  @Override
  public String getNString(int columnIndex) throws SQLException {
    return getString(columnIndex);
  }

  @Override
  public URL getURL(int columnIndex) throws SQLException {
    return toURL(getString(columnIndex));
  }

  @Override
  public Object getObject(int columnIndex, Map<String, Class<?>> map) throws SQLException {
    return getObject(columnIndex);
  }

  @Override
  public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
    if (type == null) {
      throw new JdbcException("The type must not be null.");
    }
    Object v;
    if (type == String.class) {
      v = getString(columnIndex);
    } else if (type == Integer.class) {
      v = getInt(columnIndex);
    } else if (type == Long.class) {
      v = getLong(columnIndex);
    } else if (type == Short.class) {
      v = getShort(columnIndex);
    } else if (type == Byte.class) {
      v = getByte(columnIndex);
    } else if (type == Double.class) {
      v = getDouble(columnIndex);
    } else if (type == Float.class) {
      v = getFloat(columnIndex);
    } else if (type == Boolean.class) {
      v = getBoolean(columnIndex);
    } else if (type == BigDecimal.class) {
      v = getBigDecimal(columnIndex);
    } else if (type == byte[].class) {
      v = getBytes(columnIndex);
    } else if (type == Date.class) {
      v = getDate(columnIndex);
    } else if (type == Time.class) {
      v = getTime(columnIndex);
    } else if (type == Timestamp.class) {
      v = getTimestamp(columnIndex);
    } else if (type == LocalDate.class) {
      Date d = getDate(columnIndex);
      v = d == null ? null : d.toLocalDate();
    } else if (type == LocalTime.class) {
      Time t = getTime(columnIndex);
      v = t == null ? null : t.toLocalTime();
    } else if (type == LocalDateTime.class) {
      Timestamp t = getTimestamp(columnIndex);
      v = t == null ? null : t.toLocalDateTime();
    } else {
      v = getObject(columnIndex);
      if (v != null && !type.isInstance(v)) {
        throw new JdbcException("The value cannot be read as " + type.getName() + ".");
      }
    }
    return wasNull ? null : type.cast(v);
  }

  // ---- values by label

  @Override
  public Object getObject(String columnLabel) throws SQLException {
    return getObject(findColumn(columnLabel));
  }

  @Override
  public String getString(String columnLabel) throws SQLException {
    return getString(findColumn(columnLabel));
  }

  @Override
  public boolean getBoolean(String columnLabel) throws SQLException {
    return getBoolean(findColumn(columnLabel));
  }

  @Override
  public byte getByte(String columnLabel) throws SQLException {
    return getByte(findColumn(columnLabel));
  }

  @Override
  public short getShort(String columnLabel) throws SQLException {
    return getShort(findColumn(columnLabel));
  }

  @Override
  public int getInt(String columnLabel) throws SQLException {
    return getInt(findColumn(columnLabel));
  }

  @Override
  public long getLong(String columnLabel) throws SQLException {
    return getLong(findColumn(columnLabel));
  }

  @Override
  public float getFloat(String columnLabel) throws SQLException {
    return getFloat(findColumn(columnLabel));
  }

  @Override
  public double getDouble(String columnLabel) throws SQLException {
    return getDouble(findColumn(columnLabel));
  }

  @Override
  public BigDecimal getBigDecimal(String columnLabel) throws SQLException {
    return getBigDecimal(findColumn(columnLabel));
  }

  @Override
  @Deprecated
  public BigDecimal getBigDecimal(String columnLabel, int scale) throws SQLException {
    return getBigDecimal(findColumn(columnLabel), scale);
  }

  @Override
  public byte[] getBytes(String columnLabel) throws SQLException {
    return getBytes(findColumn(columnLabel));
  }

  @Override
  public Date getDate(String columnLabel) throws SQLException {
    return getDate(findColumn(columnLabel));
  }

  @Override
  public Time getTime(String columnLabel) throws SQLException {
    return getTime(findColumn(columnLabel));
  }

  @Override
  public Timestamp getTimestamp(String columnLabel) throws SQLException {
    return getTimestamp(findColumn(columnLabel));
  }

  @Override
  public Date getDate(String columnLabel, Calendar cal) throws SQLException {
    return getDate(findColumn(columnLabel), cal);
  }

  @Override
  public Time getTime(String columnLabel, Calendar cal) throws SQLException {
    return getTime(findColumn(columnLabel), cal);
  }

  @Override
  public Timestamp getTimestamp(String columnLabel, Calendar cal) throws SQLException {
    return getTimestamp(findColumn(columnLabel), cal);
  }

  @Override
  public InputStream getAsciiStream(String columnLabel) throws SQLException {
    return getAsciiStream(findColumn(columnLabel));
  }

  @Override
  @Deprecated
  public InputStream getUnicodeStream(String columnLabel) throws SQLException {
    return getUnicodeStream(findColumn(columnLabel));
  }

  @Override
  public InputStream getBinaryStream(String columnLabel) throws SQLException {
    return getBinaryStream(findColumn(columnLabel));
  }

  @Override
  public Reader getCharacterStream(String columnLabel) throws SQLException {
    return getCharacterStream(findColumn(columnLabel));
  }

  @Override
  public Reader getNCharacterStream(String columnLabel) throws SQLException {
    return getNCharacterStream(findColumn(columnLabel));
  }

  @Override
  public String getNString(String columnLabel) throws SQLException {
    return getNString(findColumn(columnLabel));
  }

  @Override
  public URL getURL(String columnLabel) throws SQLException {
    return getURL(findColumn(columnLabel));
  }

  @Override
  public Object getObject(String columnLabel, Map<String, Class<?>> map) throws SQLException {
    return getObject(findColumn(columnLabel), map);
  }

  @Override
  public <T> T getObject(String columnLabel, Class<T> type) throws SQLException {
    return getObject(findColumn(columnLabel), type);
  }

  // ---- conversions (also used for the output parameters of CallableStatementImpl)

  /** Text of a value: binary as lower-case hex, decimals without exponent. */
  static String toText(Object v) {
    if (v == null) {
      return null;
    }
    if (v instanceof byte[]) {
      StringBuilder sb = new StringBuilder();
      for (byte b : (byte[]) v) {
        sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
      }
      return sb.toString();
    }
    if (v instanceof BigDecimal) {
      return ((BigDecimal) v).toPlainString();
    }
    return v.toString();
  }

  static Number toNumber(Object v) throws SQLException {
    if (v instanceof Number) {
      return (Number) v;
    }
    if (v instanceof Boolean) {
      return ((Boolean) v) ? 1 : 0;
    }
    if (v instanceof java.util.Date) {
      return ((java.util.Date) v).getTime();
    }
    String s = v.toString().trim();
    try {
      return new BigDecimal(s);
    } catch (NumberFormatException e) {
      if (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("false")) {
        return s.equalsIgnoreCase("true") ? 1 : 0;
      }
      throw new JdbcException("The value [" + s + "] is not a number.", e);
    }
  }

  /** The number of a value, 0 for null: what the getters of primitive numbers return. */
  static Number numberOrZero(Object v) throws SQLException {
    return v == null ? 0 : toNumber(v);
  }

  static BigDecimal toBigDecimal(Object v) throws SQLException {
    if (v == null) {
      return null;
    }
    if (v instanceof BigDecimal) {
      return (BigDecimal) v;
    }
    Number n = toNumber(v);
    if (n instanceof Double || n instanceof Float) {
      return BigDecimal.valueOf(n.doubleValue());
    }
    return n instanceof BigDecimal ? (BigDecimal) n : new BigDecimal(n.toString());
  }

  static boolean toBoolean(Object v) throws SQLException {
    if (v instanceof Boolean) {
      return (Boolean) v;
    }
    if (v instanceof Number) {
      return ((Number) v).doubleValue() != 0;
    }
    String s = v.toString().trim();
    if (s.equalsIgnoreCase("true") || s.equals("1")) {
      return true;
    }
    if (s.equalsIgnoreCase("false") || s.equals("0") || s.isEmpty()) {
      return false;
    }
    try {
      return new BigDecimal(s).signum() != 0;
    } catch (NumberFormatException e) {
      throw new JdbcException("The value [" + s + "] is not a boolean.", e);
    }
  }

  static byte[] toBytes(Object v) throws SQLException {
    if (v == null) {
      return null;
    }
    if (v instanceof byte[]) {
      return (byte[]) v;
    }
    if (v instanceof Blob) {
      Blob b = (Blob) v;
      return b.getBytes(1, (int) b.length());
    }
    return v.toString().getBytes(StandardCharsets.UTF_8);
  }

  static URL toURL(String s) throws SQLException {
    try {
      return s == null ? null : new URL(s);
    } catch (MalformedURLException e) {
      throw new JdbcException("The value [" + s + "] is not a URL.", e);
    }
  }

  static Timestamp toTimestamp(Object v) throws SQLException {
    if (v == null) {
      return null;
    }
    if (v instanceof Timestamp) {
      return (Timestamp) v;
    }
    if (v instanceof Date) {
      return Timestamp.valueOf(((Date) v).toLocalDate().atStartOfDay());
    }
    if (v instanceof Time) {
      return Timestamp.valueOf(LocalDate.of(1970, 1, 1).atTime(((Time) v).toLocalTime()));
    }
    if (v instanceof java.util.Date) {
      return new Timestamp(((java.util.Date) v).getTime());
    }
    if (v instanceof LocalDateTime) {
      return Timestamp.valueOf((LocalDateTime) v);
    }
    if (v instanceof LocalDate) {
      return Timestamp.valueOf(((LocalDate) v).atStartOfDay());
    }
    if (v instanceof OffsetDateTime) {
      return Timestamp.from(((OffsetDateTime) v).toInstant());
    }
    if (v instanceof ZonedDateTime) {
      return Timestamp.from(((ZonedDateTime) v).toInstant());
    }
    if (v instanceof Number) {
      return new Timestamp(((Number) v).longValue());
    }
    String s = v.toString().trim();
    try {
      String t = s.replace('T', ' ');
      if (t.length() == 10) {
        t = t + " 00:00:00";
      }
      return Timestamp.valueOf(t);
    } catch (IllegalArgumentException e) {
      // not the plain form; try the ISO forms with an offset
    }
    try {
      return Timestamp.from(OffsetDateTime.parse(s).toInstant());
    } catch (RuntimeException e) {
      // next form
    }
    try {
      return Timestamp.from(ZonedDateTime.parse(s).toInstant());
    } catch (RuntimeException e) {
      // next form
    }
    try {
      return Timestamp.valueOf(LocalDate.of(1970, 1, 1).atTime(LocalTime.parse(s)));
    } catch (RuntimeException e) {
      throw new JdbcException("The value [" + s + "] is not a date/time.", e);
    }
  }

  static Date toDate(Object v) throws SQLException {
    if (v == null || v instanceof Date) {
      return (Date) v;
    }
    if (v instanceof LocalDate) {
      return Date.valueOf((LocalDate) v);
    }
    return Date.valueOf(toTimestamp(v).toLocalDateTime().toLocalDate());
  }

  static Time toTime(Object v) throws SQLException {
    if (v == null || v instanceof Time) {
      return (Time) v;
    }
    if (v instanceof LocalTime) {
      return Time.valueOf((LocalTime) v);
    }
    return Time.valueOf(toTimestamp(v).toLocalDateTime().toLocalTime());
  }

  /** The wall-clock time of the value read in the calendar's time zone. */
  static Timestamp inZone(Timestamp t, Calendar cal) {
    if (t == null || cal == null) {
      return t;
    }
    return Timestamp.from(t.toLocalDateTime().atZone(cal.getTimeZone().toZoneId()).toInstant());
  }

  // ---- options, warnings

  @Override
  public SQLWarning getWarnings() throws SQLException {
    return warnings;
  }

  @Override
  public void clearWarnings() throws SQLException {
    warnings = null;
  }

  @Override
  public String getCursorName() throws SQLException {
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
  public int getType() throws SQLException {
    return type;
  }

  @Override
  public int getConcurrency() throws SQLException {
    return concurrency;
  }

  @Override
  public int getHoldability() throws SQLException {
    return holdability;
  }

  @Override
  public boolean rowUpdated() throws SQLException {
    return false;
  }

  @Override
  public boolean rowInserted() throws SQLException {
    return false;
  }

  @Override
  public boolean rowDeleted() throws SQLException {
    return false;
  }

  // ---- not supported: SQL object types and changes through the result set

  private static SQLException notUpdatable() {
    return new SQLFeatureNotSupportedException("The result set is read only.");
  }

  static SQLException notSupported() {
    return new SQLFeatureNotSupportedException("The type is not supported by this driver.");
  }

  @Override
  public Array getArray(String p0) throws SQLException {
    throw notSupported();
  }

  @Override
  public Array getArray(int p0) throws SQLException {
    throw notSupported();
  }

  @Override
  public Blob getBlob(String p0) throws SQLException {
    throw notSupported();
  }

  @Override
  public Blob getBlob(int p0) throws SQLException {
    throw notSupported();
  }

  @Override
  public Clob getClob(String p0) throws SQLException {
    throw notSupported();
  }

  @Override
  public Clob getClob(int p0) throws SQLException {
    throw notSupported();
  }

  @Override
  public NClob getNClob(String p0) throws SQLException {
    throw notSupported();
  }

  @Override
  public NClob getNClob(int p0) throws SQLException {
    throw notSupported();
  }

  @Override
  public Ref getRef(String p0) throws SQLException {
    throw notSupported();
  }

  @Override
  public Ref getRef(int p0) throws SQLException {
    throw notSupported();
  }

  @Override
  public RowId getRowId(String p0) throws SQLException {
    throw notSupported();
  }

  @Override
  public RowId getRowId(int p0) throws SQLException {
    throw notSupported();
  }

  @Override
  public SQLXML getSQLXML(String p0) throws SQLException {
    throw notSupported();
  }

  @Override
  public SQLXML getSQLXML(int p0) throws SQLException {
    throw notSupported();
  }

  @Override
  public void cancelRowUpdates() throws SQLException {
    throw notUpdatable();
  }

  @Override
  public void deleteRow() throws SQLException {
    throw notUpdatable();
  }

  @Override
  public void insertRow() throws SQLException {
    throw notUpdatable();
  }

  @Override
  public void moveToCurrentRow() throws SQLException {
    throw notUpdatable();
  }

  @Override
  public void moveToInsertRow() throws SQLException {
    throw notUpdatable();
  }

  @Override
  public void refreshRow() throws SQLException {
    throw notUpdatable();
  }

  @Override
  public void updateArray(String p0, Array p1) throws SQLException {
    throw notUpdatable();
  }

  @Override
  public void updateArray(int p0, Array p1) throws SQLException {
    throw notUpdatable();
  }

  @Override
  public void updateAsciiStream(String p0, InputStream p1) throws SQLException {
    throw notUpdatable();
  }

  @Override
  public void updateAsciiStream(String p0, InputStream p1, int p2) throws SQLException {
    throw notUpdatable();
  }

  @Override
  public void updateAsciiStream(String p0, InputStream p1, long p2) throws SQLException {
    throw notUpdatable();
  }

  @Override
  public void updateAsciiStream(int p0, InputStream p1) throws SQLException {
    throw notUpdatable();
  }

  @Override
  public void updateAsciiStream(int p0, InputStream p1, int p2) throws SQLException {
    throw notUpdatable();
  }

  @Override
  public void updateAsciiStream(int p0, InputStream p1, long p2) throws SQLException {
    throw notUpdatable();
  }

  @Override
  public void updateBigDecimal(String p0, BigDecimal p1) throws SQLException {
    throw notUpdatable();
  }

  @Override
  public void updateBigDecimal(int p0, BigDecimal p1) throws SQLException {
    throw notUpdatable();
  }

  @Override
  public void updateBinaryStream(String p0, InputStream p1) throws SQLException {
    throw notUpdatable();
  }

  @Override
  public void updateBinaryStream(String p0, InputStream p1, int p2) throws SQLException {
    throw notUpdatable();
  }

  @Override
  public void updateBinaryStream(String p0, InputStream p1, long p2) throws SQLException {
    throw notUpdatable();
  }

  @Override
  public void updateBinaryStream(int p0, InputStream p1) throws SQLException {
    throw notUpdatable();
  }

  @Override
  public void updateBinaryStream(int p0, InputStream p1, int p2) throws SQLException {
    throw notUpdatable();
  }

  @Override
  public void updateBinaryStream(int p0, InputStream p1, long p2) throws SQLException {
    throw notUpdatable();
  }

  @Override
  public void updateBlob(String p0, Blob p1) throws SQLException {
    throw notUpdatable();
  }

  @Override
  public void updateBlob(String p0, InputStream p1) throws SQLException {
    throw notUpdatable();
  }

  @Override
  public void updateBlob(String p0, InputStream p1, long p2) throws SQLException {
    throw notUpdatable();
  }

  @Override
  public void updateBlob(int p0, Blob p1) throws SQLException {
    throw notUpdatable();
  }

  @Override
  public void updateBlob(int p0, InputStream p1) throws SQLException {
    throw notUpdatable();
  }

  @Override
  public void updateBlob(int p0, InputStream p1, long p2) throws SQLException {
    throw notUpdatable();
  }

  @Override
  public void updateBoolean(String p0, boolean p1) throws SQLException {
    throw notUpdatable();
  }

  @Override
  public void updateBoolean(int p0, boolean p1) throws SQLException {
    throw notUpdatable();
  }

  @Override
  public void updateByte(String p0, byte p1) throws SQLException {
    throw notUpdatable();
  }

  @Override
  public void updateByte(int p0, byte p1) throws SQLException {
    throw notUpdatable();
  }

  @Override
  public void updateBytes(String p0, byte[] p1) throws SQLException {
    throw notUpdatable();
  }

  @Override
  public void updateBytes(int p0, byte[] p1) throws SQLException {
    throw notUpdatable();
  }

  @Override
  public void updateCharacterStream(String p0, Reader p1) throws SQLException {
    throw notUpdatable();
  }

  @Override
  public void updateCharacterStream(String p0, Reader p1, int p2) throws SQLException {
    throw notUpdatable();
  }

  @Override
  public void updateCharacterStream(String p0, Reader p1, long p2) throws SQLException {
    throw notUpdatable();
  }

  @Override
  public void updateCharacterStream(int p0, Reader p1) throws SQLException {
    throw notUpdatable();
  }

  @Override
  public void updateCharacterStream(int p0, Reader p1, int p2) throws SQLException {
    throw notUpdatable();
  }

  @Override
  public void updateCharacterStream(int p0, Reader p1, long p2) throws SQLException {
    throw notUpdatable();
  }

  @Override
  public void updateClob(String p0, Clob p1) throws SQLException {
    throw notUpdatable();
  }

  @Override
  public void updateClob(String p0, Reader p1) throws SQLException {
    throw notUpdatable();
  }

  @Override
  public void updateClob(String p0, Reader p1, long p2) throws SQLException {
    throw notUpdatable();
  }

  @Override
  public void updateClob(int p0, Clob p1) throws SQLException {
    throw notUpdatable();
  }

  @Override
  public void updateClob(int p0, Reader p1) throws SQLException {
    throw notUpdatable();
  }

  @Override
  public void updateClob(int p0, Reader p1, long p2) throws SQLException {
    throw notUpdatable();
  }

  @Override
  public void updateDate(String p0, Date p1) throws SQLException {
    throw notUpdatable();
  }

  @Override
  public void updateDate(int p0, Date p1) throws SQLException {
    throw notUpdatable();
  }

  @Override
  public void updateDouble(String p0, double p1) throws SQLException {
    throw notUpdatable();
  }

  @Override
  public void updateDouble(int p0, double p1) throws SQLException {
    throw notUpdatable();
  }

  @Override
  public void updateFloat(String p0, float p1) throws SQLException {
    throw notUpdatable();
  }

  @Override
  public void updateFloat(int p0, float p1) throws SQLException {
    throw notUpdatable();
  }

  @Override
  public void updateInt(String p0, int p1) throws SQLException {
    throw notUpdatable();
  }

  @Override
  public void updateInt(int p0, int p1) throws SQLException {
    throw notUpdatable();
  }

  @Override
  public void updateLong(String p0, long p1) throws SQLException {
    throw notUpdatable();
  }

  @Override
  public void updateLong(int p0, long p1) throws SQLException {
    throw notUpdatable();
  }

  @Override
  public void updateNCharacterStream(String p0, Reader p1) throws SQLException {
    throw notUpdatable();
  }

  @Override
  public void updateNCharacterStream(String p0, Reader p1, long p2) throws SQLException {
    throw notUpdatable();
  }

  @Override
  public void updateNCharacterStream(int p0, Reader p1) throws SQLException {
    throw notUpdatable();
  }

  @Override
  public void updateNCharacterStream(int p0, Reader p1, long p2) throws SQLException {
    throw notUpdatable();
  }

  @Override
  public void updateNClob(String p0, NClob p1) throws SQLException {
    throw notUpdatable();
  }

  @Override
  public void updateNClob(String p0, Reader p1) throws SQLException {
    throw notUpdatable();
  }

  @Override
  public void updateNClob(String p0, Reader p1, long p2) throws SQLException {
    throw notUpdatable();
  }

  @Override
  public void updateNClob(int p0, NClob p1) throws SQLException {
    throw notUpdatable();
  }

  @Override
  public void updateNClob(int p0, Reader p1) throws SQLException {
    throw notUpdatable();
  }

  @Override
  public void updateNClob(int p0, Reader p1, long p2) throws SQLException {
    throw notUpdatable();
  }

  @Override
  public void updateNString(String p0, String p1) throws SQLException {
    throw notUpdatable();
  }

  @Override
  public void updateNString(int p0, String p1) throws SQLException {
    throw notUpdatable();
  }

  @Override
  public void updateNull(String p0) throws SQLException {
    throw notUpdatable();
  }

  @Override
  public void updateNull(int p0) throws SQLException {
    throw notUpdatable();
  }

  @Override
  public void updateObject(String p0, Object p1) throws SQLException {
    throw notUpdatable();
  }

  @Override
  public void updateObject(String p0, Object p1, int p2) throws SQLException {
    throw notUpdatable();
  }

  @Override
  public void updateObject(int p0, Object p1) throws SQLException {
    throw notUpdatable();
  }

  @Override
  public void updateObject(int p0, Object p1, int p2) throws SQLException {
    throw notUpdatable();
  }

  @Override
  public void updateRef(String p0, Ref p1) throws SQLException {
    throw notUpdatable();
  }

  @Override
  public void updateRef(int p0, Ref p1) throws SQLException {
    throw notUpdatable();
  }

  @Override
  public void updateRow() throws SQLException {
    throw notUpdatable();
  }

  @Override
  public void updateRowId(String p0, RowId p1) throws SQLException {
    throw notUpdatable();
  }

  @Override
  public void updateRowId(int p0, RowId p1) throws SQLException {
    throw notUpdatable();
  }

  @Override
  public void updateSQLXML(String p0, SQLXML p1) throws SQLException {
    throw notUpdatable();
  }

  @Override
  public void updateSQLXML(int p0, SQLXML p1) throws SQLException {
    throw notUpdatable();
  }

  @Override
  public void updateShort(String p0, short p1) throws SQLException {
    throw notUpdatable();
  }

  @Override
  public void updateShort(int p0, short p1) throws SQLException {
    throw notUpdatable();
  }

  @Override
  public void updateString(String p0, String p1) throws SQLException {
    throw notUpdatable();
  }

  @Override
  public void updateString(int p0, String p1) throws SQLException {
    throw notUpdatable();
  }

  @Override
  public void updateTime(String p0, Time p1) throws SQLException {
    throw notUpdatable();
  }

  @Override
  public void updateTime(int p0, Time p1) throws SQLException {
    throw notUpdatable();
  }

  @Override
  public void updateTimestamp(String p0, Timestamp p1) throws SQLException {
    throw notUpdatable();
  }

  @Override
  public void updateTimestamp(int p0, Timestamp p1) throws SQLException {
    throw notUpdatable();
  }

}
