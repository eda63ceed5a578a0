package BelraNia;

/**
 * The results of the statements of one query, sent one after the other.
 */
class CompositeResult extends ParsedValue {
  private final ParsedValue[] results;

  public CompositeResult(ParsedValue[] results) {
    this.results = results;
  }

  @Override
  public void execute() {
    for (ParsedValue r : results) {
      r.execute();
    }
  }

  @Override
  public int getResultCount() {
    int count = -1;
    for (ParsedValue r : results) {
      if (r.getResultCount() >= 0) {
        count = Math.max(count, 0) + r.getResultCount();
      }
    }
    return count;
  }
}
