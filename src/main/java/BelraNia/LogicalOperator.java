package BelraNia;

/**
 * AND, OR and NOT of conditions.
 */
public enum LogicalOperator {
    And, Or, Not
}
