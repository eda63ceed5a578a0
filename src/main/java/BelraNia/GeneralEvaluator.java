package BelraNia;

/**
 * The query evaluator chosen by the NewGeneralEvaluation setting: it walks the query as the legacy
 * one does and keeps the connection it is given, for the evaluations that consult its metadata.
 */
public class GeneralEvaluator extends LegacyEvaluator {
  private MetadataSource connection;

  @Override
  public void setConnection(MetadataSource connection) {
    this.connection = connection;
  }

  public MetadataSource getConnection() {
    return this.connection;
  }
}
