package BelraNia;

import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * java.sql.CallableStatement: "{call proc(...)}" and a bare procedure name run as stored procedure
 * calls (command type 4), other text (EXEC proc @a = ?) as SQL. Parameters are set by index (in
 * marker order) or by name (TypedValue2 named as given). The result of the call is an SP result set;
 * output parameters are read from its first row: a named one from the column of that name, the
 * k-th registered one by index from the k-th column.
 */
public class CallableStatementImpl extends PreparedStatementImpl implements CallableStatement {
  /** Named parameters get negative slots, so the indexed setters and getters serve them too. */
  private final Map<String, Integer> slots = new LinkedHashMap<String, Integer>();
  private final List<String> slotNames = new ArrayList<String>();
  private final Map<String, TypedValue2> named = new LinkedHashMap<String, TypedValue2>();
  /** The registered output parameters by index (positive) or slot (negative), with their SQL type. */
  private final TreeMap<Integer, Integer> outParameters = new TreeMap<Integer, Integer>();
  private final Map<Integer, Integer> outScales = new LinkedHashMap<Integer, Integer>();
  private boolean outWasNull;

  public CallableStatementImpl(String sql, ConnectionImpl connection, int resultSetType, int resultSetConcurrency,
      int resultSetHoldability) throws SQLException {
    super(sql, connection, resultSetType, resultSetConcurrency, resultSetHoldability, commandTypeOf(sql));
  }

  /** "{...}" and a bare name are procedure calls; text with more words (EXEC ...) is SQL. */
  static int commandTypeOf(String sql) {
    String s = sql == null ? "" : sql.trim();
    if (s.startsWith("{") || (!s.isEmpty() && !s.matches("(?s).*\\s.*"))) {
      return COMMAND_CALL;
    }
    return COMMAND_SQL;
  }

  /** The slot of a parameter name (names compared without regard to case and a leading '@'). */
  protected int slot(String parameterName) throws SQLException {
    if (parameterName == null || parameterName.isEmpty()) {
      throw new JdbcException("The parameter name must not be empty.");
    }
    String key = bareName(parameterName).toLowerCase();
    Integer slot = slots.get(key);
    if (slot == null) {
      slotNames.add(parameterName);
      slot = -slotNames.size();
      slots.put(key, slot);
    }
    return slot;
  }

  private static String bareName(String name) {
    return name.startsWith("@") ? name.substring(1) : name;
  }

  @Override
  protected void bind(int parameterIndex, int sqlType, Object value) throws SQLException {
    if (parameterIndex < 0) {
      checkOpen();
      String name = slotNames.get(-parameterIndex - 1);
      named.put(name.toLowerCase(), new TypedValue2(name, sqlType, value));
      return;
    }
    super.bind(parameterIndex, sqlType, value);
  }

  /** The indexed parameters in marker order, then the named ones. */
  @Override
  protected QueryParams buildParameters() throws SQLException {
    QueryParams params = super.buildParameters();
    params.addAll(named.values());
    return params;
  }

  @Override
  public void clearParameters() throws SQLException {
    super.clearParameters();
    named.clear();
  }

  @Override
  protected ResultSet wrap(ResultSetWrapper rows) throws SQLException {
    return connection.getClassFactory().createSPResultSet(rows, connection);
  }

  @Override
  public void registerOutParameter(int parameterIndex, int sqlType) throws SQLException {
    checkOpen();
    if (parameterIndex == 0) {
      throw new JdbcException("The parameter index 0 is out of range.");
    }
    outParameters.put(parameterIndex, sqlType);
  }

  @Override
  public void registerOutParameter(int parameterIndex, int sqlType, int scale) throws SQLException {
    registerOutParameter(parameterIndex, sqlType);
    outScales.put(parameterIndex, scale);
  }

  @Override
  public void registerOutParameter(int parameterIndex, int sqlType, String typeName) throws SQLException {
    registerOutParameter(parameterIndex, sqlType);
  }

  /** The output value of the parameter from the first row of the call's result. */
  protected Object out(int parameterIndex) throws SQLException {
    checkOpen();
    if (!(resultSet instanceof SPResultSetImpl)) {
      throw new JdbcException("The call has not returned output values.");
    }
    SPResultSetImpl sp = (SPResultSetImpl) resultSet;
    Object v;
    if (parameterIndex < 0) {
      v = sp.getOutputValue(bareName(slotNames.get(-parameterIndex - 1)));
    } else {
      if (!outParameters.containsKey(parameterIndex)) {
        throw new JdbcException("The parameter " + parameterIndex + " was not registered as an output parameter.");
      }
      int k = outParameters.headMap(parameterIndex, true).tailMap(1).size();
      v = sp.getOutputValue(k);
    }
    outWasNull = v == null;
    return v;
  }

  @Override
  public boolean wasNull() throws SQLException {
    return outWasNull;
  }

  /** The parameters of the procedure as the connection describes them. */
  @Override
  public ParameterMetaData getParameterMetaData() throws SQLException {
    checkOpen();
    try {
      return connection.getClassFactory().createCallableParameterMetaData(
          conn.getProcedureColumnList(null, null, procedureName()));
    } catch (Exception e) {
      throw JdbcException.from(e);
    }
  }

  /** The name of the procedure called: from the parsed call, else the text without braces, CALL/EXEC and arguments. */
  protected String procedureName() {
    ParsedQuery q = statement == null ? null : statement.getQuery();
    FromClause from = q == null ? null : q.getStatement();
    if (from != null && from.getName() != null && !from.getName().isEmpty()) {
      return from.getName();
    }
    String s = sql.trim();
    if (s.startsWith("{") && s.endsWith("}")) {
      s = s.substring(1, s.length() - 1).trim();
    }
    s = s.replaceFirst("(?i)^(\\?\\s*=\\s*)?(call|exec|execute)\\s+", "");
    int end = 0;
    while (end < s.length() && !Character.isWhitespace(s.charAt(end)) && s.charAt(end) != '(') {
      end++;
    }
    return s.substring(0, end);
  }

  @Override
  public Object getObject(int parameterIndex) throws SQLException {
    return out(parameterIndex);
  }

  @Override
  public String getString(int parameterIndex) throws SQLException {
    return ResultSetImpl.toText(out(parameterIndex));
  }

  @Override
  public String getNString(int parameterIndex) throws SQLException {
    return getString(parameterIndex);
  }

  @Override
  public boolean getBoolean(int parameterIndex) throws SQLException {
    Object v = out(parameterIndex);
    return v != null && ResultSetImpl.toBoolean(v);
  }

  @Override
  public byte getByte(int parameterIndex) throws SQLException {
    return ResultSetImpl.numberOrZero(out(parameterIndex)).byteValue();
  }

  @Override
  public short getShort(int parameterIndex) throws SQLException {
    return ResultSetImpl.numberOrZero(out(parameterIndex)).shortValue();
  }

  @Override
  public int getInt(int parameterIndex) throws SQLException {
    return ResultSetImpl.numberOrZero(out(parameterIndex)).intValue();
  }

  @Override
  public long getLong(int parameterIndex) throws SQLException {
    return ResultSetImpl.numberOrZero(out(parameterIndex)).longValue();
  }

  @Override
  public float getFloat(int parameterIndex) throws SQLException {
    return ResultSetImpl.numberOrZero(out(parameterIndex)).floatValue();
  }

  @Override
  public double getDouble(int parameterIndex) throws SQLException {
    return ResultSetImpl.numberOrZero(out(parameterIndex)).doubleValue();
  }

  @Override
  public BigDecimal getBigDecimal(int parameterIndex) throws SQLException {
    BigDecimal d = ResultSetImpl.toBigDecimal(out(parameterIndex));
    Integer scale = outScales.get(parameterIndex);
    return d == null || scale == null ? d : d.setScale(scale, RoundingMode.HALF_UP);
  }

  @Override
  @Deprecated
  public BigDecimal getBigDecimal(int parameterIndex, int scale) throws SQLException {
    BigDecimal d = ResultSetImpl.toBigDecimal(out(parameterIndex));
    return d == null ? null : d.setScale(scale, RoundingMode.HALF_UP);
  }

  @Override
  public byte[] getBytes(int parameterIndex) throws SQLException {
    return ResultSetImpl.toBytes(out(parameterIndex));
  }

  @Override
  public Date getDate(int parameterIndex) throws SQLException {
    return ResultSetImpl.toDate(out(parameterIndex));
  }

  @Override
  public Time getTime(int parameterIndex) throws SQLException {
    return ResultSetImpl.toTime(out(parameterIndex));
  }

  @Override
  public Timestamp getTimestamp(int parameterIndex) throws SQLException {
    return ResultSetImpl.toTimestamp(out(parameterIndex));
  }

  @Override
  public Date getDate(int parameterIndex, Calendar cal) throws SQLException {
    Timestamp t = ResultSetImpl.inZone(getTimestamp(parameterIndex), cal);
    return t == null ? null : new Date(t.getTime());
  }

  @Override
  public Time getTime(int parameterIndex, Calendar cal) throws SQLException {
    Timestamp t = ResultSetImpl.inZone(getTimestamp(parameterIndex), cal);
    return t == null ? null : new Time(t.getTime());
  }

  @Override
  public Timestamp getTimestamp(int parameterIndex, Calendar cal) throws SQLException {
    return ResultSetImpl.inZone(getTimestamp(parameterIndex), cal);
  }

  @Override
  public URL getURL(int parameterIndex) throws SQLException {
    return ResultSetImpl.toURL(getString(parameterIndex));
  }

  @Override
  public Reader getCharacterStream(int parameterIndex) throws SQLException {
    String s = getString(parameterIndex);
    return s == null ? null : new StringReader(s);
  }

  @Override
  public Reader getNCharacterStream(int parameterIndex) throws SQLException {
    return getCharacterStream(parameterIndex);
  }

  @Override
  public Object getObject(int parameterIndex, Map<String, Class<?>> map) throws SQLException {
    return getObject(parameterIndex);
  }

  @Override
  public <T> T getObject(int parameterIndex, Class<T> type) throws SQLException {
    Object v = out(parameterIndex);
    if (v == null) {
      return null;
    }
    if (type.isInstance(v)) {
      return type.cast(v);
    }
    if (type == String.class) {
      return type.cast(ResultSetImpl.toText(v));
    }
    if (type == Integer.class) {
      return type.cast(ResultSetImpl.toNumber(v).intValue());
    }
    if (type == Long.class) {
      return type.cast(ResultSetImpl.toNumber(v).longValue());
    }
    if (type == Double.class) {
      return type.cast(ResultSetImpl.toNumber(v).doubleValue());
    }
    if (type == BigDecimal.class) {
      return type.cast(ResultSetImpl.toBigDecimal(v));
    }
    if (type == Boolean.class) {
      return type.cast(ResultSetImpl.toBoolean(v));
    }
    if (type == Timestamp.class) {
      return type.cast(ResultSetImpl.toTimestamp(v));
    }
    if (type == Date.class) {
      return type.cast(ResultSetImpl.toDate(v));
    }
    if (type == Time.class) {
      return type.cast(ResultSetImpl.toTime(v));
    }
    throw new JdbcException("The value cannot be read as " + type.getName() + ".");
  }

  @Override
  public Array getArray(int parameterIndex) throws SQLException {
    throw ResultSetImpl.notSupported();
  }

  @Override
  public Blob getBlob(int parameterIndex) throws SQLException {
    throw ResultSetImpl.notSupported();
  }

  @Override
  public Clob getClob(int parameterIndex) throws SQLException {
    throw ResultSetImpl.notSupported();
  }

  @Override
  public NClob getNClob(int parameterIndex) throws SQLException {
    throw ResultSetImpl.notSupported();
  }

  @Override
  public Ref getRef(int parameterIndex) throws SQLException {
    throw ResultSetImpl.notSupported();
  }

  @Override
  public RowId getRowId(int parameterIndex) throws SQLException {
    throw ResultSetImpl.notSupported();
  }

  @Override
  public SQLXML getSQLXML(int parameterIndex) throws SQLException {
    throw ResultSetImpl.notSupported();
  }

  @Override
  public void setRowId(int parameterIndex, RowId x) throws SQLException {
    throw ResultSetImpl.notSupported();
  }

  @Override
  public void setSQLXML(int parameterIndex, SQLXML xmlObject) throws SQLException {
    throw ResultSetImpl.notSupported();
  }

  // ---- the members by parameter name

  @Override
  public <T> T getObject(String parameterName, Class<T> p1) throws SQLException {
    return getObject(slot(parameterName), p1);
  }

  @Override
  public Array getArray(String parameterName) throws SQLException {
    return getArray(slot(parameterName));
  }

  @Override
  public BigDecimal getBigDecimal(String parameterName) throws SQLException {
    return getBigDecimal(slot(parameterName));
  }

  @Override
  public Blob getBlob(String parameterName) throws SQLException {
    return getBlob(slot(parameterName));
  }

  @Override
  public Clob getClob(String parameterName) throws SQLException {
    return getClob(slot(parameterName));
  }

  @Override
  public Date getDate(String parameterName) throws SQLException {
    return getDate(slot(parameterName));
  }

  @Override
  public Date getDate(String parameterName, Calendar p1) throws SQLException {
    return getDate(slot(parameterName), p1);
  }

  @Override
  public NClob getNClob(String parameterName) throws SQLException {
    return getNClob(slot(parameterName));
  }

  @Override
  public Object getObject(String parameterName) throws SQLException {
    return getObject(slot(parameterName));
  }

  @Override
  public Object getObject(String parameterName, Map<String, Class<?>> p1) throws SQLException {
    return getObject(slot(parameterName), p1);
  }

  @Override
  public Reader getCharacterStream(String parameterName) throws SQLException {
    return getCharacterStream(slot(parameterName));
  }

  @Override
  public Reader getNCharacterStream(String parameterName) throws SQLException {
    return getNCharacterStream(slot(parameterName));
  }

  @Override
  public Ref getRef(String parameterName) throws SQLException {
    return getRef(slot(parameterName));
  }

  @Override
  public RowId getRowId(String parameterName) throws SQLException {
    return getRowId(slot(parameterName));
  }

  @Override
  public SQLXML getSQLXML(String parameterName) throws SQLException {
    return getSQLXML(slot(parameterName));
  }

  @Override
  public String getNString(String parameterName) throws SQLException {
    return getNString(slot(parameterName));
  }

  @Override
  public String getString(String parameterName) throws SQLException {
    return getString(slot(parameterName));
  }

  @Override
  public Time getTime(String parameterName) throws SQLException {
    return getTime(slot(parameterName));
  }

  @Override
  public Time getTime(String parameterName, Calendar p1) throws SQLException {
    return getTime(slot(parameterName), p1);
  }

  @Override
  public Timestamp getTimestamp(String parameterName) throws SQLException {
    return getTimestamp(slot(parameterName));
  }

  @Override
  public Timestamp getTimestamp(String parameterName, Calendar p1) throws SQLException {
    return getTimestamp(slot(parameterName), p1);
  }

  @Override
  public URL getURL(String parameterName) throws SQLException {
    return getURL(slot(parameterName));
  }

  @Override
  public boolean getBoolean(String parameterName) throws SQLException {
    return getBoolean(slot(parameterName));
  }

  @Override
  public byte getByte(String parameterName) throws SQLException {
    return getByte(slot(parameterName));
  }

  @Override
  public byte[] getBytes(String parameterName) throws SQLException {
    return getBytes(slot(parameterName));
  }

  @Override
  public double getDouble(String parameterName) throws SQLException {
    return getDouble(slot(parameterName));
  }

  @Override
  public float getFloat(String parameterName) throws SQLException {
    return getFloat(slot(parameterName));
  }

  @Override
  public int getInt(String parameterName) throws SQLException {
    return getInt(slot(parameterName));
  }

  @Override
  public long getLong(String parameterName) throws SQLException {
    return getLong(slot(parameterName));
  }

  @Override
  public short getShort(String parameterName) throws SQLException {
    return getShort(slot(parameterName));
  }

  @Override
  public void registerOutParameter(String parameterName, int p1) throws SQLException {
    registerOutParameter(slot(parameterName), p1);
  }

  @Override
  public void registerOutParameter(String parameterName, int p1, String p2) throws SQLException {
    registerOutParameter(slot(parameterName), p1, p2);
  }

  @Override
  public void registerOutParameter(String parameterName, int p1, int p2) throws SQLException {
    registerOutParameter(slot(parameterName), p1, p2);
  }

  @Override
  public void setAsciiStream(String parameterName, InputStream p1) throws SQLException {
    setAsciiStream(slot(parameterName), p1);
  }

  @Override
  public void setAsciiStream(String parameterName, InputStream p1, int p2) throws SQLException {
    setAsciiStream(slot(parameterName), p1, p2);
  }

  @Override
  public void setAsciiStream(String parameterName, InputStream p1, long p2) throws SQLException {
    setAsciiStream(slot(parameterName), p1, p2);
  }

  @Override
  public void setBigDecimal(String parameterName, BigDecimal p1) throws SQLException {
    setBigDecimal(slot(parameterName), p1);
  }

  @Override
  public void setBinaryStream(String parameterName, InputStream p1) throws SQLException {
    setBinaryStream(slot(parameterName), p1);
  }

  @Override
  public void setBinaryStream(String parameterName, InputStream p1, int p2) throws SQLException {
    setBinaryStream(slot(parameterName), p1, p2);
  }

  @Override
  public void setBinaryStream(String parameterName, InputStream p1, long p2) throws SQLException {
    setBinaryStream(slot(parameterName), p1, p2);
  }

  @Override
  public void setBlob(String parameterName, Blob p1) throws SQLException {
    setBlob(slot(parameterName), p1);
  }

  @Override
  public void setBlob(String parameterName, InputStream p1) throws SQLException {
    setBlob(slot(parameterName), p1);
  }

  @Override
  public void setBlob(String parameterName, InputStream p1, long p2) throws SQLException {
    setBlob(slot(parameterName), p1, p2);
  }

  @Override
  public void setBoolean(String parameterName, boolean p1) throws SQLException {
    setBoolean(slot(parameterName), p1);
  }

  @Override
  public void setByte(String parameterName, byte p1) throws SQLException {
    setByte(slot(parameterName), p1);
  }

  @Override
  public void setBytes(String parameterName, byte[] p1) throws SQLException {
    setBytes(slot(parameterName), p1);
  }

  @Override
  public void setCharacterStream(String parameterName, Reader p1) throws SQLException {
    setCharacterStream(slot(parameterName), p1);
  }

  @Override
  public void setCharacterStream(String parameterName, Reader p1, int p2) throws SQLException {
    setCharacterStream(slot(parameterName), p1, p2);
  }

  @Override
  public void setCharacterStream(String parameterName, Reader p1, long p2) throws SQLException {
    setCharacterStream(slot(parameterName), p1, p2);
  }

  @Override
  public void setClob(String parameterName, Clob p1) throws SQLException {
    setClob(slot(parameterName), p1);
  }

  @Override
  public void setClob(String parameterName, Reader p1) throws SQLException {
    setClob(slot(parameterName), p1);
  }

  @Override
  public void setClob(String parameterName, Reader p1, long p2) throws SQLException {
    setClob(slot(parameterName), p1, p2);
  }

  @Override
  public void setDate(String parameterName, Date p1) throws SQLException {
    setDate(slot(parameterName), p1);
  }

  @Override
  public void setDate(String parameterName, Date p1, Calendar p2) throws SQLException {
    setDate(slot(parameterName), p1, p2);
  }

  @Override
  public void setDouble(String parameterName, double p1) throws SQLException {
    setDouble(slot(parameterName), p1);
  }

  @Override
  public void setFloat(String parameterName, float p1) throws SQLException {
    setFloat(slot(parameterName), p1);
  }

  @Override
  public void setInt(String parameterName, int p1) throws SQLException {
    setInt(slot(parameterName), p1);
  }

  @Override
  public void setLong(String parameterName, long p1) throws SQLException {
    setLong(slot(parameterName), p1);
  }

  @Override
  public void setNCharacterStream(String parameterName, Reader p1) throws SQLException {
    setNCharacterStream(slot(parameterName), p1);
  }

  @Override
  public void setNCharacterStream(String parameterName, Reader p1, long p2) throws SQLException {
    setNCharacterStream(slot(parameterName), p1, p2);
  }

  @Override
  public void setNClob(String parameterName, NClob p1) throws SQLException {
    setNClob(slot(parameterName), p1);
  }

  @Override
  public void setNClob(String parameterName, Reader p1) throws SQLException {
    setNClob(slot(parameterName), p1);
  }

  @Override
  public void setNClob(String parameterName, Reader p1, long p2) throws SQLException {
    setNClob(slot(parameterName), p1, p2);
  }

  @Override
  public void setNString(String parameterName, String p1) throws SQLException {
    setNString(slot(parameterName), p1);
  }

  @Override
  public void setNull(String parameterName, int p1) throws SQLException {
    setNull(slot(parameterName), p1);
  }

  @Override
  public void setNull(String parameterName, int p1, String p2) throws SQLException {
    setNull(slot(parameterName), p1, p2);
  }

  @Override
  public void setObject(String parameterName, Object p1) throws SQLException {
    setObject(slot(parameterName), p1);
  }

  @Override
  public void setObject(String parameterName, Object p1, int p2) throws SQLException {
    setObject(slot(parameterName), p1, p2);
  }

  @Override
  public void setObject(String parameterName, Object p1, int p2, int p3) throws SQLException {
    setObject(slot(parameterName), p1, p2, p3);
  }

  @Override
  public void setRowId(String parameterName, RowId p1) throws SQLException {
    setRowId(slot(parameterName), p1);
  }

  @Override
  public void setSQLXML(String parameterName, SQLXML p1) throws SQLException {
    setSQLXML(slot(parameterName), p1);
  }

  @Override
  public void setShort(String parameterName, short p1) throws SQLException {
    setShort(slot(parameterName), p1);
  }

  @Override
  public void setString(String parameterName, String p1) throws SQLException {
    setString(slot(parameterName), p1);
  }

  @Override
  public void setTime(String parameterName, Time p1) throws SQLException {
    setTime(slot(parameterName), p1);
  }

  @Override
  public void setTime(String parameterName, Time p1, Calendar p2) throws SQLException {
    setTime(slot(parameterName), p1, p2);
  }

  @Override
  public void setTimestamp(String parameterName, Timestamp p1) throws SQLException {
    setTimestamp(slot(parameterName), p1);
  }

  @Override
  public void setTimestamp(String parameterName, Timestamp p1, Calendar p2) throws SQLException {
    setTimestamp(slot(parameterName), p1, p2);
  }

  @Override
  public void setURL(String parameterName, URL p1) throws SQLException {
    setURL(slot(parameterName), p1);
  }

}
