package BelraNia;

/**
 * Tells how much of a query a source runs itself: the whole query (Complete), some of its parts
 * (Partial: the Evaluation lists the parts it takes and those left to the engine), or none. The
 * engine (ExecModel) asks a source that is an evaluator before it plans a SELECT.
 */
public interface QueryEvaluator
{
  Evaluation evaluate(RowQuery query) throws Exception;

  /** The connection whose metadata the evaluator may consult; evaluators that need none ignore it. */
  default void setConnection(MetadataSource connection) {
  }
}
