package BelraNia;

/**
 * The query evaluator used when the general one is not chosen: walks a parsed SELECT (WHERE
 * conditions, joins, GROUP BY and ORDER BY items) and asks one hook per part whether the source
 * can handle it. Each hook accepts its part here; subclasses narrow what is accepted and record
 * what they leave to be done locally.
 */
public class LegacyEvaluator implements QueryEvaluator
{
    /**
     * Evaluates the SELECT of the query. When the walk leaves the status undecided, the query is
     * complete if nothing was left unsupported and partial otherwise.
     */
    public Evaluation evaluate(RowQuery query)
    {
        Evaluation result = visitSelect(query.getSqlText().getSelect());
        if (result.getStatus() == EvaluationStatus.None)
            result.setStatus(result.getUnsupported().isEmpty() ? EvaluationStatus.Complete : EvaluationStatus.Partial);
        return result;
    }

    /**
     * Visits the WHERE condition, the join of every table read, the GROUP BY and the ORDER BY
     * items. Every part is visited, also after one was refused, so that all refusals are seen.
     */
    protected Evaluation visitSelect(final SelectQuery selectQuery)
    {
        Evaluation result = new Evaluation();
        Session where = selectQuery.getWhere();
        if (where != null)
            record(result, where, visitCondition(where));
        if (selectQuery instanceof SelectQueryWithColumns)
        {
            SelectQueryWithColumns query = (SelectQueryWithColumns) selectQuery;
            for (TableReference table : query.getTables())
            {
                TableReference join = table.getJoinTable();
                boolean handled = visitJoin(join);
                if (join != null)
                    record(result, join, handled);
            }
            for (GroupItem group : query.getGroupBy())
                record(result, group, visitGroup(group));
            for (OrderClause order : query.getOrderBy())
                record(result, order, visitOrder(order));
        }
        result.setStatus(result.getUnsupported().isEmpty() ? EvaluationStatus.Complete : EvaluationStatus.Partial);
        return result;
    }

    private static void record(Evaluation result, Object part, boolean handled)
    {
        if (handled)
            result.getSupported().add(part);
        else
            result.getUnsupported().add(part);
    }

    /**
     * AND and OR are handled when both sides are (both are always visited); NOT goes to
     * visitNegated; any other condition is handled.
     */
    protected boolean visitCondition(final Session condition)
    {
        if (condition instanceof LogicalExpression)
        {
            LogicalExpression logical = (LogicalExpression) condition;
            if (logical.getOperator() == LogicalOperator.Not)
                return visitNegated(condition);
            boolean left = visitCondition(logical.getLeft());
            boolean right = visitCondition(logical.getRight());
            return left && right;
        }
        return true;
    }

    /** A NOT condition, passed whole. */
    protected boolean visitNegated(final Session condition)
    {
        return true;
    }

    /** The table joined to a table read, or null when it has none. */
    protected boolean visitJoin(final TableReference join)
    {
        return true;
    }

    protected boolean visitGroup(final GroupItem group)
    {
        return true;
    }

    protected boolean visitOrder(final OrderClause order)
    {
        return true;
    }
}
