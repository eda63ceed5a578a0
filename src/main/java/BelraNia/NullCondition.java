package BelraNia;

/**
 * operand IS [NOT] NULL.
 */
public class NullCondition extends Condition {
    private final Session operand;
    private final boolean not;

    public NullCondition(Session operand, boolean not) {
        this.operand = operand;
        this.not = not;
    }

    public Session getOperand() {
        return operand;
    }

    public boolean isNot() {
        return not;
    }

    @Override
    protected Session[] getParts() {
        return new Session[] { operand };
    }

    @Override
    public ScalarValue getValue() {
        if (!isConstant()) {
            return TriState.UNKNOWN;
        }
        boolean isNull = operand.getValue().getValue() == null;
        return truth(not ? !isNull : isNull);
    }

    @Override
    public String toSql() {
        return operand.toSql() + (not ? " IS NOT NULL" : " IS NULL");
    }
}
