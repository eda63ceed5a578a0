package BelraNia;

/**
 * The int a statement passes with a query (ConnectionContext.execute(query, params, mode)): a
 * positive value is the most rows it wants (0 for all of them); the negative values are reserved
 * for runs that want no rows: SCHEMA_ONLY (the columns only, e.g. metadata before execute) and
 * PLAN_ONLY (the query is only planned).
 */
public final class ModeUtil {
  public static final int SCHEMA_ONLY = -1;
  public static final int PLAN_ONLY = -2;

  private ModeUtil() {
  }

  public static boolean isSchemaOnly(int mode) {
    return mode == SCHEMA_ONLY;
  }

  public static boolean isPlanOnly(int mode) {
    return mode == PLAN_ONLY;
  }

  /** The most rows wanted, or -1 for no limit. */
  public static int rowLimit(int mode) {
    return mode > 0 ? mode : -1;
  }
}
