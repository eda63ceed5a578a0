package BelraNia;

/**
 * A node of a physical plan: its kind (getNodeType), depth, parameters, the rows it reads and the
 * plan below it; createCursor opens a cursor over its rows.
 */
public interface PlanNode {
  RowSource getSource();

  int getNodeType();

  int getDepth();

  QueryParams getParams();

  void setSource(RowSource source) throws Exception;

  /** mode as ModeUtil reads it. */
  PlanCursor createCursor(int mode) throws Exception;

  void setChild(QueryPlan plan);

  QueryPlan getChild();
}
