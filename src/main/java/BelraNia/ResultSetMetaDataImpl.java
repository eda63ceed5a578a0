package BelraNia;

import java.sql.JDBCType;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

/**
 * java.sql.ResultSetMetaData over the column records (TableInfo) of a result. A column without a
 * table name takes the name of the query's table, an alias resolved through the parsed query.
 */
public class ResultSetMetaDataImpl extends JdbcWrapper implements ResultSetMetaData {
  protected final ConnectionImpl connection;
  protected final TableInfo[] columns;
  protected final FromClause from;

  public ResultSetMetaDataImpl(ConnectionImpl connection, TableInfo[] schema, FromClause from) {
    this.connection = connection;
    this.columns = schema == null ? new TableInfo[0] : schema;
    this.from = from;
  }

  protected TableInfo column(int column) throws SQLException {
    if (column < 1 || column > columns.length) {
      throw new JdbcException("The column index " + column + " is out of range (1 to " + columns.length + ").");
    }
    return columns[column - 1];
  }

  static boolean isNumeric(int type) {
    switch (type) {
      case Types.TINYINT:
      case Types.SMALLINT:
      case Types.INTEGER:
      case Types.BIGINT:
      case Types.REAL:
      case Types.FLOAT:
      case Types.DOUBLE:
      case Types.DECIMAL:
      case Types.NUMERIC:
        return true;
      default:
        return false;
    }
  }

  static boolean isText(int type) {
    switch (type) {
      case Types.CHAR:
      case Types.VARCHAR:
      case Types.LONGVARCHAR:
      case Types.NCHAR:
      case Types.NVARCHAR:
      case Types.LONGNVARCHAR:
      case Types.CLOB:
      case Types.NCLOB:
        return true;
      default:
        return false;
    }
  }

  /** The SQL name of a java.sql.Types code, or OTHER. */
  static String typeName(int type) {
    try {
      return JDBCType.valueOf(type).getName();
    } catch (IllegalArgumentException e) {
      return "OTHER";
    }
  }

  /** The type name the source gives, else the SQL name of the type code. */
  static String typeName(String name, int type) {
    return name == null || name.isEmpty() ? typeName(type) : name;
  }

  /** The precision, else the size, never below 0. */
  static int precision(int precision, int size) {
    return Math.max(precision > 0 ? precision : size, 0);
  }

  /** The Java class the getters' getObject gives for a java.sql.Types code. */
  static String className(int type) {
    switch (type) {
      case Types.BIT:
      case Types.BOOLEAN:
        return Boolean.class.getName();
      case Types.TINYINT:
      case Types.SMALLINT:
      case Types.INTEGER:
        return Integer.class.getName();
      case Types.BIGINT:
        return Long.class.getName();
      case Types.REAL:
        return Float.class.getName();
      case Types.FLOAT:
      case Types.DOUBLE:
        return Double.class.getName();
      case Types.DECIMAL:
      case Types.NUMERIC:
        return java.math.BigDecimal.class.getName();
      case Types.DATE:
        return java.sql.Date.class.getName();
      case Types.TIME:
        return java.sql.Time.class.getName();
      case Types.TIMESTAMP:
        return java.sql.Timestamp.class.getName();
      case Types.BINARY:
      case Types.VARBINARY:
      case Types.LONGVARBINARY:
        return byte[].class.getName();
      default:
        return isText(type) ? String.class.getName() : Object.class.getName();
    }
  }

  @Override
  public int getColumnCount() throws SQLException {
    return columns.length;
  }

  @Override
  public boolean isAutoIncrement(int column) throws SQLException {
    return column(column).isAutoIncrement();
  }

  @Override
  public boolean isCaseSensitive(int column) throws SQLException {
    return isText(column(column).getDataType());
  }

  @Override
  public boolean isSearchable(int column) throws SQLException {
    column(column);
    return true;
  }

  @Override
  public boolean isCurrency(int column) throws SQLException {
    column(column);
    return false;
  }

  @Override
  public int isNullable(int column) throws SQLException {
    return column(column).isNullable() ? columnNullable : columnNoNulls;
  }

  @Override
  public boolean isSigned(int column) throws SQLException {
    return isNumeric(column(column).getDataType());
  }

  @Override
  public int getColumnDisplaySize(int column) throws SQLException {
    TableInfo c = column(column);
    return c.getColumnSize() > 0 ? c.getColumnSize() : Math.max(c.getPrecision(), 0);
  }

  @Override
  public String getColumnLabel(int column) throws SQLException {
    return column(column).getColumnName();
  }

  /** The column as the source names it; a computed column keeps its label. */
  @Override
  public String getColumnName(int column) throws SQLException {
    TableInfo c = column(column);
    String base = c.getBaseColumnName();
    return base == null || base.isEmpty() ? c.getColumnName() : base;
  }

  @Override
  public String getSchemaName(int column) throws SQLException {
    String s = column(column).getSchema();
    return s == null ? "" : s;
  }

  @Override
  public int getPrecision(int column) throws SQLException {
    TableInfo c = column(column);
    return precision(c.getPrecision(), c.getColumnSize());
  }

  @Override
  public int getScale(int column) throws SQLException {
    return Math.max(column(column).getScale(), 0);
  }

  @Override
  public String getTableName(int column) throws SQLException {
    TableInfo c = column(column);
    String t = c.getTableName();
    if ((t == null || t.isEmpty()) && from != null) {
      t = from.getTableName();
    } else if (from != null) {
      t = from.resolveTableName(t);
    }
    return t == null ? "" : t;
  }

  @Override
  public String getCatalogName(int column) throws SQLException {
    String s = column(column).getCatalog();
    return s == null ? "" : s;
  }

  @Override
  public int getColumnType(int column) throws SQLException {
    return column(column).getDataType();
  }

  @Override
  public String getColumnTypeName(int column) throws SQLException {
    TableInfo c = column(column);
    return typeName(c.getTypeName(), c.getDataType());
  }

  @Override
  public boolean isReadOnly(int column) throws SQLException {
    return column(column).isReadOnly();
  }

  @Override
  public boolean isWritable(int column) throws SQLException {
    return !column(column).isReadOnly();
  }

  @Override
  public boolean isDefinitelyWritable(int column) throws SQLException {
    column(column);
    return false;
  }

  @Override
  public String getColumnClassName(int column) throws SQLException {
    return className(column(column).getDataType());
  }
}
