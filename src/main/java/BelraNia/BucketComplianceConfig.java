package BelraNia;

/**
 * The compliance settings of a Wasabi bucket: status, lock time, whether it is locked, the
 * retention days (-1 when not given), conditional hold and delete after retention.
 */
public class BucketComplianceConfig {

  private String status = "";
  private String lockTime = "";
  private String isLocked = "";
  private int retentionDays = -1;
  private String conditionalHold = "";
  private String deleteAfterRetention = "";

  public void clear() {
    this.status = "";
    this.lockTime = "";
    this.isLocked = "";
    this.retentionDays = -1;
    this.conditionalHold = "";
    this.deleteAfterRetention = "";
  }

  public String getStatus() {
    return this.status;
  }

  public void setStatus(String status) {
    this.status = status;
  }

  public String getLockTime() {
    return this.lockTime;
  }

  public void setLockTime(String lockTime) {
    this.lockTime = lockTime;
  }

  public void setIsLocked(String isLocked) {
    this.isLocked = isLocked;
  }

  public int getRetentionDays() {
    return this.retentionDays;
  }

  public void setRetentionDays(int retentionDays) {
    this.retentionDays = retentionDays;
  }

  public String getConditionalHold() {
    return this.conditionalHold;
  }

  public void setConditionalHold(String conditionalHold) {
    this.conditionalHold = conditionalHold;
  }

  public String getDeleteAfterRetention() {
    return this.deleteAfterRetention;
  }

  public void setDeleteAfterRetention(String deleteAfterRetention) {
    this.deleteAfterRetention = deleteAfterRetention;
  }
}
