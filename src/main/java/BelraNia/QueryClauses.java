package BelraNia;

import java.util.ArrayList;
import java.util.List;

/**
 * The parts of a query its source takes (they are handed to the source with the rows asked for)
 * and the parts left to the engine, as a QueryEvaluator found them. Until they are set the source
 * was asked nothing (status None).
 */
public class QueryClauses {
  private final FromClause query;
  private List<Object> supported = new ArrayList<Object>();
  private List<Object> unsupported = new ArrayList<Object>();
  private EvaluationStatus status = EvaluationStatus.None;

  public QueryClauses(FromClause query) {
    this.query = query;
  }

  public FromClause getQuery() {
    return query;
  }

  public void setClauses(List<Object> unsupported, List<Object> supported, EvaluationStatus status) {
    this.unsupported = unsupported;
    this.supported = supported;
    this.status = status;
  }

  public EvaluationStatus getStatus() {
    return status;
  }

  /** Whether the source takes that part (the very node the evaluator was shown). */
  public boolean isSupported(Object part) {
    for (Object o : supported) {
      if (o == part) {
        return true;
      }
    }
    return false;
  }

  public List<Object> getUnsupported() {
    return unsupported;
  }
}
