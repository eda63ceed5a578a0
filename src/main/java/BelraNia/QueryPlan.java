package BelraNia;

/**
 * A node of a query plan: an engine layer in a driver chain and the plan it works under. The
 * topmost parent is the statement the plan was made for (a PlanSource).
 */
public interface QueryPlan {
  QueryPlan getParent();

  void setParent(QueryPlan parent);
}
