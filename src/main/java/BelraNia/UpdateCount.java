package BelraNia;

/**
 * The counts and message an OK packet carries.
 */
class UpdateCount {
  public final long affectedRows;
  public final long lastInsertId;
  public final int warnings;
  public final String message;

  public UpdateCount(long affectedRows, long lastInsertId, int warnings, String message) {
    this.affectedRows = affectedRows;
    this.lastInsertId = lastInsertId;
    this.warnings = warnings;
    this.message = message;
  }

  /** The count of rows a statement changed, nothing else. */
  public UpdateCount(long affectedRows) {
    this(affectedRows, 0, 0, "");
  }
}
