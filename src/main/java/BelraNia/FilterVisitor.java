/*
 * Walks a parsed query and prunes its select list using table column metadata from a
 * MetadataSource. visitTable and visitClause only descend, running a fresh visitor over each
 * subquery they reach and following join and derived tables. visitColumn does the pruning for one
 * query. Metadata lookups and nested visits swallow their exceptions, so a failure there does not
 * stop the outer visit.
 */
package BelraNia;

/**
 * Filters the select lists of queries against the column metadata of their tables.
 */
final class FilterVisitor implements NodeVisitor
{
    private MetadataSource dispatcher;

    public FilterVisitor(MetadataSource dispatcher)
    {
        this.dispatcher = dispatcher;
    }

    @Override
    public void visitTable(TableReference tableRef) throws JsonException
    {
        // Subqueries get their own visitor, and any exception from that visit is discarded.
        if (tableRef.hasSubquery())
        {
            SelectQuery selectQuery = tableRef.getSubquery();
            try
            {
                selectQuery.accept(new FilterVisitor(dispatcher));
            }
            catch (Exception e)  {}
        }

        if (tableRef.hasJoin()) {
            this.visitTable(tableRef.getJoinTable());
        }

        if (tableRef.hasDerived()) {
            this.visitTable(tableRef.getDerived().getTable());
        }
    }

    @Override
    public void visitColumn(FromClause fromClause) throws JsonException
    {
        if (!(fromClause instanceof SelectQueryWithColumns))
            return;
        SelectQueryWithColumns selectQuery = (SelectQueryWithColumns) fromClause;

        // A query with neither the all-columns flag nor any select items has nothing to prune.
        if (!selectQuery.isAllColumns() && 0 == selectQuery.getSelectItems().size())
        {
            return;
        }

        ColumnList2 columnRefs = new ColumnList2();
        TableReference source = fromClause.getTable();
        if (!source.isResolvable())
        {
            return;
        }

        TableInfo[] actualColumns = new TableInfo[0];
        try
        {
            // If the lookup fails, the matcher gets an empty array, so no column matches and every
            // rank is zero.
            actualColumns = this.dispatcher.findEntries(source.getSchema(), source.getName(), null);
        }
        catch (Exception e)
        {

        }
        ColumnMatcher columnMatcher = new ColumnMatcher(actualColumns);
        ColumnCollector.collect(fromClause.getSource(), columnRefs, columnMatcher);
        // When collecting over fromClause.getSource() yields no references, the all-columns flag
        // is cleared.
        if (columnRefs.size() == 0)
        {
            selectQuery.setAllColumns(false);
        }
        ColumnList2 columns = new ColumnList2();
        ColumnList2 remaining = new ColumnList2();
        // Each select item is checked alone. Items that are not a ColumnRef are always kept, and a
        // ColumnRef is kept only if ColumnCollector yields at least one reference for it under the
        // matcher.
        for (int k = 0; k < selectQuery.getSelectItems().size(); k++)
        {
            columns.clear();
            columnRefs.clear();
            Session expression = (Session) selectQuery.getSelectItems().get(k);
            if (expression instanceof ColumnRef)
            {
                columns.add((ColumnRef) expression);
            }
            if (0 == columns.size())
            {
                remaining.add(expression);
            }
            else
            {
                ColumnCollector.collect(columns, columnRefs, columnMatcher);
                if (columnRefs.size() > 0)
                {
                    remaining.add(expression);
                }
            }
        }

        // The list is replaced only when at least one item was dropped, and it keeps the query's
        // DISTINCT setting.
        if (remaining.size() != selectQuery.getSelectItems().size())
        {
            selectQuery.setItems(remaining, selectQuery.isDistinct());
        }
    }

    @Override
    public void visitExpression(ColumnRef columnRef) throws JsonException
    {
    }

    @Override
    public void visitClause(Condition clause) throws JsonException
    {
        SelectQuery selectQuery = null;
        if (clause instanceof SubqueryClause)
        {
            selectQuery = ((SubqueryClause) clause).getSubquery();
        }

        if (clause instanceof ExistsClause)
        {
            selectQuery = ((ExistsClause) clause).getSubquery();
        }

        // Clauses without a subquery are ignored; a subquery gets its own visitor, and its
        // exceptions are discarded.
        if (selectQuery == null)
        {
            return;
        }
        try
        {
            selectQuery.accept(new FilterVisitor(dispatcher));
        }
        catch (Exception e)  {}
    }

    /**
     * Ranks a reference -1 only when it is a ParamColumnRef whose name matches, ignoring case, a
     * key column in the metadata; every other reference ranks 0.
     */
    final class ColumnMatcher<T extends ColumnRef> implements Ranker<T>
    {
        private final TableInfo[] columns;

        public ColumnMatcher(TableInfo[] items)
        {
            this.columns = items;
        }

        @Override
        public int rank(T ref)
        {
            if (!(ref instanceof ParamColumnRef))
            {
                return 0;
            }

            TableInfo column = findColumn(ref.getColumnName());
            if (null == column)
            {
                return 0;
            }

            if (!column.isKey())
            {
                return 0;
            }

            return -1;
        }

        /**
         * Returns the first case-insensitive name match, or null, which is always the result when
         * the metadata array is empty.
         */
        private TableInfo findColumn(String columnName)
        {
            for (TableInfo c : this.columns)
            {
                if (JsonUtil.equalsIgnoreCase(columnName, c.getName()))
                {
                    return c;
                }
            }
            return null;
        }
    }

}
