package BelraNia;

/**
 * A result whose rows are fetched later, page by page: the query is logged when the last page
 * has been read, not when the statement returns.
 */
public interface DeferredResult extends ResultSetWrapper {
	boolean isDeferred();
}
