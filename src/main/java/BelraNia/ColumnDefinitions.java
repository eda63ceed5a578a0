package BelraNia;

import java.sql.JDBCType;
import java.sql.Types;

/**
 * The column definitions of the results a MySQL session sends: from a result's columns, or one
 * text column for a function or variable. The data type is the java.sql type name.
 */
final class ColumnDefinitions {
  public static final ColumnDefinition[] CONNECTION_ID_COLUMNS = { column(BuiltinFunctions.CONNECTION_ID, Types.BIGINT, 20, 0) };
  public static final ColumnDefinition[] EMPTY_COLUMNS = { column("Value", Types.VARCHAR, 255, 0) };

  private ColumnDefinitions() {
  }

  public static ColumnDefinition column(String name, int sqlType, int size, int scale) {
    ColumnDefinition c = new ColumnDefinition();
    c.name = name;
    c.dataType = typeName(sqlType);
    c.size = String.valueOf(size);
    c.scale = String.valueOf(scale);
    return c;
  }

  static String typeName(int sqlType) {
    try {
      return JDBCType.valueOf(sqlType).getName();
    } catch (IllegalArgumentException e) {
      return JDBCType.VARCHAR.getName();
    }
  }

  /** The columns of a result (connectionId is the session the result is for). */
  public static ColumnDefinition[] fromReader(ResultSetWrapper reader, int connectionId) throws Exception {
    TableInfo[] columns = reader.getColumns();
    ColumnDefinition[] defs = new ColumnDefinition[columns == null ? 0 : columns.length];
    for (int i = 0; i < defs.length; i++) {
      TableInfo c = columns[i];
      ColumnDefinition d = column(c.getColumnName(), c.getDataType(), c.getColumnSize(), c.getScale());
      d.nullable = c.isNullable();
      d.primaryKey = c.isKey();
      defs[i] = d;
    }
    return defs;
  }

  public static ColumnDefinition[] forFunction(String name) {
    return new ColumnDefinition[] { column(name, Types.VARCHAR, 255, 0) };
  }

  public static ColumnDefinition[] forVariable(String name) {
    return new ColumnDefinition[] { column(name, Types.VARCHAR, 255, 0) };
  }
}
