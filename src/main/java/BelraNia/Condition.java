package BelraNia;

/**
 * A condition of a statement (WHERE, HAVING, ON, CASE WHEN); its value without a row is TRUE,
 * FALSE or UNKNOWN.
 */
public abstract class Condition extends Session {

    /** The conditions and expressions directly inside this one. */
    protected abstract Session[] getParts();

    @Override
    public void accept(NodeVisitor visitor) throws JsonException {
        visitor.visitClause(this);
        for (Session part : getParts()) {
            if (part != null) {
                part.accept(visitor);
            }
        }
    }

    @Override
    public boolean isConstant() {
        for (Session part : getParts()) {
            if (part != null && !part.isConstant()) {
                return false;
            }
        }
        return true;
    }

    static TriState truth(boolean b) {
        return b ? TriState.TRUE : TriState.FALSE;
    }

    /**
     * Orders two constant values: numbers by value, dates and strings by their natural order.
     * Returns null when either is NULL.
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    static Integer compare(ScalarValue a, ScalarValue b) {
        Object x = a.getValue();
        Object y = b.getValue();
        if (x == null || y == null) {
            return null;
        }
        if (x instanceof Number && y instanceof Number) {
            try {
                return new java.math.BigDecimal(x.toString()).compareTo(new java.math.BigDecimal(y.toString()));
            } catch (NumberFormatException e) {
                return Double.compare(((Number) x).doubleValue(), ((Number) y).doubleValue());
            }
        }
        if (x instanceof Number || y instanceof Number) {
            try {
                return new java.math.BigDecimal(x.toString().trim()).compareTo(new java.math.BigDecimal(y.toString().trim()));
            } catch (NumberFormatException e) {
                return a.toString().compareTo(b.toString());
            }
        }
        if (x instanceof Comparable && x.getClass() == y.getClass()) {
            return ((Comparable) x).compareTo(y);
        }
        return a.toString().compareTo(b.toString());
    }
}
