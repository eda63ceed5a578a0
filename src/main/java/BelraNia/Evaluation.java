package BelraNia;

import java.util.ArrayList;
import java.util.List;

/**
 * The answer of a QueryEvaluator: the status, and the parts of the query (conditions, joins,
 * groupings, orderings) the source handles and those left to be done locally.
 */
public class Evaluation {
  private EvaluationStatus status;
  private final List<Object> supported = new ArrayList<Object>();
  private final List<Object> unsupported = new ArrayList<Object>();

  /** Starts at None until the evaluator decides. */
  public Evaluation() {
    this(EvaluationStatus.None);
  }

  public Evaluation(EvaluationStatus status) {
    this.status = status;
  }

  public EvaluationStatus getStatus() {
    return status;
  }

  public void setStatus(EvaluationStatus status) {
    this.status = status;
  }

  public List<Object> getSupported() {
    return supported;
  }

  public List<Object> getUnsupported() {
    return unsupported;
  }
}
