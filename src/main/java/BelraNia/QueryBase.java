package BelraNia;

/**
 * The progress of a query read page by page: the rows read so far, the token of the page asked
 * for next (pendingToken), the handle of the page being read (nextCursor) and when the last page
 * was asked for.
 */
public class QueryBase {
  protected int rowsFetched;
  protected String pendingToken;
  protected ResultHandle nextCursor;
  protected long lastFetchTime;
}
