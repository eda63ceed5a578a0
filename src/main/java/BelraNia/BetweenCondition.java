package BelraNia;

/**
 * operand [NOT] BETWEEN low AND high.
 */
public class BetweenCondition extends Condition {
    private final Session operand;
    private final Session low;
    private final Session high;
    private final boolean not;

    public BetweenCondition(Session operand, Session low, Session high, boolean not) {
        this.operand = operand;
        this.low = low;
        this.high = high;
        this.not = not;
    }

    public Session getOperand() {
        return operand;
    }

    public Session getLow() {
        return low;
    }

    public Session getHigh() {
        return high;
    }

    public boolean isNot() {
        return not;
    }

    @Override
    protected Session[] getParts() {
        return new Session[] { operand, low, high };
    }

    @Override
    public ScalarValue getValue() {
        if (!isConstant()) {
            return TriState.UNKNOWN;
        }
        Integer a = compare(operand.getValue(), low.getValue());
        Integer b = compare(operand.getValue(), high.getValue());
        if (a == null || b == null) {
            return TriState.UNKNOWN;
        }
        boolean in = a >= 0 && b <= 0;
        return truth(not ? !in : in);
    }

    @Override
    public String toSql() {
        return operand.toSql() + (not ? " NOT BETWEEN " : " BETWEEN ") + low.toSql() + " AND " + high.toSql();
    }
}
