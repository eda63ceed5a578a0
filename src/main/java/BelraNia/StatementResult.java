package BelraNia;

/**
 * A result that knows the statement node it is the result of.
 */
public interface StatementResult extends ResultSetWrapper {
  FromClause getFromClause();
}
