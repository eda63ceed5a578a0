/*
 * Decides which parts of a SELECT over information-schema data can be handled, and records every
 * part it cannot handle in one Evaluation. A query with no WHERE is marked complete at once;
 * otherwise the base visitor walks the query and these overrides judge each piece. Accepted
 * filters are equality tests of the four schema and table columns against a non-column value. OR,
 * negation, joins, grouping and ordering are recorded as unsupported.
 */
package BelraNia;

public final class InformationSchemaFilter
    extends LegacyEvaluator
{
    /**
     * visitSelect returns this same object every time, so the findings from several calls on one
     * instance add up.
     */
    private Evaluation  collector = new Evaluation();
    private static final String TABLE_SCHEMA_COLUMN = "TABLE_SCHEMA";
    private static final String TABLE_NAME_COLUMN = "TABLE_NAME";
    private static final String CONSTRAINT_SCHEMA_COLUMN = "CONSTRAINT_SCHEMA";
    private static final String REFERENCED_TABLE_SCHEMA_COLUMN = "REFERENCED_TABLE_SCHEMA";


    @Override
    protected Evaluation visitSelect(final SelectQuery selectQuery)
    {
        if (selectQuery.getWhere() == null)
            collector.setStatus(EvaluationStatus.Complete);
        else
            super.visitSelect(selectQuery);
        
        return collector;
    }


    @Override
    protected boolean visitCondition(final Session condition)
    {
        if (condition instanceof LogicalExpression)
        {
            // An OR is rejected as a whole and its operands are not visited; other logical
            // operators are handed to the base walker.
            if (((LogicalExpression)condition).getOperator() == LogicalOperator.Or)
            {
                collector.getUnsupported().add(condition);
                return false;
            }
            else
                return super.visitCondition(condition);
        }

        // Conditions that are neither logical expressions nor comparisons go to the base class.
        if (!(condition instanceof Comparison))                                 
            return super.visitCondition(condition);

        Comparison comparisonTerm = (Comparison)condition;
        // Example: TABLE_NAME = 'orders' is accepted, with column names compared ignoring case.
        // TABLE_NAME > 'a', or a column compared to another column, is recorded as unsupported.
        if ((comparisonTerm.getLeft() instanceof ColumnRef)
            && !(comparisonTerm.getRight() instanceof ColumnRef))
        {
            String columnName = ((ColumnRef)comparisonTerm.getLeft()).getColumnName();
            if ((comparisonTerm.getOperator() == ComparisonOperator.EQUAL) 
                && (JsonUtil.equalsIgnoreCase(columnName,
                                          TABLE_SCHEMA_COLUMN)
                || JsonUtil.equalsIgnoreCase(columnName, TABLE_NAME_COLUMN)
                || JsonUtil.equalsIgnoreCase(columnName, CONSTRAINT_SCHEMA_COLUMN)
                || JsonUtil.equalsIgnoreCase(columnName,
                                          REFERENCED_TABLE_SCHEMA_COLUMN)))
                return true;
        }

        collector.getUnsupported().add(condition);
        return false;
    }


    @Override
    protected boolean visitNegated(final Session condition)
    {
        collector.getUnsupported().add(condition);
        return false;
    }


    @Override
    protected boolean visitJoin(final TableReference join)
    {
        // A null join means the query has no join, which is accepted.
        if (null == join)
            return true;

        collector.getUnsupported().add(join);

        return false;
    }


    @Override
    protected boolean visitGroup(final GroupItem group)
    {
        collector.getUnsupported().add(group);
        return false;
    }


    @Override
    protected boolean visitOrder(final OrderClause order)
    {
        collector.getUnsupported().add(order);
        return false;
    }
}
