package BelraNia;

final class ColumnFilterBuilder
{

    /**
     * <p>Builds a new instance of <code>ColumnFilterBuilder</code> using the
     * specified set of columns.</p>
     *
     * @param columns       The set of columns.
     * @param filterColumns The set of filterable columns.
     */
    public ColumnFilterBuilder(TableInfo[] columns, TableInfo[] filterColumns)
    {
        this.columns       = columns;
        this.filterColumns = filterColumns;

        // columnIndexes[i] holds the position of columns[i] in filterColumns, or -1 when it cannot
        // be filtered.
        this.columnIndexes = new int[columns.length];

        for (int i = 0; i < this.columns.length; i++)
        {
            TableInfo column = this.columns[i];
            int filterIndex = indexOfColumn(this.filterColumns, column.getName());

            this.columnIndexes[i] = filterIndex;
        }
    }

    /**
     * <p>Builds and returns a session filter corresponding to the specified
     * field values.</p>
     *
     * @param fields An array of generic field values.
     *
     * @return Returns an instance of <code>ProviderBase</code>
     * wrapping a filter on the specified fields.
     *
     * @throws Exception Thrown if the filter could not be built.
     */
    public ProviderBase buildFilter(Object[] fields) throws Exception
    {
        Session filter = null;

        for (int i = 0; i < this.columnIndexes.length; i++)
        {
            TableInfo column = this.columns[i];
            int columnIndex = this.columnIndexes[i];

            if (columnIndex != -1)
            {
                // fields is indexed by position in filterColumns, not in columns, so it must be at
                // least as long as filterColumns.
                FormattedValue value = new FormattedValue(column.getDataType(), fields[columnIndex], "yyyy-MM-dd'T'HH:mm:ss.fffzzz");

                TypedValue field = new TypedValue("@" + column.getName(), value);
                Comparison fieldFilter = new Comparison(new ColumnRef(column.getName()), ComparisonOperator.EQUAL, field);

                // Comparisons are chained left to right with AND; for columns a and b the result
                // is (a = @a) AND (b = @b).
                if (filter != null)
                    filter = new LogicalExpression(filter, LogicalOperator.And, fieldFilter);
                else
                    filter = fieldFilter;
            }
        }

        // When no column can be filtered, the wrapper holds a null filter.
        return new SessionWrapper(filter);
    }

    private final TableInfo[] columns;
    private final TableInfo[] filterColumns;
    private final int[] columnIndexes;

    private static int indexOfColumn(TableInfo[] columns, String columnName)
    {
        // Names are matched case-insensitively, and the first match wins.
        for (int i = 0; i < columns.length; i++)
            if (JsonUtil.equalsIgnoreCase(columns[i].getName(), columnName))
                return i;

        return -1;
    }

    /**
     * <p>Returns an array of <code>ColumnMetadata</code> elements
     * containing those columns which are filterable from the specified set of
     * columns.</p>
     *
     * @param columns The set of columns from which to extract the filterable
     *                columns.
     *
     * @return Returns an array of filterable columns.
     */
    public static TableInfo[] getFilterableColumns(TableInfo[] columns)
    {
        ContinuationToken list = new ContinuationToken();
        for (TableInfo column : columns)
        {
            if (column.isFilterable())
                list.add(column);
        }
        return list.toArray();
    }

    /**
     * <p>Returns a fields list object, containing all fields associated with
     * the specified session filter.</p>
     *
     * @param filter The session filter from which to extract fields.
     *
     * @return Returns an instance of <code>ParameterList</code>
     * containing the fields from the session filter.
     */
    public static QueryParams toFieldList(Session filter)
    {
        QueryParams fieldList = new QueryParams();
        addFields(fieldList, filter);

        return fieldList;
    }

    /**
     * <p>Recursively adds all comparison fields from the specified
     * <code>Session</code> instance to the specified
     * <code>ParameterList</code> instance.</p>
     *
     * @param fields The fields list to which to add the fields.
     * @param filter The filter from which to retrieve comparison fields.
     */
    private static void addFields(QueryParams fields, Session filter)
    {
        if (filter instanceof Comparison)
        {
            Comparison cmp = (Comparison)filter;
            // Assumes the operand of every comparison is a ParameterExpression, which holds for
            // filters built by buildFilter.
            TypedValue field = (TypedValue)cmp.getRight();

            fields.add(new TypedValue2(field.getName(), field.getValue().getValue()));
        }
        else if (filter instanceof LogicalExpression)
        {
            LogicalExpression lst = (LogicalExpression)filter;

            addFields(fields, lst.getLeft());
            // Left is added before right, so fields come out in the same order buildFilter
            // combined them.
            addFields(fields, lst.getRight());
        }
    }
}
