package BelraNia;

import java.sql.Types;

/**
 * Default lengths of the SQL types (java.sql.Types codes) for columns whose metadata gives none:
 * the precision (digits, or characters for text and dates), the display size and the scale.
 */
public final class TypeSizes {
  /** The column size of text columns without a length. */
  public static final int DEFAULT_TEXT_SIZE = 2000;

  private TypeSizes() {
  }

  public static int getDefaultPrecision(int sqlType) {
    switch (sqlType) {
      case Types.BIT:
      case Types.BOOLEAN:
        return 1;
      case Types.TINYINT:
        return 3;
      case Types.SMALLINT:
        return 5;
      case Types.INTEGER:
        return 10;
      case Types.BIGINT:
        return 19;
      case Types.REAL:
        return 7;
      case Types.FLOAT:
      case Types.DOUBLE:
        return 15;
      case Types.DECIMAL:
      case Types.NUMERIC:
        return 38;
      case Types.DATE:
        return 10;
      case Types.TIME:
        return 8;
      case Types.TIMESTAMP:
        return 23;
      case Types.BINARY:
      case Types.VARBINARY:
      case Types.LONGVARBINARY:
      case Types.BLOB:
      case Types.LONGVARCHAR:
      case Types.LONGNVARCHAR:
      case Types.CLOB:
      case Types.NCLOB:
        return Integer.MAX_VALUE;
      default:
        return DEFAULT_TEXT_SIZE;
    }
  }

  /**
   * The display size for a precision: signed numbers take one place more for the sign, and
   * numbers with a fraction one more for the decimal point; other types show as many characters as
   * their precision.
   */
  public static int getDefaultSize(int sqlType, int precision) {
    int size = precision;
    switch (sqlType) {
      case Types.TINYINT:
      case Types.SMALLINT:
      case Types.INTEGER:
      case Types.BIGINT:
        size = precision + 1;
        break;
      case Types.REAL:
      case Types.FLOAT:
      case Types.DOUBLE:
      case Types.DECIMAL:
      case Types.NUMERIC:
        size = precision + 2;
        break;
      default:
        break;
    }
    return size < 0 ? Integer.MAX_VALUE : size;
  }

  /** The digits after the decimal point: milliseconds for timestamps, none for the rest. */
  public static int getDefaultScale(int sqlType) {
    switch (sqlType) {
      case Types.TIMESTAMP:
        return 3;
      default:
        return 0;
    }
  }
}
