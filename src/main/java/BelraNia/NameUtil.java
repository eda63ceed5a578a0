package BelraNia;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Helpers for the metadata of the provider's own tables: column records built from a type name
 * and a size given as text, the SQL type of a type name, and the pseudo columns the PseudoColumns
 * connection property names for a table.
 */
public final class NameUtil {

  private NameUtil() {
  }

  /**
   * A column of a provider table. size is the column size as text (unknown when empty or not a
   * number); nullable is "true"/"false" text and, when null or empty, the column is nullable
   * unless it is a key.
   */
  public static TableInfo createColumn(String catalog, String schema, String table, String column,
      String size, int ordinal, String typeName, boolean isKey, boolean isReadOnly, String nullable,
      String description, String reference, String other, boolean isAutoIncrement,
      String defaultValue, boolean isHidden) {
    return createTaggedColumn(catalog, schema, table, column, size, ordinal, typeName, isKey,
        isReadOnly, nullable, description, reference, other, isAutoIncrement, defaultValue,
        isHidden, false, null, null);
  }

  /**
   * createColumn with the generated flag, the base column name (the column name when null) and
   * the other attributes of the column (IsPseudoColumn ...).
   */
  public static TableInfo createTaggedColumn(String catalog, String schema, String table,
      String column, String size, int ordinal, String typeName, boolean isKey, boolean isReadOnly,
      String nullable, String description, String reference, String other,
      boolean isAutoIncrement, String defaultValue, boolean isHidden, boolean isGenerated,
      String baseColumnName, Hashtable attributes) {
    int sqlType = getSqlType(typeName);
    int columnSize = JsonUtil.toInt(size, -1);
    boolean isNullable = JsonUtil.toBoolean(nullable, !isKey);
    Hashtable attrs = attributes == null ? new Hashtable() : new Hashtable(attributes);
    if (!JsonUtil.isNullOrEmpty(other)) {
      attrs.put("other", other);
    }
    return new TableInfo(ordinal, sqlType, catalog, schema, table, table, column,
        baseColumnName == null ? column : baseColumnName, typeName, 0, columnSize, columnSize, -1,
        defaultValue, isAutoIncrement, isReadOnly, isHidden, isNullable, isKey, isKey, isGenerated,
        JsonUtil.isNullOrEmpty(description) ? null : description,
        JsonUtil.isNullOrEmpty(reference) ? null : reference, attrs);
  }

  /**
   * The java.sql.Types code of a provider type name (string, int, long, boolean, timestamp ...),
   * names compared without regard to case; an unknown name is a VARCHAR.
   */
  public static int getSqlType(String typeName) {
    String t = typeName == null ? "" : typeName.trim().toLowerCase();
    switch (t) {
      case "int":
      case "integer":
      case "int32":
        return Types.INTEGER;
      case "short":
      case "smallint":
      case "int16":
        return Types.SMALLINT;
      case "tinyint":
      case "byte":
        return Types.TINYINT;
      case "long":
      case "bigint":
      case "int64":
        return Types.BIGINT;
      case "bool":
      case "boolean":
      case "bit":
        return Types.BOOLEAN;
      case "float":
      case "real":
        return Types.REAL;
      case "double":
        return Types.DOUBLE;
      case "decimal":
      case "numeric":
        return Types.DECIMAL;
      case "date":
        return Types.DATE;
      case "time":
        return Types.TIME;
      case "datetime":
      case "timestamp":
        return Types.TIMESTAMP;
      case "binary":
      case "varbinary":
        return Types.VARBINARY;
      default:
        return Types.VARCHAR;
    }
  }

  /**
   * The pseudo columns the PseudoColumns property names for the table: the property is a list of
   * table=column pairs separated by commas or semicolons, where "*" as the table name stands for
   * every table and "*" as the column for every column. Table names compare without regard to
   * case. Never null.
   */
  public static List getPseudoColumns(String property, String table) {
    List columns = new ArrayList();
    if (JsonUtil.isNullOrEmpty(property)) {
      return columns;
    }
    for (String pair : property.split("[,;]")) {
      int eq = pair.indexOf('=');
      if (eq < 0) {
        continue;
      }
      String t = pair.substring(0, eq).trim();
      String c = pair.substring(eq + 1).trim();
      if (c.length() == 0) {
        continue;
      }
      if ("*".equals(t) || (table != null && t.equalsIgnoreCase(table))) {
        columns.add(c);
      }
    }
    return columns;
  }

  /** True when the list holds the name (without regard to case) or "*". */
  public static boolean containsName(List names, String name) {
    if (names == null) {
      return false;
    }
    for (Object n : names) {
      if ("*".equals(n) || (n != null && name != null && n.toString().equalsIgnoreCase(name))) {
        return true;
      }
    }
    return false;
  }

  /** True for the name, in lower case, of a sys_ table the system driver serves. */
  public static boolean isSysProcedure(String name) {
    return java.util.Arrays.asList("sys_catalogs", "sys_schemas", "sys_tables", "sys_views", "sys_tablesviews",
        "sys_tablecolumns", "sys_viewcolumns", "sys_procedures", "sys_procedureparameters", "sys_keycolumns",
        "sys_connection_props", "sys_connection_properties", "sys_sqlinfo", "sys_querystats", "sys_syncstatus",
        "sys_identity", "sys_indexes", "sys_options", "sys_information").contains(name);
  }

  /**
   * A table name as the metadata knows it: enclosing [ ], " " or ` ` quotes are removed (a doubled
   * closing quote inside stands for one) and surrounding blanks trimmed; null stays null.
   */
  public static String normalizeName(String name) {
    if (name == null) {
      return null;
    }
    String n = name.trim();
    if (n.length() >= 2) {
      char open = n.charAt(0);
      char close = open == '[' ? ']' : open;
      if ((open == '[' || open == '"' || open == '`') && n.charAt(n.length() - 1) == close) {
        String dbl = String.valueOf(close) + close;
        return n.substring(1, n.length() - 1).replace(dbl, String.valueOf(close));
      }
    }
    return n;
  }
}
