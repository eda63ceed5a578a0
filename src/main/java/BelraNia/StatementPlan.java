package BelraNia;

/**
 * A statement a driver works for that is no plan node itself, seen as the root of a query plan:
 * the engine asks it for the drivers it reads and writes with.
 */
public class StatementPlan implements PlanSource {
  private final StatementListener statement;

  public StatementPlan(StatementListener statement) {
    this.statement = statement;
  }

  public StatementListener getStatement() {
    return statement;
  }

  @Override
  public ConnectionContext createDriver(DriverType type) throws Exception {
    return ((PlanSource) statement).createDriver(type);
  }
}
