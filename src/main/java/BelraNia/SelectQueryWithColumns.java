package BelraNia;

/**
 * SELECT [DISTINCT] [TOP n] items [FROM tables] [WHERE] [GROUP BY] [HAVING] [ORDER BY]
 * [LIMIT n] [OFFSET m] [cache clause].
 */
public class SelectQueryWithColumns extends SelectQuery {
    private boolean distinct;
    private boolean allColumns;
    private ColumnList2<ColumnRef> columns = new ColumnList2<ColumnRef>();
    private Session where;
    private ColumnList2<GroupItem> groupBy = new ColumnList2<GroupItem>();
    private Session having;
    private ColumnList2<OrderClause> orderBy = new ColumnList2<OrderClause>();
    private Session limit;
    private Session offset;
    private CacheClause cacheClause;

    public SelectQueryWithColumns(SqlDialect dialect) {
        super(dialect);
    }

    @Override
    public ColumnList2<ColumnRef> getColumns() {
        return columns;
    }

    /** The select items; * is among them as a Wildcard and also sets isAllColumns. */
    public ColumnList2<ColumnRef> getSelectItems() {
        return columns;
    }

    public boolean isAllColumns() {
        return allColumns;
    }

    public void setAllColumns(boolean allColumns) {
        this.allColumns = allColumns;
    }

    public boolean isDistinct() {
        return distinct;
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
    public void setColumns(ColumnList2 columns) {
        this.columns = new ColumnList2<ColumnRef>(columns);
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
    public void setItems(ColumnList2 items, boolean distinct) {
        this.columns = new ColumnList2<ColumnRef>(items);
        this.distinct = distinct;
    }

    void setTable(TableReference table) {
        this.table = table;
    }

    /** The tables read: the FROM table and the tables joined to it. */
    public ColumnList2<TableReference> getTables() {
        return table == null ? new ColumnList2<TableReference>() : table.getTables();
    }

    /** The FROM table with the given alias or name; the first FROM table when alias is null. */
    public TableReference getTable(String alias) {
        if (alias == null) {
            return table;
        }
        for (TableReference t : getTables()) {
            if (alias.equalsIgnoreCase(t.getAlias()) || alias.equalsIgnoreCase(t.getName())) {
                return t;
            }
        }
        return null;
    }

    @Override
    public Session getWhere() {
        return where;
    }

    public void setWhere(Session where) {
        this.where = where;
    }

    public ColumnList2<GroupItem> getGroupBy() {
        return groupBy;
    }

    public Session getHaving() {
        return having;
    }

    public void setHaving(Session having) {
        this.having = having;
    }

    public ColumnList2<OrderClause> getOrderBy() {
        return orderBy;
    }

    /** The row limit (LIMIT n or TOP n), or null. */
    public Session getLimit() {
        return limit;
    }

    public void setLimit(Session limit) {
        this.limit = limit;
    }

    public Session getOffset() {
        return offset;
    }

    void setOffset(Session offset) {
        this.offset = offset;
    }

    void setDistinct(boolean distinct) {
        this.distinct = distinct;
    }

    public CacheClause getCacheClause() {
        return cacheClause;
    }

    void setCacheClause(CacheClause cacheClause) {
        this.cacheClause = cacheClause;
    }

    /**
     * Shows the visitor the FROM table, the query, then every expression of every clause.
     */
    @Override
    public void accept(NodeVisitor visitor) throws Exception {
        super.accept(visitor);
        for (ColumnRef c : columns) {
            c.accept(visitor);
        }
        for (TableReference t = table; t != null; t = t.getJoinTable()) {
            if (t.getJoinCondition() != null) {
                t.getJoinCondition().accept(visitor);
            }
        }
        if (where != null) {
            where.accept(visitor);
        }
        for (GroupItem g : groupBy) {
            g.getExpression().accept(visitor);
        }
        if (having != null) {
            having.accept(visitor);
        }
        for (OrderClause o : orderBy) {
            o.getExpression().accept(visitor);
        }
        if (limit != null) {
            limit.accept(visitor);
        }
        if (offset != null) {
            offset.accept(visitor);
        }
    }

    @Override
    public String toSql() {
        StringBuilder sb = new StringBuilder("SELECT ");
        if (distinct) {
            sb.append("DISTINCT ");
        }
        boolean star = allColumns;
        for (ColumnRef c : columns) {
            star &= !(c instanceof Wildcard && c.getTable() == null);
        }
        if (star) {
            sb.append('*');
        }
        for (int i = 0; i < columns.size(); i++) {
            sb.append(i > 0 || star ? ", " : "").append(columns.get(i).toSql());
        }
        if (table != null) {
            sb.append(" FROM ").append(table.toFromSql());
        }
        if (where != null) {
            sb.append(" WHERE ").append(where.toSql());
        }
        for (int i = 0; i < groupBy.size(); i++) {
            sb.append(i == 0 ? " GROUP BY " : ", ").append(groupBy.get(i).toSql());
        }
        if (having != null) {
            sb.append(" HAVING ").append(having.toSql());
        }
        for (int i = 0; i < orderBy.size(); i++) {
            sb.append(i == 0 ? " ORDER BY " : ", ").append(orderBy.get(i).toSql());
        }
        if (limit != null) {
            sb.append(" LIMIT ").append(limit.toSql());
        }
        if (offset != null) {
            sb.append(" OFFSET ").append(offset.toSql());
        }
        return sb.toString();
    }

    @Override
    public Object clone() {
        SelectQueryWithColumns copy = new SelectQueryWithColumns(dialect);
        copy.copyFrom(this);
        return copy;
    }

    @Override
    protected void copyFrom(FromClause source) {
        super.copyFrom(source);
        SelectQueryWithColumns s = (SelectQueryWithColumns) source;
        distinct = s.distinct;
        allColumns = s.allColumns;
        columns = new ColumnList2<ColumnRef>(s.columns);
        where = s.where;
        groupBy = new ColumnList2<GroupItem>(s.groupBy);
        having = s.having;
        orderBy = new ColumnList2<OrderClause>(s.orderBy);
        limit = s.limit;
        offset = s.offset;
        cacheClause = s.cacheClause;
    }
}
