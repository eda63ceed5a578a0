package BelraNia;

/**
 * The counts and message an OK packet carries.
 */
class StatusPacket {
  public final long affectedRows;
  public final long lastInsertId;
  public final int warnings;
  public final String message;

  public StatusPacket(long affectedRows, long lastInsertId, int warnings, String message) {
    this.affectedRows = affectedRows;
    this.lastInsertId = lastInsertId;
    this.warnings = warnings;
    this.message = message;
  }
}
