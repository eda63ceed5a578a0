package BelraNia;

/**
 * Table and column helpers of the cache: drop and truncate a table, compare and find column names.
 */
public final class CacheSchemaUtil {
    private CacheSchemaUtil() {
    }

    public static void dropTable(CacheDatabase db, TableReference table) throws Exception {
        db.executeUpdate("DROP TABLE " + db.formatTable(table));
    }

    /** Removes every row of the table. */
    public static void truncateTable(CacheDatabase db, TableReference table) throws Exception {
        db.executeUpdate("DELETE FROM " + db.formatTable(table));
    }

    public static boolean namesEqual(String a, String b, boolean ignoreCase) {
        if (a == null || b == null) {
            return a == b;
        }
        return ignoreCase ? a.equalsIgnoreCase(b) : a.equals(b);
    }

    /** The index of the column with the name, -1 when there is none. */
    public static int indexOfColumn(TableInfo[] columns, String name, boolean ignoreCase) {
        if (columns != null) {
            for (int i = 0; i < columns.length; i++) {
                if (namesEqual(columns[i].getName(), name, ignoreCase)) {
                    return i;
                }
            }
        }
        return -1;
    }
}
