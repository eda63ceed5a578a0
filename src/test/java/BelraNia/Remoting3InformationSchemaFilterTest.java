package BelraNia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class Remoting3InformationSchemaFilterTest {

    private static Evaluation evaluate(String sql) {
        return new InformationSchemaFilter().evaluate(new RowQuery(ParsedQuery.parse(sql), 1));
    }

    @Test
    void equalityOnSchemaAndTableNameIsFullyHandled() {
        Evaluation e = evaluate("SELECT * FROM INFORMATION_SCHEMA.TABLES WHERE table_schema = 'main' AND TABLE_NAME = 'users'");
        assertEquals(EvaluationStatus.Complete, e.getStatus());
        assertTrue(e.getUnsupported().isEmpty());
    }

    @Test
    void otherColumnsOperatorsNotAndOrAreLeftUnhandled() {
        Evaluation e = evaluate("SELECT * FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = 'main' AND TABLE_TYPE = 'VIEW'"
            + " AND TABLE_NAME <> 'x' AND NOT (TABLE_NAME = 'y') AND (TABLE_SCHEMA = 'a' OR TABLE_SCHEMA = 'b') ORDER BY TABLE_NAME");
        assertEquals(EvaluationStatus.Partial, e.getStatus());
        assertEquals(5, e.getUnsupported().size());
        assertEquals("TABLE_TYPE = 'VIEW'", ((Session) e.getUnsupported().get(0)).toSql());
        assertEquals("TABLE_NAME <> 'x'", ((Session) e.getUnsupported().get(1)).toSql());
        assertTrue(e.getUnsupported().get(2) instanceof LogicalExpression);
        assertEquals(LogicalOperator.Not, ((LogicalExpression) e.getUnsupported().get(2)).getOperator());
        assertEquals(LogicalOperator.Or, ((LogicalExpression) e.getUnsupported().get(3)).getOperator());
        assertTrue(e.getUnsupported().get(4) instanceof OrderClause);
    }

    @Test
    void queryWithoutCriteriaIsComplete() {
        assertEquals(EvaluationStatus.Complete, evaluate("SELECT * FROM INFORMATION_SCHEMA.TABLES").getStatus());
    }
}
