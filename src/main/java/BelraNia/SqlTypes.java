package BelraNia;

import java.sql.JDBCType;

/**
 * Names of the java.sql.Types codes as written in DDL.
 */
final class SqlTypes {
    private SqlTypes() {
    }

    /** The type name of the code, VARCHAR for a code java.sql does not know. */
    public static String getTypeName(int type) {
        try {
            return JDBCType.valueOf(type).getName();
        } catch (IllegalArgumentException e) {
            return JDBCType.VARCHAR.getName();
        }
    }
}
