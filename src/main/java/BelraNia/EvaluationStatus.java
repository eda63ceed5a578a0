package BelraNia;

/**
 * How much of a query its source can run itself (QueryEvaluator): all of it (Complete), part of it
 * with the rest done locally (Partial), or none of it (None).
 */
public enum EvaluationStatus {
  None,
  Partial,
  Complete
}
