package BelraNia;

import java.util.List;

/**
 * The record of the last batch a connection ran (INSERT, UPDATE, DELETE or UPSERT): the statement,
 * the table it changed, the id of the batch and one result item per row (the key column, Success,
 * ErrorMessage, ErrorStatusCode). sys_identity lists it.
 */
public class BatchInfo {
  private final ParsedQuery statement;
  private final TableReference table;
  private final String batchId;
  private final List<ConnectionProperties> results;

  public BatchInfo(ParsedQuery statement, TableReference table, String batchId,
      List<ConnectionProperties> results) {
    this.statement = statement;
    this.table = table;
    this.batchId = batchId;
    this.results = results;
  }

  public ParsedQuery getStatement() {
    return statement;
  }

  public TableReference getTable() {
    return table;
  }

  public String getBatchId() {
    return batchId;
  }

  /** The per-row results, or null when the batch left them in the stored LastResultInfo result. */
  public List<ConnectionProperties> getResults() {
    return results;
  }
}
