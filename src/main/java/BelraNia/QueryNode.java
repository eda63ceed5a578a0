/*
 * A plan node of type 1 whose source, parameters, depth, alias and table reference are fixed at
 * construction. Only the child plan can change, because setSource does nothing. createCursor
 * ignores its type argument; it builds a cursor from the alias and table, binds it to this node
 * and then initialises it.
 */
package BelraNia;

/**
 * A query plan node backed by a row source.
 */
final class QueryNode implements PlanNode {

    private final RowSource source;
    private final QueryParams schema;
    private final int depth;
    private final String alias;
    private final TableReference table;
    private QueryPlan child;


    public QueryNode(String alias, TableReference table, RowSource source, QueryParams schema, int number) {

        this.alias = alias;
        this.table = table;

        this.source = source;
        this.schema = schema;
        // The depth is the constructor's number argument.
        this.depth = number;

    }

    @Override
    public RowSource getSource() {
        return source;
    }

    @Override
    public int getNodeType() {
        return 1;
    }

    @Override
    public int getDepth() {
        return depth;
    }

    @Override
    public QueryParams getParams() {
        return schema;
    }

    @Override
    public void setSource(RowSource newSource) throws Exception {
        //does not apply
    }

    @Override
    public PlanCursor createCursor(int type) throws Exception {
        PlanCursor result = CursorFactory.create(alias, table);
        result.bind(this);
        result.init();
        return result;
    }

    @Override
    public void setChild(QueryPlan plan) {
        child = plan;
    }

    @Override
    public QueryPlan getChild() {
        return child;
    }


}
