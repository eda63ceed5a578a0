package BelraNia;

/**
 * A relative date literal of a query (TODAY, NEXT_N_YEARS:n ...): it stands for the range of
 * instants from its lower bound (included) to its upper bound (excluded), computed when asked in
 * the connection's date convention. count is the n of the N_ forms.
 */
abstract class AbstractFunction {
  protected final MetadataSource connection;
  protected int count;

  protected AbstractFunction(MetadataSource connection) {
    this.connection = connection;
  }

  public abstract String getName();

  public abstract TypedValue getLowerBound();

  public abstract TypedValue getUpperBound();
}
