package BelraNia;

/**
 * A SELECT run against a driver given to it (the local copy of the tables in the cache database)
 * instead of the connection's driver.
 */
class LocalQuery extends SelectStatement {
  private ConnectionContext driver;

  public void setDriver(ConnectionContext driver) {
    this.driver = driver;
  }

  /** Not cached: the rows come from the cache database itself. */
  @Override
  protected boolean cacheable(ParsedQuery cmd) {
    return false;
  }

  @Override
  protected ConnectionContext source() throws Exception {
    return driver != null ? driver : super.source();
  }
}
