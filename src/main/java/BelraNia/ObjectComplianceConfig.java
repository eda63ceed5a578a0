package BelraNia;

/**
 * The compliance settings of a Wasabi object: retention time, conditional hold, legal hold and the
 * SHA256 the service reports.
 */
public class ObjectComplianceConfig {

  private String retentionTime = "";
  private String conditionalHold = "";
  private String legalHold = "";
  private String sha256 = "";

  public void clear() {
    this.retentionTime = "";
    this.conditionalHold = "";
    this.legalHold = "";
    this.sha256 = "";
  }

  public String getRetentionTime() {
    return this.retentionTime;
  }

  public void setRetentionTime(String retentionTime) {
    this.retentionTime = retentionTime;
  }

  public String getConditionalHold() {
    return this.conditionalHold;
  }

  public void setConditionalHold(String conditionalHold) {
    this.conditionalHold = conditionalHold;
  }

  public String getLegalHold() {
    return this.legalHold;
  }

  public void setLegalHold(String legalHold) {
    this.legalHold = legalHold;
  }

  public String getSha256() {
    return this.sha256;
  }

  public void setSha256(String sha256) {
    this.sha256 = sha256;
  }
}
