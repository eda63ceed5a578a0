package BelraNia;

/**
 * operand [NOT] IN (value, ...).
 */
public class InCondition extends Condition {
    private final Session operand;
    private final ColumnList2<Session> values;
    private final boolean not;

    public InCondition(Session operand, ColumnList2<Session> values, boolean not) {
        this.operand = operand;
        this.values = values;
        this.not = not;
    }

    public Session getOperand() {
        return operand;
    }

    public ColumnList2<Session> getValues() {
        return values;
    }

    public boolean isNot() {
        return not;
    }

    @Override
    protected Session[] getParts() {
        ColumnList2<Session> all = new ColumnList2<Session>(values);
        all.add(0, operand);
        return all.toArray(new Session[0]);
    }

    @Override
    public ScalarValue getValue() {
        if (!isConstant()) {
            return TriState.UNKNOWN;
        }
        ScalarValue a = operand.getValue();
        boolean unknown = false;
        for (Session v : values) {
            Integer c = compare(a, v.getValue());
            if (c == null) {
                unknown = true;
            } else if (c == 0) {
                return truth(!not);
            }
        }
        return unknown ? TriState.UNKNOWN : truth(not);
    }

    @Override
    public String toSql() {
        StringBuilder sb = new StringBuilder(operand.toSql()).append(not ? " NOT IN (" : " IN (");
        for (int i = 0; i < values.size(); i++) {
            sb.append(i > 0 ? ", " : "").append(values.get(i).toSql());
        }
        return sb.append(')').toString();
    }
}
