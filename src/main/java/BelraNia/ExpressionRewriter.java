package BelraNia;

/**
 * Rewrites the conditions of a query: each is handed to rewrite(Session), which a subclass
 * overrides for the expressions it changes; the base walks into AND, OR and NOT.
 */
public abstract class ExpressionRewriter {
    /** The query being rewritten. */
    protected SelectQueryWithColumns statement;

    /**
     * Rewrites the WHERE and HAVING conditions of the query's SELECT; true when one changed.
     */
    public boolean rewrite(ParsedQuery query) throws Exception {
        if (!(query.getStatement() instanceof SelectQueryWithColumns)) {
            return false;
        }
        statement = (SelectQueryWithColumns) query.getStatement();
        boolean changed = false;
        Session where = statement.getWhere();
        if (where != null) {
            Session w = rewrite(where);
            if (w != where) {
                statement.setWhere(w);
                changed = true;
            }
        }
        Session having = statement.getHaving();
        if (having != null) {
            Session h = rewrite(having);
            if (h != having) {
                statement.setHaving(h);
                changed = true;
            }
        }
        return changed;
    }

    /** Returns the expression itself, or a new one when a part inside it was rewritten. */
    protected Session rewrite(Session e) throws Exception {
        if (e instanceof LogicalExpression) {
            LogicalExpression l = (LogicalExpression) e;
            Session left = rewrite(l.getLeft());
            Session right = l.getRight() == null ? null : rewrite(l.getRight());
            if (left != l.getLeft() || right != l.getRight()) {
                return new LogicalExpression(left, l.getOperator(), right);
            }
        }
        return e;
    }
}
