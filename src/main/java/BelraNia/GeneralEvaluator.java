package BelraNia;

/**
 * The query evaluator chosen by the NewGeneralEvaluation setting: it walks the query as the legacy
 * one does.
 */
public class GeneralEvaluator extends LegacyEvaluator {
}
