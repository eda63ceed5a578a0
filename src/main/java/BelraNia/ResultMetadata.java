package BelraNia;

/**
 * The metadata of a statement's result as the source reported it: the connection it came from, the
 * table (null for a query) and the columns.
 */
public class ResultMetadata {
  private final MetadataSource connection;
  private final TableReference table;
  private final ContinuationToken columns;

  public ResultMetadata(MetadataSource connection, TableReference table, ContinuationToken columns) {
    this.connection = connection;
    this.table = table;
    this.columns = columns;
  }

  public ContinuationToken getColumns() {
    return columns;
  }
}
