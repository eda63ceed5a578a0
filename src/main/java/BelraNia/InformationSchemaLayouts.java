package BelraNia;

import java.sql.Types;
import java.util.Hashtable;
import java.util.Locale;

/**
 * The column layouts of the INFORMATION_SCHEMA tables the MySQL remoting server answers (and of
 * the mysql User and db tables): names as MySQL gives them, text columns unless noted.
 */
final class InformationSchemaLayouts {
  private static final Hashtable<String, TableInfo[]> LAYOUTS = new Hashtable<String, TableInfo[]>();

  static {
    add("SCHEMATA", "CATALOG_NAME", "SCHEMA_NAME", "DEFAULT_CHARACTER_SET_NAME", "DEFAULT_COLLATION_NAME", "SQL_PATH");
    add("TABLES", "TABLE_CATALOG", "TABLE_SCHEMA", "TABLE_NAME", "TABLE_TYPE", "ENGINE", "#VERSION", "ROW_FORMAT",
        "#TABLE_ROWS", "#AVG_ROW_LENGTH", "#DATA_LENGTH", "#MAX_DATA_LENGTH", "#INDEX_LENGTH", "#DATA_FREE",
        "#AUTO_INCREMENT", "@CREATE_TIME", "@UPDATE_TIME", "@CHECK_TIME", "TABLE_COLLATION", "#CHECKSUM",
        "CREATE_OPTIONS", "TABLE_COMMENT");
    add("VIEWS", "TABLE_CATALOG", "TABLE_SCHEMA", "TABLE_NAME", "VIEW_DEFINITION", "CHECK_OPTION", "IS_UPDATABLE",
        "DEFINER", "SECURITY_TYPE", "CHARACTER_SET_CLIENT", "COLLATION_CONNECTION");
    add("COLUMNS", "TABLE_CATALOG", "TABLE_SCHEMA", "TABLE_NAME", "COLUMN_NAME", "#ORDINAL_POSITION", "COLUMN_DEFAULT",
        "IS_NULLABLE", "DATA_TYPE", "#CHARACTER_MAXIMUM_LENGTH", "#CHARACTER_OCTET_LENGTH", "#NUMERIC_PRECISION",
        "#NUMERIC_SCALE", "#DATETIME_PRECISION", "CHARACTER_SET_NAME", "COLLATION_NAME", "COLUMN_TYPE", "COLUMN_KEY",
        "EXTRA", "PRIVILEGES", "COLUMN_COMMENT");
    add("STATISTICS", "TABLE_CATALOG", "TABLE_SCHEMA", "TABLE_NAME", "#NON_UNIQUE", "INDEX_SCHEMA", "INDEX_NAME",
        "#SEQ_IN_INDEX", "COLUMN_NAME", "COLLATION", "#CARDINALITY", "#SUB_PART", "PACKED", "NULLABLE", "INDEX_TYPE",
        "COMMENT", "INDEX_COMMENT");
    add("KEY_COLUMN_USAGE", "CONSTRAINT_CATALOG", "CONSTRAINT_SCHEMA", "CONSTRAINT_NAME", "TABLE_CATALOG",
        "TABLE_SCHEMA", "TABLE_NAME", "COLUMN_NAME", "#ORDINAL_POSITION", "#POSITION_IN_UNIQUE_CONSTRAINT",
        "REFERENCED_TABLE_SCHEMA", "REFERENCED_TABLE_NAME", "REFERENCED_COLUMN_NAME");
    add("TABLE_CONSTRAINTS", "CONSTRAINT_CATALOG", "CONSTRAINT_SCHEMA", "CONSTRAINT_NAME", "TABLE_SCHEMA",
        "TABLE_NAME", "CONSTRAINT_TYPE");
    add("REFERENTIAL_CONSTRAINTS", "CONSTRAINT_CATALOG", "CONSTRAINT_SCHEMA", "CONSTRAINT_NAME",
        "UNIQUE_CONSTRAINT_CATALOG", "UNIQUE_CONSTRAINT_SCHEMA", "UNIQUE_CONSTRAINT_NAME", "MATCH_OPTION",
        "UPDATE_RULE", "DELETE_RULE", "TABLE_NAME", "REFERENCED_TABLE_NAME");
    add("TRIGGERS", "TRIGGER_CATALOG", "TRIGGER_SCHEMA", "TRIGGER_NAME", "EVENT_MANIPULATION", "EVENT_OBJECT_CATALOG",
        "EVENT_OBJECT_SCHEMA", "EVENT_OBJECT_TABLE", "#ACTION_ORDER", "ACTION_STATEMENT", "ACTION_TIMING", "DEFINER");
    add("ROUTINES", "SPECIFIC_NAME", "ROUTINE_CATALOG", "ROUTINE_SCHEMA", "ROUTINE_NAME", "ROUTINE_TYPE", "DATA_TYPE",
        "ROUTINE_BODY", "ROUTINE_DEFINITION", "IS_DETERMINISTIC", "SQL_DATA_ACCESS", "SECURITY_TYPE", "ROUTINE_COMMENT",
        "DEFINER");
    add("User", "Host", "User", "Select_priv", "Insert_priv", "Update_priv", "Delete_priv", "Create_priv", "Drop_priv",
        "Grant_priv");
    add("db", "Host", "Db", "User", "Select_priv", "Insert_priv", "Update_priv", "Delete_priv", "Create_priv",
        "Drop_priv", "Grant_priv");
    add("tables_priv", "Host", "Db", "User", "Table_name", "Grantor", "@Timestamp", "Table_priv", "Column_priv");
    add("columns_priv", "Host", "Db", "User", "Table_name", "Column_name", "@Timestamp", "Column_priv");
    add("procs_priv", "Host", "Db", "User", "Routine_name", "Routine_type", "Grantor", "Proc_priv", "@Timestamp");
    add("proc", "db", "name", "type", "specific_name", "language", "sql_data_access", "is_deterministic",
        "security_type", "param_list", "returns", "body", "definer", "@created", "@modified", "comment");
  }

  private InformationSchemaLayouts() {
  }

  /** Names starting with # are BIGINT columns, with @ TIMESTAMP columns. */
  private static void add(String table, String... names) {
    TableInfo[] columns = new TableInfo[names.length];
    for (int i = 0; i < names.length; i++) {
      String n = names[i];
      if (n.startsWith("#")) {
        columns[i] = new TableInfo(n.substring(1), table, Types.BIGINT, 20);
      } else if (n.startsWith("@")) {
        columns[i] = new TableInfo(n.substring(1), table, Types.TIMESTAMP, 19);
      } else {
        columns[i] = new TableInfo(n, table, Types.VARCHAR, 255);
      }
    }
    LAYOUTS.put(table.toUpperCase(Locale.ROOT), columns);
  }

  /** The columns of the table, or null when INFORMATION_SCHEMA has no such table. */
  public static TableInfo[] get(String table) {
    return table == null ? null : LAYOUTS.get(table.toUpperCase(Locale.ROOT));
  }
}
