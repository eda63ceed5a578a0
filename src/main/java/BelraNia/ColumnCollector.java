package BelraNia;

import java.util.List;

/**
 * Gathers the column references inside expressions that a Ranker does not reject.
 */
public final class ColumnCollector {
    private ColumnCollector() {
    }

    /**
     * Adds to found every column reference in the given expressions (and inside them) whose rank
     * is not negative.
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public static void collect(List source, List found, Ranker ranker) throws JsonException {
        for (Object item : source) {
            if (item instanceof SelectExpression) {
                ColumnList2<Session> inner = new ColumnList2<Session>();
                inner.add(((SelectExpression) item).getExpression());
                collect(inner, found, ranker);
            } else if (item instanceof ColumnRef) {
                if (ranker.rank(item) >= 0) {
                    found.add(item);
                }
            } else if (item instanceof Session) {
                ((Session) item).accept(new NodeVisitor() {
                    public void visitTable(TableReference table) {
                    }

                    public void visitColumn(FromClause fromClause) {
                    }

                    public void visitExpression(ColumnRef column) {
                        if (ranker.rank(column) >= 0) {
                            found.add(column);
                        }
                    }

                    public void visitClause(Condition clause) {
                    }
                });
            }
        }
    }
}
